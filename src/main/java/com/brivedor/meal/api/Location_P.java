package com.brivedor.meal.api;

/**
 * 省份; 与db.CityManager读出的bean.Location_P相同。
 */
public class Location_P extends com.brivedor.meal.bean.Location_P {
}
