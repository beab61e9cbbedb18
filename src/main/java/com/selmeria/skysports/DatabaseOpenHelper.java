/*
 * Creates and upgrades the SQLite schema from CategoryManager.categoryList, one table per category
 * named by its id, with columns for link, title, description, date and image.
 * CategoryManager.startCategorySetup must have run before the database is first opened, because
 * both callbacks read that list.
 */
package com.selmeria.skysports;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.TreeMap;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory , int version) {
	      super(context, name, null, version);  
	   } 
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		/**
		 * When the database gets created create a table for every category.
		 */
		 
		    ArrayList<TreeMap<String, String>> cat = CategoryManager.categoryList;
		    for (TreeMap<String, String> map : cat) {
		    	String sql = "CREATE TABLE " + map.get(CategoryManager.KEY_CAT_ID) +
		                        "(_id INTEGER PRIMARY KEY" +
		                        ",link TEXT" +
		                        ",title TEXT" +
		                        ",description TEXT" +
		                        ", date TEXT" +
		                        ", image TEXT)";
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		ArrayList<TreeMap<String, String>> cat = CategoryManager.categoryList;
	    for (TreeMap<String, String> map : cat) {
	    	// IF NOT EXISTS keeps existing tables and their rows, so raising DB_VERSION only adds
	    	// tables for categories that are new in the JSON config.
	    	String sql = "CREATE TABLE IF NOT EXISTS " + map.get(CategoryManager.KEY_CAT_ID) +
	                "(_id INTEGER PRIMARY KEY" +
	                ",link TEXT" +
	                ",title TEXT" +
	                ", description TEXT" +
	                ", date TEXT" +
	                ", image TEXT)";
	    	db.execSQL(sql);
		}
	}
	
}
