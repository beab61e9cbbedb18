/*
 * Feeds RSS and Atom text given inline to ParseFeed.getStoryList and checks the keys of each story
 * map it returns. It then checks FormatDate's conversions between date text and epoch milliseconds
 * held as strings. The Robolectric runner supplies the Android classes these depend on. The date
 * test changes the JVM's default locale and time zone and restores both in finally, so later tests
 * see the originals.
 */
package com.selmeria.skysports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that refreshing a feed rests on: parsing RSS and Atom, and reading their dates. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

	@Test
	public void parsesRssItems() {
		// The four items cover each picture source the assertions expect: an enclosure url, a
		// media:thumbnail, an img tag inside the description, and an enclosure with no url. Item
		// two has a guid in place of a link.
		ArrayList<TreeMap<String, String>> stories = new ParseFeed().getStoryList(
				"<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
				+ "<item><title>Cup &amp; league</title><link>http://a.example/1</link>"
				+ "<description><![CDATA[<p>First <b>story</b></p>]]></description>"
				+ "<pubDate>Thu, 6 Dec 2012 10:28:02 +0000</pubDate><enclosure url=\"http://a.example/1.jpg\"/></item>"
				+ "<item><title>Two</title><guid>http://a.example/2</guid><media:thumbnail url=\"http://a.example/2.jpg\"/></item>"
				+ "<item><title>Three</title><link>http://a.example/3</link>"
				+ "<description><![CDATA[<img src=\"http://a.example/3.jpg\"> text]]></description></item>"
				+ "<item><title>Four</title><link/><enclosure type=\"image/jpeg\"/></item>"
				+ "</channel></rss>");
		assertEquals(4, stories.size());
		TreeMap<String, String> first = stories.get(0);
		assertEquals("http://a.example/1", first.get("link"));
		assertEquals("Cup & league", first.get("title"));
		// Tags are stripped from the CDATA HTML, and the title's &amp; is decoded.
		assertEquals("First story", first.get("description"));
		// 10:28:02 UTC on 6 Dec 2012 is 1354789682 seconds after the epoch, times 1000.
		assertEquals("1354789682000", first.get("date"));
		assertEquals("http://a.example/1.jpg", first.get("image"));
		assertEquals("http://a.example/2", stories.get(1).get("link"));
		assertEquals("http://a.example/2.jpg", stories.get(1).get("image"));
		assertEquals("http://a.example/3.jpg", stories.get(2).get("image"));
		// A link or picture that is absent or empty comes back as "" rather than null.
		assertEquals("", stories.get(3).get("link"));
		assertEquals("", stories.get(3).get("image"));
	}

	@Test
	public void parsesAtomEntries() {
		ArrayList<TreeMap<String, String>> stories = new ParseFeed().getStoryList(
				"<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><title>Atom story</title>"
				+ "<link href=\"http://a.example/atom\"/><content type=\"html\">Some &lt;i&gt;content&lt;/i&gt;</content>"
				+ "<published>2013-03-09T11:48:14+0000</published></entry></feed>");
		assertEquals(1, stories.size());
		assertEquals("http://a.example/atom", stories.get(0).get("link"));
		assertEquals("Atom story", stories.get(0).get("title"));
		assertEquals("Some content", stories.get(0).get("description"));
		assertEquals("1362829694000", stories.get(0).get("date"));
		assertEquals("", stories.get(0).get("image"));
	}

	@Test
	public void badFeedGivesNoStories() {
		// Input that is not a feed yields an empty list and no exception.
		assertEquals(0, new ParseFeed().getStoryList("<html><body>not a feed").size());
	}

	@Test
	public void readsEachDateStyleAndFallsBackToNow() {
		Locale locale = Locale.getDefault();
		TimeZone zone = TimeZone.getDefault();
		try {
			// English feed dates on a German device in New York
			Locale.setDefault(Locale.GERMANY);
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			// The Z and +0000 forms must give the same instant in any default zone, and English
			// day and month names must parse under a German default locale.
			assertEquals("1356031839000", FormatDate.convertToEpoch("2012-12-20T19:30:39Z"));
			assertEquals("1354789682000", FormatDate.convertToEpoch("Thu, 6 Dec 2012 10:28:02 +0000"));
		} finally {
			Locale.setDefault(locale);
			TimeZone.setDefault(zone);
		}
		// With no offset the text is read in the default zone, so the expected value is built with
		// GregorianCalendar in that zone; month 11 is December because Calendar months count from
		// 0.
		String local = FormatDate.convertToEpoch("Thu, 6 Dec 2012 22:28:02");
		assertEquals(String.valueOf(new GregorianCalendar(2012, 11, 6, 22, 28, 2).getTimeInMillis()), local);
		assertEquals("Thu, 6 Dec 2012 10:28:02 pm", FormatDate.convertEpochToReadableString(local));

		// Null, empty and unparseable text all fall back to the current time, checked by reading
		// the clock before and after the call.
		for (String bad : new String[] { null, "", "yesterday" }) {
			long before = System.currentTimeMillis();
			long epoch = Long.parseLong(FormatDate.convertToEpoch(bad));
			assertTrue(epoch >= before && epoch <= System.currentTimeMillis());
		}
	}
}
