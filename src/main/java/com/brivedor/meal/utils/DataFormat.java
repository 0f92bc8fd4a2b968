package com.brivedor.meal.utils;

import java.text.DecimalFormat;

public class DataFormat {
	public static double doubleFormat(double d,String fromat){
		DecimalFormat df = new DecimalFormat(fromat);  
	    return Double.parseDouble(df.format(d));
	}
}
