package com.privania.app.model;

import java.util.ArrayList;

/**
 * A folder of local photos, as shown in the album drop-down.
 */
public class Album {

	private String title;
	private ArrayList<PhotoItem> photos;

	public Album(String title, ArrayList<PhotoItem> photos) {
		this.title = title;
		this.photos = photos;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<PhotoItem> getPhotos() {
		return photos;
	}
}
