/*
 * Opens the local SQLite database cityandcity.db through one shared helper and, when the file is
 * first created, makes two text-column tables: version (type, ver) and city (type, code, name,
 * category, sort).
 */
package com.example.merchants.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{

	private static final String DB_NAME = "cityandcity.db";

	/**
	 * onUpgrade is empty, so raising this number adds no tables or columns.
	 */
	private static final int DB_VERSION = 1;

	private static DBHelper mdbHelper = null;

	public static DBHelper getInstance(Context context)
	{
		if (mdbHelper == null)
		{
			mdbHelper = new DBHelper(context);
		}
		return mdbHelper;
	}

	private DBHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		initDB(db);
	}

	private void initDB(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS version (type text, ver text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS city (type text, code text, name text, category text, sort text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
