package com.selmeria.skysports;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryManager {

	private static final String PREFS = "prefs";
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;
	private static String prefsKey = "cat";
	private static int currentCategoryIndex;
	public static final  String KEY_CAT_INDEX = "index";
	public static final String KEY_GROUP_SOCIAL_MEDIA = "SOCIAL MEDIA";
	public static final String KEY_CAT_GROUP = "group";
	public static final String KEY_CAT_ITEM = "item"; 
	public static final String KEY_CAT_TITLE = "title";
	public static final String KEY_CAT_LINK = "link";
	public static final String KEY_CAT_ID = "id";
	public static ArrayList<ArrayList<ArrayList<TreeMap<String, String>>>> data;
	public static ArrayList<TreeMap<String, String>> categoryList;
	public static ArrayList<String> socialMedia = new ArrayList<String>();

	/**
	 * Must run before anything reads data, categoryList or prefs. Parsing also builds the flat
	 * category list whose ids DatabaseOpenHelper uses as table names.
	 */
	public static void startCategorySetup(Context c) {
		prefs = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		currentCategoryIndex = loadCurrentCatFromPrefs();
		parseJsonConfig(loadCategoryConfig(c));
	}

	/**
	 * Load from preferences the last category the user was looking at
	 * so that to restore the context
	 */
	private static int loadCurrentCatFromPrefs() {
		int restoredCategoryIndex;
		if (prefs.contains(prefsKey)) {
			// The key is known to exist here, so the default of 1 is never returned.
			restoredCategoryIndex = prefs.getInt(prefsKey, 1);
		} else {
			editor = prefs.edit();
			restoredCategoryIndex = 1; //first category
			editor.putInt(prefsKey, restoredCategoryIndex);
			editor.commit();
		}
		return restoredCategoryIndex;

	}

	/**
	 * Update preference file when the user changes category
	 */
	public static void setCurrentCategory(int index) {
		editor = prefs.edit();
		editor.putInt(prefsKey, index);
		editor.commit();
		currentCategoryIndex = index;
	}

	public static int getCurrentCategory() {
		return currentCategoryIndex;
	}
	
	/**
	 * Collect ids, titles and links of complete categories list
	 */
	
 	private static void setCategoryList() {
        // A fresh list on each call, so parsing again replaces the old entries instead of
        // appending to them.
        categoryList = new ArrayList<TreeMap<String, String>>();

        // For every group we have a list of categories; here we take all lists 
        // and make a big list that includes all of them, without groups
        for (int i = 0; i < CategoryManager.data.get(1).size(); i++){
            for (int p = 0; p < CategoryManager.data.get(1).get(i).size(); p++){
        	TreeMap<String, String> categoryTreeMap = new TreeMap<String, String>();
        	categoryTreeMap.put(KEY_CAT_ID, CategoryManager.data.get(1).get(i).get(p).get(KEY_CAT_ID));
        	categoryTreeMap.put(KEY_CAT_TITLE, CategoryManager.data.get(1).get(i).get(p).get(KEY_CAT_TITLE));
        	categoryTreeMap.put(KEY_CAT_LINK, CategoryManager.data.get(1).get(i).get(p).get(KEY_CAT_LINK));
            categoryList.add(categoryTreeMap);
            }
        }
	}

 	/**
 	 * Get list of categories ids, titles and links
 	 */
 	
	public static ArrayList<TreeMap<String, String>> getAllCategories(){
		return categoryList;
		
	}
	

	/** 
	 * Populate the data structure used by activities to create the categories menu
	 * data.get(0) is array of Categories group names, data.get(1) is array of Children with categories titles
	 */
	private static void parseJsonConfig(String cats) {
		
		CategoryManager.data = new ArrayList<ArrayList<ArrayList<TreeMap<String, String>>>>();
		socialMedia.clear();
		ArrayList<ArrayList<TreeMap<String, String>>> childData = new ArrayList<ArrayList<TreeMap<String, String>>>();
		ArrayList<ArrayList<TreeMap<String, String>>> groupData = new ArrayList<ArrayList<TreeMap<String, String>>>();
		ArrayList<TreeMap<String, String>> category_group = new ArrayList<TreeMap<String, String>>();
		
		try {
			JSONObject jObject = new JSONObject(cats);
			JSONArray jArray = jObject.getJSONArray("config");
			ArrayList<String> unique_id_list = new ArrayList<String>();
			
			for(int i = 0; i<jArray.length();i++){
				
				JSONObject group = jArray.getJSONObject(i);
				TreeMap<String,String> category_name = new TreeMap<String, String>();			    
				// Group names are stored upper-cased, so they match KEY_GROUP_SOCIAL_MEDIA no
				// matter how the JSON spells them.
				category_name.put("group", group.get("group").toString().toUpperCase());
				category_group.add(category_name);
				
				JSONArray group_children = group.getJSONArray("item");
				ArrayList<TreeMap<String, String>> category_item = new ArrayList<TreeMap<String, String>>();
				
				for(int j = 0; j<group_children.length();j++){
					
					JSONObject items = group_children.getJSONObject(j);
					TreeMap<String,String> items_name = new TreeMap<String, String>();
					// Example: "Premier League / Scores" drops the slash, leaving two spaces, and
					// becomes "premier_league__scores".
					String title_no_spaces_lc  = items.getString(CategoryManager.KEY_CAT_TITLE).replaceAll("[^A-Za-z0-9 ]", "").replaceAll(" ", "_").toLowerCase();
					
					/** 
					 * Make unique id for database 
					 * Handle spaces, upper case, slashes and avoid duplicates for names that contain slashes
					 */
					while (unique_id_list.contains(title_no_spaces_lc)) {
						// Repeats get "_q" appended until unique: a second "News" becomes "news_q"
						// and a third becomes "news_q_q".
						title_no_spaces_lc = title_no_spaces_lc + "_q"; 
					}
					unique_id_list.add(title_no_spaces_lc);
					// Only links from the SOCIAL MEDIA group are collected here. Each parse starts
					// the list afresh.
					if(category_name.get("group").equalsIgnoreCase(CategoryManager.KEY_GROUP_SOCIAL_MEDIA)) {
						socialMedia.add(items.getString(KEY_CAT_LINK));
					}
					// The id becomes an unquoted table name in DatabaseOpenHelper. The "id_"
					// prefix keeps it a valid identifier even when a title starts with a digit.
					items_name.put(KEY_CAT_ID, "id_" + title_no_spaces_lc);
					items_name.put(KEY_CAT_TITLE, items.getString(KEY_CAT_TITLE));
					items_name.put(KEY_CAT_LINK, items.getString(KEY_CAT_LINK));
					category_item.add(items_name);
				}
				childData.add(category_item);
			}
	
			// data.get(0) holds a single list of group names. data.get(1) holds the child lists in
			// the same group order.
			groupData.add(category_group);
			CategoryManager.data.add(groupData);
			CategoryManager.data.add(childData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setCategoryList();
	}

	/**
	 * Get categories json data as string
	 * @return String 	JSON data with all categories groups and titles
	 */
	private static String loadCategoryConfig(Context c) {
		// Reads the whole res/raw/json resource one byte at a time. On IOException the bytes read
		// so far are returned.
		InputStream source = c.getResources().openRawResource(R.raw.json);
	    ByteArrayOutputStream sink = new ByteArrayOutputStream();
		int value;
		try {
			value = source.read();
		while (value != -1) {
			sink.write(value);
			value = source.read();
		}
		source.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The bytes are decoded with the platform default charset.
		return sink.toString();
	}
}
