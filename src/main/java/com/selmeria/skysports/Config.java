/*
 * Holds constants shared across the app; DatabaseConnector compares DB_MAX_ENTRIES with a category
 * table's row count before each insert.
 */
package com.selmeria.skysports;

public class Config {
	public static final  String ADMOB_PUBLISHER_APP_ID = "YOUR_ADMOB_PUBLISHER_ID";
	public static final int PARALLEL_DOWNLOADS = 8;
	/**
	 * The default text size of 12 sits within the 4 to 26 range set by the next two constants.
	 */
	public static final int TEXT_DEFAULT_SIZE = 12;
	public static final int TEXT_MIN_SIZE = 4;
	public static final int TEXT_MAX_SIZE = 26;
	public static final boolean WEBJAVAENABLED = true;
	public static final Boolean DEVELOPER_MODE = false; 
	public static final int DB_MAX_ENTRIES = 99; // maximum number of stories to keep cached for each category
	public static final boolean DOWNLOAD_IMAGES_AS_HTTPGET = true;
	public static final boolean STORY_URL_REPLACE = false;
	public static final String[] STORY_URL_REPLACE_VALUES = {"__STORY_URL_REPLACE_1__","__STORY_URL_REPLACE_2__"};
}
