/*
 * Stores, in a local SQLite table named facebook, the email and password registered for each
 * Facebook id. SQLiteOpenHelper creates the table on first open through onCreate and rebuilds it
 * through onUpgrade when DATABASE_VERSION rises. Each write method opens the writable database,
 * writes one row keyed by fb_id, and closes it.
 */
package com.quarerio.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Keeps, on the device, the email and password that each Facebook id registered with. */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "facebookLogin";
	/**
	 * Raising this runs onUpgrade, which drops the table and every stored login.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_FACEBOOK = "facebook";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// fb_id is the primary key, so the table holds at most one row per Facebook id.
		db.execSQL("CREATE TABLE " + TABLE_FACEBOOK
				+ " (fb_id TEXT PRIMARY KEY, email TEXT, password TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FACEBOOK);
		onCreate(db);
	}

	/**
	 * With CONFLICT_REPLACE a second insert for the same fb_id replaces the old row instead of
	 * failing, so this also serves as an upsert.
	 */
	public void inserFacebookid(String fb_id, String email, String password) {
		SQLiteDatabase db = getWritableDatabase();
		db.insertWithOnConflict(TABLE_FACEBOOK, null, values(fb_id, email, password),
				SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/**
	 * Changes only an existing row; for an unknown fb_id nothing is written.
	 */
	public void updateFacebookdata(String fb_id, String email, String password) {
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_FACEBOOK, values(fb_id, email, password), "fb_id = ?",
				new String[] { fb_id });
		db.close();
	}

	/**
	 * The three columns always come from this helper so insert and update write the same set.
	 */
	private static ContentValues values(String fb_id, String email, String password) {
		ContentValues values = new ContentValues();
		values.put("fb_id", fb_id);
		values.put("email", email);
		values.put("password", password);
		return values;
	}
}
