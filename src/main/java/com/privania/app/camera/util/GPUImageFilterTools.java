/*
 * Maps each FilterType to a freshly built GPUImage filter, most of them tone curves given as
 * control points. FilterAdjuster then reports which of those filters has an adjustable strength.
 */
package com.privania.app.camera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * Builds the GPUImage filter for each local filter type of EffectService.
 */
public class GPUImageFilterTools {

	public enum FilterType {
		NORMAL, TONE_CURVE, ACV_RIXI, ACV_FUGU, BLEND_CHROMA_KEY, ACV_MORENJIAQIANG, ACV_AIMEI, GRAYSCALE, MONOCHROME
	}

	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		// A null type throws NullPointerException here, because a switch on an enum reads its
		// ordinal.
		switch (type) {
			case TONE_CURVE:
				// 提亮中间调
				return toneCurve(new PointF(0f, 0f), new PointF(0.5f, 0.6f), new PointF(1f, 1f));
			case ACV_RIXI:
				// 柔和的 S 曲线
				return toneCurve(new PointF(0f, 0f), new PointF(0.3f, 0.35f), new PointF(0.7f, 0.8f), new PointF(1f, 1f));
			case ACV_FUGU:
				// 褪色：抬高暗部、压低亮部
				return toneCurve(new PointF(0f, 0.15f), new PointF(0.5f, 0.5f), new PointF(1f, 0.85f));
			case BLEND_CHROMA_KEY:
				GPUImageChromaKeyBlendFilter chromaKey = new GPUImageChromaKeyBlendFilter();
				// The chroma-key filter is blended with a single-pixel bitmap of one fixed colour.
				chromaKey.setBitmap(Bitmap.createBitmap(new int[] { 0xFFFFC0CB }, 1, 1, Bitmap.Config.ARGB_8888));
				return chromaKey;
			case ACV_MORENJIAQIANG:
				// 增强对比度
				return toneCurve(new PointF(0f, 0f), new PointF(0.25f, 0.18f), new PointF(0.75f, 0.82f), new PointF(1f, 1f));
			case ACV_AIMEI:
				// 柔和提亮
				return toneCurve(new PointF(0f, 0.05f), new PointF(0.4f, 0.5f), new PointF(1f, 1f));
			case GRAYSCALE:
				return new GPUImageGrayscaleFilter();
			case MONOCHROME:
				return new GPUImageMonochromeFilter(1.0f, new float[] { 0.6f, 0.45f, 0.3f, 1.0f });
			// NORMAL and any type without its own case get a plain pass-through filter.
			default:
				return new GPUImageFilter();
		}
	}

	private static GPUImageToneCurveFilter toneCurve(PointF... points) {
		GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
		// The composite curve applies the same points to all three colour channels.
		filter.setRgbCompositeControlPoints(points);
		return filter;
	}

	/**
	 * Tells whether a filter has a strength that can be adjusted.
	 */
	public static class FilterAdjuster {

		private final GPUImageFilter filter;

		public FilterAdjuster(GPUImageFilter filter) {
			this.filter = filter;
		}

		public boolean canAdjust() {
			// True only for the monochrome filter; every other filter, the tone curves included,
			// reports no adjustable strength.
			return filter instanceof GPUImageMonochromeFilter;
		}
	}
}
