/*
 * A single static helper that sorts story maps in place by their date.
 */
package com.selmeria.skysports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

public class Utils {

	/**
	 * Sorts stories by their "date", epoch milliseconds as text: order 0 puts the newest first,
	 * order 1 the oldest first.
	 */
	public static void SortStoryListByDate(ArrayList<TreeMap<String, String>> stories, final int order) {
		Collections.sort(stories, new Comparator<TreeMap<String, String>>() {
			@Override
			public int compare(TreeMap<String, String> a, TreeMap<String, String> b) {
				// Dates are compared as numbers, not as text, so "999" sorts before "1000"; a
				// missing or non-numeric date makes Long.valueOf throw NumberFormatException.
				int oldestFirst = Long.valueOf(a.get("date")).compareTo(Long.valueOf(b.get("date")));
				return order == 0 ? -oldestFirst : oldestFirst;
			}
		});
	}
}
