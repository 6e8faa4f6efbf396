/*
 * Holds emoticon resource data as five separate lists: resource IDs for static images, animated
 * images and backgrounds, plus text names and image names. Nothing links the lists or checks that
 * their sizes agree; each is stored and returned as given.
 */
package com.galranex.wawa.model;

import java.util.List;

public class Emoticons {

	/**
	 * 表情对应的资源图片id集合
	 */
	private List<Integer> pngId;
	
	/**
	 * 动态表情对应的资源图片id集合
	 */
	private List<Integer> gifId;
	
	/**
	 * 表情背景的集合
	 */
	private List<Integer> backgroundId;
	
	/**
	 * 表情的文本名称
	 */
	private List<String> txtName;
	
	/**
	 * 表情图片名称
	 */
	private List<String> imgName;

	public List<Integer> getPngId() {
		return pngId;
	}

	public void setPngId(List<Integer> pngId) {
		this.pngId = pngId;
	}

	public List<Integer> getGifId() {
		return gifId;
	}

	public void setGifId(List<Integer> gifId) {
		this.gifId = gifId;
	}

	public List<Integer> getBackgroundId() {
		return backgroundId;
	}

	public void setBackgroundId(List<Integer> backgroundId) {
		this.backgroundId = backgroundId;
	}

	public List<String> getTxtName() {
		return txtName;
	}

	public void setTxtName(List<String> txtName) {
		this.txtName = txtName;
	}

	public List<String> getImgName() {
		return imgName;
	}

	public void setImgName(List<String> imgName) {
		this.imgName = imgName;
	}
	
	@Override
	public String toString() {
		// Reports just the size of pngId, so pngId must be set before toString is called; a null
		// list throws here.
		return "" + pngId.size();
	}
}
