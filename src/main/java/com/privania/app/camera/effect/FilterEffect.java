package com.privania.app.camera.effect;

import com.privania.app.camera.util.GPUImageFilterTools;

/**
 * One local filter: its display title and its GPUImage filter type.
 */
public class FilterEffect {

	private String title;
	private GPUImageFilterTools.FilterType type;
	/** 滤镜强度，0 为默认 */
	private int degree;

	public FilterEffect(String title, GPUImageFilterTools.FilterType type, int degree) {
		this.title = title;
		this.type = type;
		this.degree = degree;
	}

	public String getTitle() {
		return title;
	}

	public GPUImageFilterTools.FilterType getType() {
		return type;
	}
}
