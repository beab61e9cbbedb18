/*
 * Downloads the current category's feed off the UI thread, parses it into stories, and stores each
 * one through the content provider in that category's table. The category comes from
 * CategoryManager's current index at the time the task runs; the execute arguments are ignored.
 * When the task finishes, MainActivity's handler gets an empty message 0, whether or not anything
 * was saved.
 */
package com.selmeria.skysports;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DownloadFeed extends AsyncTask<String, Integer, String> {


	@Override	
	protected String doInBackground(String... params) {
		String category_link = MenuListAdapter.getChildItem(CategoryManager.getCurrentCategory()).get(CategoryManager.KEY_CAT_LINK);
		String category_id = MenuListAdapter.getChildItem(CategoryManager.getCurrentCategory()).get(CategoryManager.KEY_CAT_ID);
		// Stays null if the request or decoding throws, and then nothing is parsed or stored.
		String html = null;
		try
		{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(category_link);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			html = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");


		}catch(UnsupportedEncodingException uee){
			uee.printStackTrace();
		} catch (ClientProtocolException cpe) {
			cpe.printStackTrace();
		}
		catch(IOException ioe){
			ioe.printStackTrace();
		}

		if (html != null) {
			ParseFeed parseFeed = new ParseFeed();
			ArrayList<TreeMap<String,String>> parsedResult =  parseFeed.getStoryList(html);
			Utils.SortStoryListByDate(parsedResult, 1);
			for (TreeMap<String, String> map : parsedResult) {
				// save parsed data to database
				ContentValues values = new ContentValues();
				values.put("link", map.get("link"));
				values.put("title", map.get("title"));
				values.put("description", map.get("description"));
				values.put("date", map.get("date"));
				values.put("image", map.get("image"));
				Uri uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/" + category_id);
				MainActivity.mContext.getContentResolver().insert(uri, values);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String results) {
		MainActivity.downloadFeedHandler.sendEmptyMessage(0);
	}}
