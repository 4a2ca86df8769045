/*
 * SQLite storage for the app list, the global statistics and the per-package notifications, shared
 * through a single helper instance. `onCreate` builds all three tables on a fresh install.
 * `onUpgrade` chains the migration arrays one step at a time from the stored version up to
 * `DATABASE_VERSION`. `onDowngrade` drops every table and rebuilds it from scratch.
 */
package com.lantetec.gameorganizer.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database abstraction for Application data.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static volatile DatabaseHelper instance = null;
	/**
	 * Synchronized lazy creation with the application context, so the helper does not keep an
	 * activity alive. After `closeAll` the next call builds a new helper.
	 */
	public static synchronized DatabaseHelper getInstance(Context ctx) {
		if(instance==null){
			instance = new DatabaseHelper(ctx.getApplicationContext());
		}
		return instance;
	}

	public static synchronized void closeAll(){
		if(instance!=null){
			instance.close();
			instance = null;
		}
	}
	// If you change the database schema, you must increment the database version.
	public static final int DATABASE_VERSION = 4;
	public static final String DATABASE_NAME = "GameOrganizer.db";

	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	/**
	 * Defines the full current schema used for fresh installs. Any column added through an upgrade
	 * array must also appear here, or new installs will lack it.
	 */
	private static final String[] SQL_CREATE_ENTRIES = {
			"CREATE TABLE apps (" +
					"_id INTEGER PRIMARY KEY " + COMMA_SEP +
					"package" + TEXT_TYPE + COMMA_SEP + 
					"name" + TEXT_TYPE + COMMA_SEP + 
					"version" + TEXT_TYPE + COMMA_SEP + 
					"category" + TEXT_TYPE + COMMA_SEP + 
					"stars FLOAT " + COMMA_SEP + 
					"votes INTEGER " + TEXT_TYPE + COMMA_SEP + 
					"visible BOOL " + COMMA_SEP + 
					"last_usage INTEGER " + COMMA_SEP + 
					"is_new BOOL " + COMMA_SEP +
					"install_date INTEGER " + COMMA_SEP +
					"total_played INTEGER " + COMMA_SEP + 
					"total_sessions INTEGER " + COMMA_SEP + 
					"is_updated BOOL " + COMMA_SEP +
					"notifications INTEGER " + COMMA_SEP +
					"new_version TEXT" + COMMA_SEP +
					"new_size TEXT" + COMMA_SEP +
					"whats_new TEXT" + COMMA_SEP +
					"last_update INTEGER " + COMMA_SEP +
					"uninstalled BOOL " +
					" )",
			"CREATE TABLE global_stat (" +
					"_id INTEGER PRIMARY KEY " + COMMA_SEP +
					"stat TEXT" + COMMA_SEP + 
					"value INTEGER " + COMMA_SEP +
					"last_update INTEGER " + 
					" )",
			"CREATE TABLE notifications (" +
					"_id INTEGER PRIMARY KEY " + COMMA_SEP +
					"package TEXT" + COMMA_SEP +
					"date INTEGER " + COMMA_SEP +
					"title TEXT" + COMMA_SEP +
					"text TEXT" + 
					" )"
	};

	/**
	 * Upgrading from version 1 also creates the `global_stat` and `notifications` tables by
	 * reusing the create statements at indexes 1 and 2 above.
	 */
	private static final String[] SQL_UPGRADE_1_2 ={ 
		"ALTER TABLE apps ADD COLUMN is_new BOOL;",
		"ALTER TABLE apps ADD COLUMN install_date INTEGER;",
		"ALTER TABLE apps ADD COLUMN total_played INTEGER;",
		"ALTER TABLE apps ADD COLUMN total_sessions INTEGER;",
		"ALTER TABLE apps ADD COLUMN is_updated BOOL;",
		"ALTER TABLE apps ADD COLUMN notifications BOOL;",
		SQL_CREATE_ENTRIES[1],
		SQL_CREATE_ENTRIES[2]
	};
	private static final String[] SQL_UPGRADE_2_3 ={ 
		"ALTER TABLE apps ADD COLUMN new_version TEXT;",
		"ALTER TABLE apps ADD COLUMN new_size TEXT;",
		"ALTER TABLE apps ADD COLUMN whats_new TEXT;",
		"ALTER TABLE apps ADD COLUMN last_update INTEGER ;",
	};
	private static final String[] SQL_UPGRADE_3_4 ={
			"ALTER TABLE apps ADD COLUMN uninstalled BOOL ;",
	};
	/**
	 * Index v-1 holds the statements that take the schema from version v to v+1. A new version
	 * needs its array appended at the end, in order.
	 */
	private static String[][] SQL_UPGRADE = {SQL_UPGRADE_1_2, SQL_UPGRADE_2_3, SQL_UPGRADE_3_4};
	private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS apps";

	private volatile Context openContext;
	public DatabaseHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		openContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for(String q : SQL_CREATE_ENTRIES) {
			db.execSQL(q);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Applies each step only when `oldVersion` equals that step's starting version, then
		// advances `oldVersion` so the next iteration picks up the following step. For example,
		// going from 2 to 4 skips v=1, runs the 2→3 array (`oldVersion` becomes 3), then runs the
		// 3→4 array.
		for(int v=1;v<DATABASE_VERSION;v++){
			if(oldVersion==v && newVersion>v){
				for(String q : SQL_UPGRADE[v-1]) {
					db.execSQL(q);
				}
				oldVersion++;
			}
		}
	}
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Drops every table, losing its rows, then reruns every statement in SQL_CREATE_ENTRIES.
		db.execSQL(SQL_DELETE_ENTRIES);
		db.execSQL("DROP TABLE IF EXISTS global_stat");
		db.execSQL("DROP TABLE IF EXISTS notifications");
		onCreate(db);
	}

}
