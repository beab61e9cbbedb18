/*
 * Holds one story's fields (id, link, title, description, date, image and a newstory value) and
 * hands them back as a list of strings. The constructor and setStory set the same seven fields in
 * the same order.
 */
package com.selmeria.skysports;

import java.util.ArrayList;
import java.util.List;

public class Story {
	private int id;
	private String link;
	private String title;
	private String description;
	private String date;
	private String image;
	private String newstory;

	public Story(int id, String link, String title, String description,
			String date, String image, String newstory) {
		this.id = id;
		this.link = link;
		this.title = title;
		this.description = description;
		this.date = date;
		this.image = image;
		this.newstory = newstory;
	}

	public void setStory(int id, String link, String title, String description,
			String date, String image, String newstory) {
		this.id = id;
		this.link = link;
		this.title = title;
		this.description = description;
		this.date = date;
		this.image = image;
		this.newstory = newstory;
	}

	/**
	 * The list order is fixed: id (as a string), link, title, description, date, image, newstory.
	 * Callers read entries by index, so this order must not change.
	 */
	public List<String> getStory() {
		List<String> storyList = new ArrayList<String>();
		storyList.add(String.valueOf(this.id));
		storyList.add(this.link);
		storyList.add(this.title);
		storyList.add(this.description);
		storyList.add(this.date);
		storyList.add(this.image);
		storyList.add(this.newstory);
		return storyList;
	}
}
