/*
 * Rounds a double by formatting it with the given pattern and US symbols, then parsing the text
 * back. The US symbols ensure a '.' decimal separator that parseDouble accepts; with pattern
 * "0.00", 3.14159 becomes 3.14.
 */
package com.brivedor.meal.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DataFormat {
	public static double doubleFormat(double d,String fromat){
		DecimalFormat df = new DecimalFormat(fromat, new DecimalFormatSymbols(Locale.US));  
	    return Double.parseDouble(df.format(d));
	}
}
