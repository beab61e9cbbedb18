/*
 * Shows a sliding category menu and, for the chosen category, either a web page or a list or grid
 * of stories read from a content provider. Choosing a category, refreshing or building the options
 * menu calls showLoading, which raises isDownloading, and then setView, which with that flag set
 * starts a fresh download instead of showing the old adapter. downloadFeedHandler then calls
 * updateStoryList, which builds storyList and the adapter, calls hideLoading and setView again to
 * show them, and starts the image lookup. Image tasks run on a replaceable thread pool and report
 * back through imageDownloaded, which updates the matching story and its row if that row is on
 * screen. Views, menu items and handlers are static fields shared with the static helpers.
 */
package com.selmeria.skysports;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MainActivity extends SlidingFragmentActivity {

	/**
	 * Kept static so the static helpers clearView, downloadNewData and openStoryView can reach the
	 * views; all three are set in onCreate.
	 */
	private static GridView gridView;
	private static ListView listView;
	private static WebView webView;

	/**
	 * These stay null until onCreateOptionsMenu runs, so every use checks for null first.
	 */
	private static MenuItem menu_openInBrowser, menu_viewSettings, menu_refreshButton;

	/**
	 * Pool for image-page lookups; startDownloadingImages replaces it on each run and onDestroy
	 * shuts it down.
	 */
	private ExecutorService service;

	public static ListView listMenuView;
	private MenuListAdapter menuAdapter;
	private ActionBar actionBar;

	public static Context mContext;
	/**
	 * imageDownloaded and downloadFeedHandler are created in onCreate on the main thread, so their
	 * handleMessage runs there even when a worker thread sends the message.
	 */
	public static Handler storyHandler, downloadCategoryHandler, downloadFeedHandler, imageDownloaded;

	public static StoryAdapter storyAdapter;
	/**
	 * Stories of the current category, rebuilt by each updateStoryList; each map holds the KEY_
	 * fields below.
	 */
	private static ArrayList<TreeMap<String, String>> storyList;

	public static int screenWidth, screenHeight;

	private static LayoutInflater inflater;

	private static String current_browser_url;

	public static boolean linksDownloading = false;

	/**
	 * True between showLoading and hideLoading; while it is set, setView shows no stories and
	 * starts a download instead.
	 */
	protected static boolean isDownloading = false;

	// Story field keys
	static final String KEY_TITLE = "title";
	static final String KEY_LINK = "link";
	static final String KEY_DESCRIPTION = "description";
	static final String KEY_DATE = "date";
	static final String KEY_IMAGE = "image";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView because window features must be asked for first; it
		// enables the spinner that showLoading and hideLoading toggle.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main_layout);
		AdMob.requestAd(this);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		mContext = MainActivity.this;

		Prefs.initSettings(mContext);

		gridView = (GridView) findViewById(R.id.gridView);
		listView = (ListView) findViewById(R.id.listView);

		webView = (WebView) findViewById(R.id.webView);

		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		service = Executors.newFixedThreadPool(Config.PARALLEL_DOWNLOADS);

		// Runs before the menu adapter is built from CategoryManager.data and before the current
		// category's title is looked up.
		CategoryManager.startCategorySetup(mContext);

		menuAdapter = new MenuListAdapter(this, CategoryManager.data);

		// The current category is a position in the flattened menu, headers included, and
		// getChildItem maps it back to that category's map.
		actionBar.setTitle(MenuListAdapter.getChildItem(CategoryManager.getCurrentCategory()).get("title"));

		// Sliding Menu ===============================================
		// set the Behind View
		setBehindContentView(R.layout.view_behind);

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindWidthRes(R.dimen.sliding_menu_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		listMenuView = (ListView) findViewById(R.id.menuListView);

		listMenuView.setAdapter(menuAdapter);
		listMenuView.setDivider(null);
		listMenuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position is the flat menu position; the adapter disables header rows, so only
				// category rows arrive here.
				CategoryManager.setCurrentCategory(position);

				// Redraws the menu so the highlight moves to the newly chosen row.
				menuAdapter.notifyDataSetChanged();

				MainActivity.this.toggle();

				actionBar.setTitle(MenuListAdapter.getChildItem(position).get("title"));

				// showLoading sets isDownloading, so the setView call below fetches data for the
				// new category rather than showing the previous adapter.
				showLoading();

				setView();

			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		imageDownloaded = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj is the story link and the found image url joined by "__#__", as built in
				// startDownloadingImages.
				String[] values = ((String) msg.obj).split("__#__");
				String link_url = values[0];
				String image_url = values[1];
				int index = -1;

				// Set the new image_url to its list item
				if (storyList != null) {
					for (int i = 0; i < storyList.size(); i++) {
						// Links are matched exactly; the first story with that link gets the image
						// and its index is kept.
						if (storyList.get(i).get("link").equals(link_url)) {
							storyList.get(i).put("image", image_url);
							index = i;
							break;
						}
					}
				}

				View wantedView = null;
				ImageLoader imageLoader = new ImageLoader(MainActivity.this);

				switch (Prefs.getMainView()) {
				case Prefs.galleryView:
					// Only rows on screen exist as children, so the index is shifted by the first
					// visible position; story 12 with first visible 10 is child 2. A story off
					// screen, or one not found (index -1), gives an index outside the children,
					// getChildAt returns null and nothing is drawn.
					wantedView = gridView.getChildAt(index - gridView.getFirstVisiblePosition());
					break;
				case Prefs.listView:
					wantedView = listView.getChildAt(index - listView.getFirstVisiblePosition());
					break;
				}

				if (wantedView != null) {
					imageLoader.DisplayImage(image_url, (ImageView) wantedView.findViewById(R.id.imageThumb));
				}
			}
		};

		downloadFeedHandler = new Handler() {
			// Any message rebuilds the story list from the provider.
			public void handleMessage(Message msg) {
				updateStoryList();
			}
		};
	}

	protected static void updateActionIcons(boolean isWebView) {
		// Before the menu exists this does nothing; web mode shows open-in-browser and hides the
		// view options, feed mode the reverse.
		if (menu_openInBrowser != null && menu_viewSettings != null) {
			menu_openInBrowser.setVisible(isWebView);
			menu_viewSettings.setVisible(!isWebView);
		}
	}

	protected void loadWebView(String category_link, String category_title) {

		showLoading();

		current_browser_url = category_link;

		// Blanking and hiding the view first keeps the previous page from showing while the new
		// one loads.
		webView.loadUrl("about:blank");
		webView.setVisibility(View.GONE);

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// The view is shown and the spinner cleared only once the page reports full
				// progress.
				if (progress == 100) {
					hideLoading();
					webView.setVisibility(View.VISIBLE);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Recording each navigated url keeps open-in-browser pointed at the page now on
				// screen.
				current_browser_url = url;
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.loadUrl(category_link);

	}

	protected void updateStoryList() {

		AsyncTask<Cursor, Void, Cursor> getAllStories = new AsyncTask<Cursor, Void, Cursor>() {

			protected Cursor doInBackground(Cursor... params) {

				Uri uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/stories");

				ContentResolver resolver = mContext.getContentResolver();

				// The current category's id is passed as the selection string; the filtering
				// itself is left to the provider.
				return resolver.query(uri, null, MenuListAdapter.getChildItem(CategoryManager.getCurrentCategory()).get("id"), null, null);

			};

			protected void onPostExecute(Cursor cursor) {

				// A fresh list replaces the old one, so imageDownloaded only updates stories of
				// this load.
				storyList = new ArrayList<TreeMap<String, String>>();

				if (cursor.moveToFirst()) {
					do {
						TreeMap<String, String> map = new TreeMap<String, String>();
						// Columns 1 to 5 are read by position as link, title, description, date
						// and image; column 0 is not read.
						map.put(KEY_LINK, cursor.getString(1));
						map.put(KEY_TITLE, cursor.getString(2));
						map.put(KEY_DESCRIPTION, cursor.getString(3));
						map.put(KEY_DATE, cursor.getString(4));
						map.put(KEY_IMAGE, cursor.getString(5));
						storyList.add(map);
					} while (cursor.moveToNext());

				}

				cursor.close();

				// Sorted before the adapter is built from storyList; imageDownloaded later treats
				// indexes in this sorted list as row positions.
				Utils.SortStoryListByDate(storyList, 0);

				storyAdapter = new StoryAdapter(MainActivity.this, storyList);

				// hideLoading must come before setView, since setView shows the adapter only when
				// isDownloading is false and would otherwise start another download.
				hideLoading();

				setView();

				// Image lookup starts only after the list is shown, so found images can be drawn
				// into visible rows.
				downloadAllImages();

			}

		};

		getAllStories.execute((Cursor[]) null);

	}

	protected void downloadAllImages() {

		AsyncTask<ArrayList<String>, Void, ArrayList<String>> getAllUrls = new AsyncTask<ArrayList<String>, Void, ArrayList<String>>() {

			protected ArrayList<String> doInBackground(ArrayList<String>... content) {

				Uri uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/images");

				// Same category filter as updateStoryList; column 1 of each row is a story page
				// url, later matched against the story links.
				Cursor cursor = mContext.getContentResolver().query(uri, null, MenuListAdapter.getChildItem(CategoryManager.getCurrentCategory()).get("id"), null, null);

				ArrayList<String> image_link_urls = new ArrayList<String>();

				if (cursor.moveToFirst()) {
					do {
						image_link_urls.add(cursor.getString(1));

					} while (cursor.moveToNext());

				}

				cursor.close();

				// Urls are submitted in reverse of the query order.
				Collections.reverse(image_link_urls);

				return image_link_urls;
			}

			protected void onPostExecute(ArrayList<String> result) {
				if (result != null) {
					startDownloadingImages(result);
				}
			}
		};

		getAllUrls.execute(new ArrayList[0]);
	}

	private void startDownloadingImages(ArrayList<String> image_urls) {

		try {
			// Stopping the previous pool interrupts lookups left from an earlier load; a new pool
			// is then needed because a shut-down executor accepts no more tasks.
			service.shutdownNow();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		service = Executors.newFixedThreadPool(Config.PARALLEL_DOWNLOADS);

		for (int i = 0; i < image_urls.size(); i++) {
			// Each task handles its own url
			final int url_position = i;
			service.submit(new Runnable() {
				public void run() {

					String url_for_image = image_urls.get(url_position);

					// Grab the page for this feed item
					String html = null;
					try {
						DefaultHttpClient httpclient = new DefaultHttpClient();
						HttpGet request = new HttpGet(url_for_image);

						// The blocking request runs on a pool thread, off the main thread.
						HttpResponse response = httpclient.execute(request);

						HttpEntity entity = response.getEntity();
						html = EntityUtils.toString(entity);

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Then with Jsoup
					Document doc = Jsoup.parse(html);

					Elements el;
					String image_url = null;

					// Custom parsing
					ArrayList<TreeMap<String, String>> parseAttr = new ArrayList<TreeMap<String, String>>();

					// Selector and attribute pairs tried in list order: twitter:image meta,
					// image_src link, og:image meta, then the xlarge and thumbnail meta tags.
					TreeMap<String, String> map1 = new TreeMap<String, String>();
					map1.put("select", "meta[property=twitter:image]");
					map1.put("attr", "content");
					parseAttr.add(map1);

					TreeMap<String, String> map2 = new TreeMap<String, String>();
					map2.put("select", "link[rel=image_src]");
					map2.put("attr", "href");
					parseAttr.add(map2);

					TreeMap<String, String> map3 = new TreeMap<String, String>();
					map3.put("select", "meta[property=og:image]");
					map3.put("attr", "content");
					parseAttr.add(map3);

					TreeMap<String, String> map4 = new TreeMap<String, String>();
					map4.put("select", "meta[name=xlarge]");
					map4.put("attr", "content");
					parseAttr.add(map4);

					TreeMap<String, String> map5 = new TreeMap<String, String>();
					map5.put("select", "meta[name=thumbnail]");
					map5.put("attr", "content");
					parseAttr.add(map5);

					TreeMap<String, String> map6 = new TreeMap<String, String>();
					map6.put("select", "link[rel=image_src]");
					map6.put("attr", "href");
					parseAttr.add(map6);

					for (int j = 0; j < parseAttr.size(); j++) {
						// select().attr() gives the attribute of the first match, or an empty
						// string when nothing matches; the loop stops at the first value starting
						// with http, otherwise the last pair's result is kept.
						image_url = doc.select(parseAttr.get(j).get("select")).attr(parseAttr.get(j).get("attr"));

						if (image_url.startsWith("http")) {
							break;
						}

					}

					if (image_url.equals("") || image_url == null) {
						// Fallback: the first img whose src contains .jpg or .jpeg, taken as
						// written.
						el = doc.getElementsByTag("img");

						for (int j = 0; j < el.size(); j++) {
							String tmp = el.get(j).attr("src");
							if (tmp.contains(".jpg") || tmp.contains(".jpeg")) {
								image_url = tmp;
								break;
							}
						}

					}

					if (!image_url.equals("") && image_url != null) {

						ContentValues values = new ContentValues();
						values.put("image", image_url);

						// Update downloaded image in db
						values.put("id", MenuListAdapter.getChildItem(CategoryManager.getCurrentCategory()).get("id"));

						Uri uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/");
						mContext.getContentResolver().update(uri, values, url_for_image, null);

						// Send a message to the main thread that the image is
						// ready
						Message msg = new Message();
						// Joined with the "__#__" separator that imageDownloaded splits on.
						msg.obj = url_for_image + "__#__" + image_url;
						imageDownloaded.sendMessage(msg);
					}

				}
			});
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.list_view, menu);

		// Get menu item
		menu_openInBrowser = menu.findItem(R.id.menu_open_browser);
		menu_refreshButton = menu.findItem(R.id.menu_refresh);
		menu_viewSettings = menu.findItem(R.id.menu_story_view);

		// Update visibility
		updateActionIcons(Prefs.getWebView());

		// Building the menu triggers the first load: showLoading then setView starts the download
		// for the current category.
		showLoading();
		setView();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent openInBrowser;

		switch (item.getItemId()) {

		case android.R.id.home:
			toggle();
			return true;

		case R.id.menu_story_view:

			CustomDialogFragment dialog = new CustomDialogFragment();
			dialog.show(getSupportFragmentManager(), "dialog_text_size");

			break;

		case R.id.menu_open_browser:
			// Opens the url last loaded or navigated to in the web view.
			openInBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(current_browser_url));
			startActivity(openInBrowser);

			break;

		case R.id.menu_refresh:
			// Refresh hides the refresh button and fetches the current category again.
			showLoading();
			downloadNewData(CategoryManager.getCurrentCategory());
			break;

		default:
			break;
		}
		// Cases that break still pass the item on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	private static void downloadNewData(int position) {

		// Web categories reload the current page; feed categories run DownloadFeed.
		if (Prefs.webView) {
			webView.reload();
		} else {
			new DownloadFeed().execute();
		}
	}

	private void setView() {

		// Every view is hidden and detached from its adapter first, so only the branch below
		// decides what shows.
		clearView();

		String category_link = MenuListAdapter.getChildItem(CategoryManager.getCurrentCategory()).get("link");
		String category_title = MenuListAdapter.getChildItem(CategoryManager.getCurrentCategory()).get("title");

		// Links listed in CategoryManager.socialMedia are shown as web pages, all others as a
		// story feed.
		if (CategoryManager.socialMedia.contains(category_link)) { // Social
																	// control

			Prefs.setWebView(true);
			updateActionIcons(true);
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);

			loadWebView(category_link, category_title);

		} else { // news feed
			Prefs.setWebView(false);
			updateActionIcons(false);

			// Load the story list or start downloading
			if (Prefs.getMainView() == Prefs.galleryView && !isDownloading) {
				if (storyAdapter != null) {

					gridView.setVisibility(View.VISIBLE);
					gridView.setAdapter(storyAdapter);
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							openStoryView(position);
						}
					});

					if (menu_refreshButton != null) {
						menu_refreshButton.setEnabled(true);
					}
				}
			} else if (Prefs.getMainView() == Prefs.listView && !isDownloading) {
				if (storyAdapter != null) {

					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(storyAdapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							openStoryView(position);
						}
					});

					if (menu_refreshButton != null) {
						menu_refreshButton.setEnabled(true);
					}
				}
			}

			// While a load is pending nothing is shown and fresh data is requested;
			// updateStoryList calls setView again after hideLoading.
			if (isDownloading) {
				downloadNewData(CategoryManager.getCurrentCategory());
			}
		}
	}

	private static void openStoryView(int position) {
		// Uses the static context and adapter, so position must index the current storyAdapter.
		Intent intent = new Intent(mContext, StoryView.class);
		intent.putExtra("link", storyAdapter.getUrl(position));
		intent.putExtra("title", storyAdapter.getTitle(position));
		mContext.startActivity(intent);
	}

	private static void clearView() {
		webView.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		gridView.setAdapter(null);
		listView.setAdapter(null);
	}

	@Override
	protected void onDestroy() {
		// Interrupts any image lookups still running.
		service.shutdownNow();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// In web mode Back walks the page history and closes the activity only when no history is
		// left.
		if (Prefs.webView) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else {
			finish();
		}

	}

	private void showLoading() {
		// This flag is what makes the next setView fetch data instead of showing the current
		// adapter.
		isDownloading = true;
		setSupportProgressBarIndeterminateVisibility(true);
		if (menu_refreshButton != null) {
			menu_refreshButton.setEnabled(false).setVisible(false);
		}
	}

	private void hideLoading() {
		isDownloading = false;
		setSupportProgressBarIndeterminateVisibility(false);
		if (menu_refreshButton != null) {
			menu_refreshButton.setEnabled(true).setVisible(true);
		}
	}

	/**
	 * Dialog for choosing gallery or list layout and the master text size; Done or Reset stores
	 * the choice in Prefs and redraws through setView.
	 */
	public static class CustomDialogFragment extends SherlockDialogFragment {

		/**
		 * -1 marks that the bar was never touched, so Done keeps the stored size.
		 */
		private int progress = -1;

		private int masterTextSize = Prefs.getMasterTextSize();

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Get the layout inflater
			LayoutInflater inflater = getActivity().getLayoutInflater();

			// Inflate and set the layout for the dialog
			// Pass null as the parent view because its going in the dialog
			// layout
			View view = inflater.inflate(R.layout.dialog_text_size, null);

			final RadioButton radio_gallery = (RadioButton) view.findViewById(R.id.radio_gallery);
			final RadioButton radio_list = (RadioButton) view.findViewById(R.id.radio_list);

			final ProgressBar seekBar = (ProgressBar) view.findViewById(R.id.seekBar);

			seekBar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Progress is read on every touch event and false is returned so the bar still
					// handles the touch; the value kept is from the last event.
					progress = seekBar.getProgress();
					return false;
				}
			});

			if (Prefs.getMainView() == Prefs.galleryView) {
				radio_gallery.setChecked(true);
				radio_list.setChecked(false);
			} else if (Prefs.getMainView() == Prefs.listView) {
				radio_gallery.setChecked(false);
				radio_list.setChecked(true);
			}

			seekBar.setProgress(updateSeekBarProgress(masterTextSize));

			builder.setView(view).setTitle("Story View Options").setInverseBackgroundForced(true).setPositiveButton("Done", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					updateTextSize(progress);

					// Update the setting view
					if (radio_gallery.isChecked()) {
						Prefs.setMainView(Prefs.galleryView);
					} else {
						Prefs.setMainView(Prefs.listView);
					}

					((MainActivity) getActivity()).setView();

				}
			}).setNegativeButton("Reset", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					// Reset restores the default text size and gallery view whatever the dialog
					// shows.
					Prefs.setMasterTextSize(Config.TEXT_DEFAULT_SIZE);
					Prefs.setMainView(Prefs.galleryView);
					((MainActivity) getActivity()).setView();
				}
			});

			return builder.create();

		}

		/***********************
		 * Master text size
		 * 
		 *************************/
		private void updateTextSize(int progress) {
			if (progress > -1) {
				// Maps progress 0 to 100 onto the min to max size with integer division; with min
				// 10 and max 30, progress 50 gives 50*20/100+10 = 20.
				int masterTextSize = ((progress * (Config.TEXT_MAX_SIZE - Config.TEXT_MIN_SIZE)) / 100) + Config.TEXT_MIN_SIZE;
				Prefs.setMasterTextSize(masterTextSize);
			}
		}

		private int updateSeekBarProgress(int size) {
			// Inverse of updateTextSize: with min 10 and max 30, size 20 gives (20-10)*100/20 =
			// 50; truncation can make a round trip return a slightly smaller value.
			return ((size - Config.TEXT_MIN_SIZE) * 100) / (Config.TEXT_MAX_SIZE - Config.TEXT_MIN_SIZE);
		}

	}
}
