/*
 * Drives MainActivity through Robolectric against a JDK HttpServer on a loopback port that serves
 * the byte arrays in pages and logs every requested path. Each test puts its feed, pages and
 * pictures in pages, then starts the activity with the current category pointed at /feed. It then
 * pumps the main looper until the downloads are done and checks views, preferences, the database,
 * dialogs and started intents. MainActivity's static adapter outlives activities, so it is reset
 * before each test.
 */
package com.selmeria.skysports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's jobs, run from MainActivity as a user would, against feeds, pages and pictures served
 * on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private HttpServer server;
	private String base;
	/**
	 * Path to response body; written by the test thread and read on the server's thread, hence the
	 * concurrent map.
	 */
	private final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Every path asked of the server in arrival order, appended on the server's thread, so tests
	 * can count downloads.
	 */
	private final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void serve() throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requested.add(exchange.getRequestURI().getPath());
			byte[] body = pages.get(exchange.getRequestURI().getPath());
			// A path with no body gets a 404 and length -1, meaning no body, which the app sees as
			// a failed download.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		// Read after start, once the server knows the port it bound.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Left over from an earlier test, a non-null adapter would end start's wait before this
		// test's feed had loaded.
		MainActivity.storyAdapter = null;
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * %s in the link stands for the server's base URL until serveFeed fills it in.
	 */
	private static String item(int n, String date, String extra) {
		return "<item><title>Story " + n + "</title><link>%s/story" + n + "</link><description>About story " + n
				+ "</description><pubDate>" + date + "</pubDate>" + extra + "</item>";
	}

	/** Serves an RSS feed of these items at path; %s in an item stands for this server. */
	private void serveFeed(String path, String... items) {
		// The replace covers the whole feed, so URLs in an item's extra text can use %s too.
		pages.put(path, ("<rss><channel>" + String.join("", items) + "</channel></rss>").replace("%s", base).getBytes());
	}

	private void feed(String... items) {
		// /feed is the path that start points the current category at.
		serveFeed("/feed", items);
	}

	private static byte[] png() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 4 by 3 picture in a real PNG encoding, so BitmapFactory can decode it.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Starts MainActivity (anew from state when the screen turns) with the current category's feed served here, and waits for its stories. */
	private void start(Bundle state) {
		controller = Robolectric.buildActivity(MainActivity.class).create(state);
		// Set after create and before the later lifecycle steps, so the feed fetched afterwards
		// comes from this server.
		MenuListAdapter.getChildItem(CategoryManager.getCurrentCategory()).put(CategoryManager.KEY_CAT_LINK, base + "/feed");
		activity = controller.start().postCreate(state).resume().visible().get();
		// Waits for both conditions, since the adapter can exist before the download has finished.
		idleUntil(() -> !MainActivity.isDownloading && MainActivity.storyAdapter != null);
	}

	private void start() {
		start(null);
	}

	private void turnTheScreen() {
		Bundle state = new Bundle();
		// Pause, save, stop and destroy follow what Android does when the screen turns; the saved
		// bundle then goes to create and postCreate of a new activity.
		controller.pause().saveInstanceState(state).stop().destroy();
		start(state);
	}

	/**
	 * The condition is checked only after one round, so even idleUntil(() -> true) runs the main
	 * looper's pending tasks for 50 ms of looper time. The 10 ms sleep gives the download pool and
	 * the server threads time to run, and the limit is 10 s of wall-clock time.
	 */
	private static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		do {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (!done.getAsBoolean());
	}

	private GridView grid() {
		return (GridView) activity.findViewById(R.id.gridView);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsCategoriesTitleAndBanner() {
		feed();
		start();
		ListView menu = (ListView) activity.findViewById(R.id.menuListView);
		// Six rows: the headers at 0 and 4, with the categories under them.
		assertEquals(6, menu.getAdapter().getCount());
		assertEquals("NEWS", text(menu.getAdapter().getView(0, null, menu), R.id.title));
		assertEquals("Top Stories", text(menu.getAdapter().getView(1, null, menu), R.id.title));
		assertEquals("SOCIAL MEDIA", text(menu.getAdapter().getView(4, null, menu), R.id.title));
		assertEquals("Fan Wall", text(menu.getAdapter().getView(5, null, menu), R.id.title));
		assertEquals("Top Stories", activity.getSupportActionBar().getTitle());
		// The default category, index 1, is saved on the first start.
		assertEquals(1, activity.getSharedPreferences("prefs", 0).getInt("cat", 0));
		RelativeLayout admob = (RelativeLayout) activity.findViewById(R.id.admob);
		assertTrue(admob.getChildAt(0) instanceof AdView);

		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath(DatabaseConnector.DB_NAME).getPath(), null, 0);
		// Counts the app's tables whose names start with id_; the test expects four.
		Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'id_%'", null);
		assertEquals(4, tables.getCount());
		tables.close();
		db.close();
	}

	@Test
	public void startRestoresTheLastCategory() {
		// Written before the activity exists, so start restores category 3 and the feed link it
		// sets applies to that category.
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().putInt("cat", 3).commit();
		feed(item(1, "Thu, 6 Dec 2012 10:28:02 +0000", ""));
		start();
		assertEquals("Cricket", activity.getSupportActionBar().getTitle());
		assertEquals(1, MainActivity.storyAdapter.getCount());
	}

	@Test
	public void homeButtonOpensAndClosesTheMenu() {
		feed();
		start();
		// The list's parent is the sliding menu, which starts hidden.
		View menu = (View) activity.findViewById(R.id.menuListView).getParent();
		assertEquals(View.GONE, menu.getVisibility());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, menu.getVisibility());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void refreshShowsStoriesNewestFirstAndStoresEachLinkOnce() {
		// Story 2 is dated 20 Dec and story 1 6 Dec, so story 2 comes first despite feed order;
		// the two items also use the two date styles.
		feed(item(1, "Thu, 6 Dec 2012 10:28:02 +0000", ""), item(2, "2012-12-20T19:30:39Z", ""));
		start();
		assertEquals(2, grid().getChildCount());
		assertEquals("Story 2", text(grid().getChildAt(0), R.id.title));
		assertEquals("Story 1", text(grid().getChildAt(1), R.id.title));
		assertEquals(FormatDate.convertEpochToReadableString(FormatDate.convertToEpoch("Thu, 6 Dec 2012 10:28:02 +0000")),
				text(grid().getChildAt(1), R.id.date));

		// The new feed repeats stories 1 and 2; a stored count of 3 shows each link is kept once.
		feed(item(3, "Fri, 21 Dec 2012 08:00:00 +0000", ""), item(1, "Thu, 6 Dec 2012 10:28:02 +0000", ""), item(2, "2012-12-20T19:30:39Z", ""));
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		idleUntil(() -> !MainActivity.isDownloading && MainActivity.storyAdapter.getCount() == 3);
		assertEquals(3, grid().getChildCount());
		assertEquals("Story 3", text(grid().getChildAt(0), R.id.title));
		// The selection argument names the category's table.
		Cursor count = activity.getContentResolver().query(Uri.parse(DatabaseConnector.CONTENT_URI + "/count"), null, "id_top_stories", null, null);
		count.moveToFirst();
		assertEquals(3, count.getInt(0));
		count.close();
	}

	@Test
	public void aFeedLongerThanTheCacheKeepsItsNewestStories() {
		String[] items = new String[Config.DB_MAX_ENTRIES + 3];
		for (int i = 0; i < items.length; i++) {
			items[i] = item(i, "Thu, 6 Dec 2012 10:" + (10 + i / 60) + ":" + (10 + i % 60) + " +0000", "");
		}
		feed(items);
		start();
		// The adapter holds DB_MAX_ENTRIES + 1 stories, from the last item at the top down to
		// Story 2, so Story 0 and Story 1 are not kept.
		assertEquals(Config.DB_MAX_ENTRIES + 1, MainActivity.storyAdapter.getCount());
		assertEquals("Story " + (items.length - 1), MainActivity.storyAdapter.getTitle(0));
		assertEquals("Story 2", MainActivity.storyAdapter.getTitle(Config.DB_MAX_ENTRIES));
	}

	@Test
	public void choosingACategorySavesHighlightsClosesAndLoadsIt() {
		feed();
		start();
		serveFeed("/football", item(7, "Thu, 6 Dec 2012 10:28:02 +0000", ""));
		// Category 2 is pointed at its own path before it is chosen, so its stories can be told
		// apart from /feed's.
		MenuListAdapter.getChildItem(2).put(CategoryManager.KEY_CAT_LINK, base + "/football");
		ListView menu = (ListView) activity.findViewById(R.id.menuListView);
		// The menu is opened first so that the test can see the click close it.
		shadowOf(activity).clickMenuItem(android.R.id.home);

		menu.performItemClick(null, 2, 2);
		assertEquals(2, activity.getSharedPreferences("prefs", 0).getInt("cat", 0));
		// Only the chosen row has a highlight background; the previous one, row 1, has none.
		assertNotNull(menu.getAdapter().getView(2, null, menu).getBackground());
		assertNull(menu.getAdapter().getView(1, null, menu).getBackground());
		assertEquals(View.GONE, ((View) menu.getParent()).getVisibility());
		assertEquals("Football", activity.getSupportActionBar().getTitle());
		idleUntil(() -> !MainActivity.isDownloading);
		assertEquals("Story 7", text(grid().getChildAt(0), R.id.title));
	}

	@Test
	public void socialMediaOpensInTheWebViewAndTheBrowser() {
		feed();
		start();
		ListView menu = (ListView) activity.findViewById(R.id.menuListView);
		// Row 5, Fan Wall, is shown in the WebView in place of the story grid.
		menu.performItemClick(null, 5, 5);
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		String link = MenuListAdapter.getChildItem(5).get(CategoryManager.KEY_CAT_LINK);
		assertEquals(View.GONE, grid().getVisibility());
		// The WebView becomes visible only once the page reports progress 100, so the test raises
		// that through the chrome client.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(link, shadowOf(webView).getLastLoadedUrl());

		shadowOf(activity).clickMenuItem(R.id.menu_open_browser);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(link), browser.getData());

		// Back steps through the WebView's history while it can go back, and finishes the activity
		// only when it cannot.
		shadowOf(webView).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		shadowOf(webView).setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void viewOptionsChooseTheListAndTextSizeAndReset() {
		feed(item(1, "Thu, 6 Dec 2012 10:28:02 +0000", ""));
		start();
		shadowOf(activity).clickMenuItem(R.id.menu_story_view);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		// The dialog is open when the screen turns, so the new activity must show it again;
		// getLatestDialog then returns that new dialog.
		turnTheScreen();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.radio_list).performClick();
		SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A drag to x = 10000, far past the bar's end, pushes the text size to its maximum.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10000, 0, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10000, 0, 0));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main thread's pending work, so the views reflect the choices.
		idleUntil(() -> true);

		assertEquals(Prefs.listView, Prefs.getMainView());
		assertEquals(Config.TEXT_MAX_SIZE, Prefs.getMasterTextSize());
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grid().getVisibility());
		assertEquals("About story 1", text(list.getChildAt(0), R.id.description));

		shadowOf(activity).clickMenuItem(R.id.menu_story_view);
		// Waits for a new dialog instance, not the one from before.
		idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> true);
		assertEquals(Prefs.galleryView, Prefs.getMainView());
		// The negative button resets both choices: gallery view and default text size.
		assertEquals(Config.TEXT_DEFAULT_SIZE, Prefs.getMasterTextSize());
		assertEquals(View.VISIBLE, grid().getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void tappingAStoryOpensItInStoryView() {
		feed(item(1, "Thu, 6 Dec 2012 10:28:02 +0000", ""));
		start();
		grid().performItemClick(grid().getChildAt(0), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoryView.class.getName(), intent.getComponent().getClassName());
		assertEquals(base + "/story1", intent.getStringExtra("link"));
		assertEquals("Story 1", intent.getStringExtra("title"));

		// setup runs the full lifecycle with the intent the tap produced.
		StoryView story = Robolectric.buildActivity(StoryView.class, intent).setup().get();
		assertEquals("Story 1", story.getSupportActionBar().getTitle());
		assertEquals(base + "/story1", shadowOf((WebView) story.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** The picture that a row of the grid shows, or null. */
	private Bitmap thumb(int row) {
		// No drawable means the row has no picture yet.
		Drawable drawable = ((ImageView) grid().getChildAt(row).findViewById(R.id.imageThumb)).getDrawable();
		return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
	}

	@Test
	public void thumbnailsFromTheFeedAndFromStoryPages() throws IOException {
		pages.put("/thumb.png", png());
		pages.put("/page.png", png());
		// Story 2 has no enclosure, so its picture must come from the og:image declared on its
		// page.
		pages.put("/story2", ("<html><head><meta property=\"og:image\" content=\"" + base + "/page.png\"></head></html>").getBytes());
		// By date the grid shows story 2 (7 Dec), then story 1, then story 3; stories 1 and 3
		// share thumb.png.
		feed(item(1, "Thu, 6 Dec 2012 10:28:02 +0000", "<enclosure url=\"%s/thumb.png\"/>"), item(2, "Fri, 7 Dec 2012 10:28:02 +0000", ""),
				item(3, "Wed, 5 Dec 2012 10:28:02 +0000", "<enclosure url=\"%s/thumb.png\"/>"));
		start();
		idleUntil(() -> thumb(0) != null && thumb(1) != null && thumb(2) != null);

		Cursor cursor = activity.getContentResolver().query(Uri.parse(DatabaseConnector.CONTENT_URI + "/stories"), null, "id_top_stories", null, null);
		cursor.moveToLast();
		// Column 1 holds story 2's link, and column 5 holds the picture URL found on its page.
		assertEquals(base + "/story2", cursor.getString(1));
		assertEquals(base + "/page.png", cursor.getString(5));
		cursor.close();
		// the two rows that share a picture had it from one download
		assertEquals(1, Collections.frequency(requested, "/thumb.png"));
	}

	@Test
	public void aPictureThatFailsToDownloadLeavesTheRowEmpty() throws IOException {
		pages.put("/thumb.png", png());
		feed(item(1, "Thu, 6 Dec 2012 10:28:02 +0000", "<enclosure url=\"%s/missing.png\"/>"),
				item(2, "Fri, 7 Dec 2012 10:28:02 +0000", "<enclosure url=\"%s/thumb.png\"/>"));
		start();
		// Waits until the good row has its picture and the missing picture has been asked for; the
		// next call gives the failed result time to arrive.
		idleUntil(() -> thumb(0) != null && requested.contains("/missing.png"));
		idleUntil(() -> true);
		// Row 1 is story 1, the older one, whose picture got a 404.
		assertNull(thumb(1));
	}
}
