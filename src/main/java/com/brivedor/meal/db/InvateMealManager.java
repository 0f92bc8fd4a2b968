/*
 * Stores and reads invitation records in the local invatemeal table through a DBHelper.
 * saveInvateMealData writes one InvateMeal as a full row of thirteen positional values.
 * getInvateMeal reads every row back into InvateMeal objects by column name. Both methods close
 * the database before returning, so each call starts from a fresh getWritableDatabase.
 */
package com.brivedor.meal.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivedor.meal.api.InvateMeal;

import java.util.ArrayList;
import java.util.List;

public class InvateMealManager {
	
	private DBHelper dbHelper;
	private final String TAG = "InvateMealManager";

	public InvateMealManager(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * 插入一条约饭记录
	 */
	public void saveInvateMealData(InvateMeal invatemeal) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
		// The insert names no columns, so the thirteen values must follow the table's column
		// order; id and distance become text through string concatenation. An insert failure is
		// printed and not rethrown, so the caller cannot tell it happened.
		db.execSQL("insert into invatemeal values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new String[]{invatemeal.id + "",
						invatemeal.message,
						invatemeal.position,
						invatemeal.distance + "",
						invatemeal.title,
						invatemeal.time,
						invatemeal.invitation_state,
						invatemeal.userImgSrc,
                        invatemeal.company,
                        invatemeal.name,
                        invatemeal.add_time,
                        invatemeal.choose,
                        invatemeal.telphone});
		} catch (Exception e) {
			db.close();
			e.printStackTrace();
		}finally{
			db.close();
		}
	}

	/**
	 * 查询所有约饭记录
	 */
	public List<InvateMeal> getInvateMeal() {
        List<InvateMeal> invateMeals = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
		try {
            try {
                // No WHERE or ORDER BY clause: every row is returned, in whatever order SQLite
                // yields them.
                cursor = db.rawQuery("SELECT * FROM invatemeal ", null);
                while (cursor.moveToNext()) {
                    InvateMeal invateMeal = new InvateMeal();
                    // The id is read from the im_id column, and distance is read with getDouble,
                    // while every other field is read as a string.
                    invateMeal.id = cursor.getString(cursor.getColumnIndex("im_id"));
                    invateMeal.message = cursor.getString(cursor.getColumnIndex("message"));
                    invateMeal.position = cursor.getString(cursor.getColumnIndex("position"));
                    invateMeal.distance = cursor.getDouble(cursor.getColumnIndex("distance"));
                    invateMeal.title = cursor.getString(cursor.getColumnIndex("title"));
                    invateMeal.time = cursor.getString(cursor.getColumnIndex("time"));
                    invateMeal.invitation_state = cursor.getString(cursor.getColumnIndex("invitation_state"));
                    invateMeal.userImgSrc = cursor.getString(cursor.getColumnIndex("userImgSrc"));
                    invateMeal.company = cursor.getString(cursor.getColumnIndex("company"));
                    invateMeal.name = cursor.getString(cursor.getColumnIndex("name"));
                    invateMeal.add_time = cursor.getString(cursor.getColumnIndex("add_time"));
                    invateMeal.choose = cursor.getString(cursor.getColumnIndex("choose"));
                    invateMeal.telphone = cursor.getString(cursor.getColumnIndex("telphone"));
                    invateMeals.add(invateMeal);
                }
            } catch (Exception e) {
                // On a read error the list keeps the rows mapped before it and is still returned
                // to the caller.
                db.close();
                if (cursor != null) cursor.close();
                e.printStackTrace();
            }
        } finally {
            db.close();
            if (cursor != null) cursor.close();
        }

		return invateMeals;
	}


}
