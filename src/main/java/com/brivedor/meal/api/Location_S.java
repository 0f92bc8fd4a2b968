package com.brivedor.meal.api;

/**
 * 城市; 与db.CityManager读出的bean.Location_S相同。
 */
public class Location_S extends com.brivedor.meal.bean.Location_S {
}
