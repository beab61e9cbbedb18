/*
 * Serves the cached stories through a content provider in which each category has its own table,
 * named by the category id. A query URI ending in count, stories or images picks the SQL, and the
 * table name comes in the selection argument. Insert takes the table from the URI's last path
 * segment, while update takes it from the id value. The SQLite helper is built in onCreate, so the
 * other methods depend on it having run first.
 */
package com.selmeria.skysports;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DatabaseConnector extends ContentProvider {

	private DatabaseOpenHelper database; 
	public static final String DB_NAME = "defaultreader";
	private static final int DB_VERSION = 5;
	private static final String AUTHORITY = "com.selmeria.skysports.contentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	public static final String GET_COUNT = "count";
	public static final String GET_STORIES = "stories";
	public static final String GET_IMAGES = "images";
	public static final int COUNT = 110;
	public static final int STORIES = 111;
	public static final int IMAGES = 112;

	/**
	 * Maps the three paths under the authority to COUNT, STORIES and IMAGES; any other URI gets
	 * NO_MATCH, and query throws.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, GET_COUNT, COUNT);
		sURIMatcher.addURI(AUTHORITY, GET_STORIES, STORIES);
		sURIMatcher.addURI(AUTHORITY, GET_IMAGES, IMAGES);
	}

	@Override
	public boolean onCreate() {
		database = new DatabaseOpenHelper(getContext(), DB_NAME, null, DB_VERSION);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String select = null;
		SQLiteDatabase db = database.getWritableDatabase();

		int uriType = sURIMatcher.match(uri);
		switch (uriType) {  
		case STORIES:
			select = "SELECT  * FROM " + quoteIdentifier(selection);
			break;
		case COUNT:
			select = "SELECT COUNT(*) FROM " + quoteIdentifier(selection);
			break;
		case IMAGES:
			// Returns only rows whose image column holds an empty string.
			select = "SELECT * FROM " + quoteIdentifier(selection) + " WHERE image=''";
			break;
		default: throw new IllegalArgumentException("Unknown URI");
		}

		return db.rawQuery(select, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = database.getWritableDatabase();
		String category_id = quoteIdentifier(uri.getLastPathSegment());
		Cursor cursor = db.rawQuery("SELECT * FROM " + category_id , null);

		/** DB has a maximum number of rows value.
		 * If this value is reached, find the first record of this category in database (search in the category table using Rowid) 
		 * and delete it
		 */
		if (cursor.getCount() > Config.DB_MAX_ENTRIES) {
			if (cursor.moveToFirst()) {
				long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
				db.delete(category_id, "_id=" + rowId, null);
			}
		}
		cursor.close();
		// A row is added only when no existing row has the same link, so downloading a feed again
		// leaves stored stories unchanged.
		cursor = db.rawQuery("SELECT * FROM " + category_id + " WHERE link = ?", new String[] { String.valueOf(values.getAsString("link")) });

		if (!cursor.moveToFirst()) {
			db.insert(category_id, null, values);
		}
		cursor.close();
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("image", values.getAsString("image"));
		// Only the image column changes; the table is the quoted id value, and the row is matched
		// by a link equal to selection.
		db.update(quoteIdentifier(values.getAsString("id")), cv, "link=?", new String[] { String.valueOf(selection) });
		return 0;
	}

	/**
	 * Wraps a table name in double quotes and doubles any inner quote, so a"b becomes "a""b"; null
	 * stays null.
	 */
	private static String quoteIdentifier(String name) {
		if (name == null) {
			return null;
		}
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
