/*
 * Reads city and province rows from a local SQLite database for location pickers. Each public
 * static method opens the database through a new DBManager and stores it in the shared static
 * fields. It then runs one query, maps each row into a Location_S or Location_P bean, and closes
 * the database before returning. Because every call reopens and closes the database, callers need
 * no setup or teardown order. On failure the city lists come back as null, the city id as an empty
 * string, and the province list as whatever was read so far.
 */
package com.brivedor.meal.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivedor.meal.bean.Location_P;
import com.brivedor.meal.bean.Location_S;

import java.util.ArrayList;
import java.util.List;

public class CityManager {
    /**
     * Overwritten by every method call; each method only reads the values it has just set itself.
     */
    private static DBManager dbm;
    private static SQLiteDatabase db;

    public static List<Location_S> getCity(Context context,String proid) {
        dbm = new DBManager(context);
        dbm.openDatabase();
        db = dbm.getDatabase();
        List<Location_S> cities = new ArrayList<Location_S>();

        try {

            // proid must parse as an integer: "12" builds "... where proid =12 ORDER BY id", while
            // "abc" throws NumberFormatException, which the catch turns into a null result.
            String sql = "SELECT * FROM yf_city where proid =" + Integer.parseInt(proid) + " ORDER BY id";
            Cursor cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {

                String cityid = cursor.getString(cursor.getColumnIndex("id"));
                String cityname = cursor.getString(cursor.getColumnIndex("name"));

                // Each row's id and name become one Location_S, kept in ascending id order by the
                // query.
                Location_S province = new Location_S();
                province.setName(cityname);
                province.setId(cityid);

                cities.add(province);

            }
            cursor.close();
            dbm.closeDatabase();
            db.close();
            return cities;

        } catch (Exception e) {
            dbm.closeDatabase();
            db.close();
            cities = null;
            return cities;
        }
    }

    public static List<Location_S> getAllCity(Context context) {
        dbm = new DBManager(context);
        dbm.openDatabase();
        db = dbm.getDatabase();
        List<Location_S> cities = new ArrayList<Location_S>();

        try {

            // Same row mapping as getCity but without the province filter, so every city row is
            // returned.
            String sql = "SELECT * FROM yf_city ORDER BY id";
            Cursor cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {

                String cityid = cursor.getString(cursor.getColumnIndex("id"));
                String cityname = cursor.getString(cursor.getColumnIndex("name"));

                Location_S province = new Location_S();
                province.setName(cityname);
                province.setId(cityid);

                cities.add(province);

            }
            cursor.close();
            dbm.closeDatabase();
            db.close();
            return cities;

        } catch (Exception e) {
            dbm.closeDatabase();
            db.close();
            cities = null;
            return cities;
        }
    }

    public static String getCityId(Context context, String city) {
        dbm = new DBManager(context);
        dbm.openDatabase();
        db = dbm.getDatabase();

        // Returned as is when no row has this name; if several rows match, the loop keeps the id
        // of the last one read.
        String cityId = "1";
        try {

            String sql = "SELECT * FROM yf_city where name =?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(city)});

            while (cursor.moveToNext()) {

                String id = cursor.getString(cursor.getColumnIndex("id"));
                cityId = id;

            }
            cursor.close();
            dbm.closeDatabase();
            db.close();
            return cityId;

        } catch (Exception e) {
            // An empty string marks a query failure, which keeps it apart from a name that matched
            // no row and yields "1".
            cityId = "";
            dbm.closeDatabase();
            db.close();
            return cityId;
        }
    }

    public static List<Location_P> getProvince(Context context) {
        dbm = new DBManager(context);
        dbm.openDatabase();
        db = dbm.getDatabase();
        List<Location_P> cities = new ArrayList<Location_P>();

        try {

            String sql = "SELECT * FROM yf_promary ORDER BY id";
            Cursor cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {

                String proid = cursor.getString(cursor.getColumnIndex("id"));
                String proname = cursor.getString(cursor.getColumnIndex("proname"));
                Location_P province = new Location_P();
                province.setProname(proname);
                province.setId(proid);
                cities.add(province);

            }
            cursor.close();
            dbm.closeDatabase();
            db.close();
            return cities;

        } catch (Exception e) {
            dbm.closeDatabase();
            db.close();
            // Unlike the city methods, a failure here is only printed, and the method still
            // returns the list holding any provinces added before the error.
            System.out.println(e.toString());
        }
        return cities;
    }

}
