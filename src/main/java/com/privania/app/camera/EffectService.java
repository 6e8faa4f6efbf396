/*
 * Lazily created singleton whose getLocalFilters builds the built-in filter list. Each call
 * returns a new ArrayList of nine FilterEffect entries. Each entry pairs a display label with a
 * GPUImageFilterTools filter type and passes 0 as the third argument. The first entry uses the
 * NORMAL type.
 */
package com.privania.app.camera;

import com.privania.app.camera.effect.FilterEffect;
import com.privania.app.camera.util.GPUImageFilterTools;

import java.util.ArrayList;
import java.util.List;

public class EffectService {

	private static EffectService mInstance = null;

	public static EffectService getInst() {
		if (mInstance == null) {
			synchronized (EffectService.class) {
				if (mInstance == null) {
					mInstance = new EffectService();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Private so that getInst is the only way to obtain the instance.
	 */
	private EffectService() {}

	/**
	 * 获取本地滤镜资源
	 */
	public List<FilterEffect> getLocalFilters() {
		// A fresh list per call, so a caller that edits it does not change what later calls
		// return.
		List<FilterEffect> filters = new ArrayList<FilterEffect>();
		filters.add(new FilterEffect("原始", GPUImageFilterTools.FilterType.NORMAL, 0));
		filters.add(new FilterEffect("清新柔韵", GPUImageFilterTools.FilterType.TONE_CURVE, 0));
		filters.add(new FilterEffect("童年光影", GPUImageFilterTools.FilterType.ACV_RIXI, 0));
		filters.add(new FilterEffect("迷蒙表情", GPUImageFilterTools.FilterType.ACV_FUGU, 0));
		filters.add(new FilterEffect("卡哇伊", GPUImageFilterTools.FilterType.BLEND_CHROMA_KEY, 0));
		filters.add(new FilterEffect("时光隧道", GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG, 0));
		filters.add(new FilterEffect("可爱精灵", GPUImageFilterTools.FilterType.ACV_AIMEI, 0));
		filters.add(new FilterEffect("黑白记忆", GPUImageFilterTools.FilterType.GRAYSCALE, 0));
		filters.add(new FilterEffect("Lomo儿童", GPUImageFilterTools.FilterType.MONOCHROME, 0));
		return filters;
	}
}
