/*
 * Holds the fixed emoticon catalogue in five parallel arrays and hands them out as one Emoticons
 * object through a lazily created singleton. It also sizes an ImageView that shows a chosen
 * emoticon inside a LinearLayout.
 */
package com.galranex.wawa.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galranex.wawa.R;
import com.galranex.wawa.model.Emoticons;
import com.galranex.wawa.net.NetTool;

import java.util.Arrays;
import java.util.List;

public class EmoticonsUtil {
	private static volatile EmoticonsUtil INSTANCE = null;

	/**
	 * All five arrays have 16 entries, and index i in each describes the same emoticon, so any
	 * entry must be added, removed or reordered in every array together.
	 */
	private Integer[] emoticonsPngNum = { 
		R.drawable.mw_right1,	R.drawable.mw_hug1,	R.drawable.mw_lovely1,	
		R.drawable.mw_appearance1,	R.drawable.mw_beautiful1, R.drawable.mw_perfect1,
		R.drawable.mw_blush1,	R.drawable.mw_thanks1,
		R.drawable.xgs_haha,	R.drawable.xgs_hello,
		R.drawable.xgs_praise,	R.drawable.xgs_lovely, R.drawable.xgs_across,  
		R.drawable.xgs_cool, R.drawable.xgs_loveyou,  R.drawable.xgs_stunned };

	private Integer[] emoticonsGifNum = { 
			R.drawable.mw_right, R.drawable.mw_hug, R.drawable.mw_lovely,
			R.drawable.mw_appearance, R.drawable.mw_beautiful, R.drawable.mw_perfect,
			R.drawable.mw_blush, R.drawable.mw_thanks, 
			R.drawable.xgs_haha, R.drawable.xgs_hello, R.drawable.xgs_praise,
			R.drawable.xgs_lovely, R.drawable.xgs_across, R.drawable.xgs_cool,
			R.drawable.xgs_loveyou, R.drawable.xgs_stunned};
	
	/**
	 * Bracketed text for each emoticon, in the same order as the drawables.
	 */
	private String[] emoticonsNameContent = {
			"[萌娃_长得美说什么都对]",
			"[萌娃_求抱抱]",
			"[萌娃_萌出新境界]",
			"[萌娃_颜值爆表]",
			"[萌娃_画面太美]",
			"[萌娃_完美]",
			"[萌娃_别夸我会脸红]",
			"[萌娃_谢谢捧场]",
			"[小怪兽_呵呵]",
			"[小怪兽_Hello]",
			"[小怪兽_赞赞赞]",
			"[小怪兽_萌萌哒]",
			"[小怪兽_飘过]",
			"[小怪兽_酷毙了]",
			"[小怪兽_爱你呦]",
			"[小怪兽_小伙伴都惊呆了]"

	};
	
	private String[] emoticonsName = {
			"长得美",
			"求抱抱",
			"萌出新境界",
			"颜值爆表",
			"画面太美",
			"完美",
			"夸我会脸红",
			"谢谢捧场",
			"呵呵",
			"Hello",
			"赞赞赞",
			"萌萌哒",
			"飘过",
			"酷毙了",
			"爱你呦",
			"惊呆小伙伴"
	};
	
	/**
	 * The first eight entries are white and the last eight grey, matching the two groups of
	 * drawables above.
	 */
	private Integer[] emoticonsBackgroundNum = { R.color.white, R.color.white, R.color.white,
    										 	 R.color.white, R.color.white, R.color.white, 
    										 	 R.color.white, R.color.white, 
    										 	 R.color.emoticons_grey_bg, 
    										 	 R.color.emoticons_grey_bg, 
    										 	 R.color.emoticons_grey_bg,
    										 	 R.color.emoticons_grey_bg, 
    										 	 R.color.emoticons_grey_bg, 
    										 	 R.color.emoticons_grey_bg, 
    										 	 R.color.emoticons_grey_bg, 
    										 	 R.color.emoticons_grey_bg};
	
	private EmoticonsUtil() {
	}

	/**
	 * Double-checked creation: the volatile field lets the unlocked first check see a fully built
	 * instance. The lock object is NetTool's class object.
	 */
	public static EmoticonsUtil getInstance() {
		if (INSTANCE == null) {
			synchronized (NetTool.class) {
				if (INSTANCE == null)
					INSTANCE = new EmoticonsUtil();
			}
		}
		return INSTANCE;
	}
	
	/**
	 * Arrays.asList returns fixed-size lists backed by these arrays, so every Emoticons built here
	 * views the same shared arrays.
	 */
	public Emoticons getEmoticons() {
		Emoticons emoticons = new Emoticons();
		List<Integer> listPngNum = Arrays.asList(emoticonsPngNum);
		emoticons.setPngId(listPngNum);
		
		List<Integer> listGifNum = Arrays.asList(emoticonsGifNum);
		emoticons.setGifId(listGifNum);
		
		List<Integer> listBgNum= Arrays.asList(emoticonsBackgroundNum);
		emoticons.setBackgroundId(listBgNum);
		
		List<String> listImaName = Arrays.asList(emoticonsNameContent);
		emoticons.setImgName(listImaName);
		
		List<String> listTxtName = Arrays.asList(emoticonsName);
		emoticons.setTxtName(listTxtName);
		
		return emoticons;
	}
	
	/**
	 * -2 is the value of LayoutParams.WRAP_CONTENT. An emoji gets a fixed 34dp square instead, and
	 * the 16dp left margin applies in both cases.
	 */
	public void changeImageEmojiSize(Context context, ImageView ivCommentEmoji, int ImageResource, boolean isEmoji) {
		int vheight = -2;
		int vwidth = -2;
		if (isEmoji) {
			vheight = DensityUtil.dip2px(context, 34f);
			vwidth = DensityUtil.dip2px(context, 34f);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				vwidth, vheight);
		params.leftMargin = DensityUtil.dip2px(context, 16f);
		ivCommentEmoji.setLayoutParams(params);
		ivCommentEmoji.setImageResource(ImageResource);
	}
}
