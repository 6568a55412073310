package com.samsung.msci.aceh.module.quran.model;

/**
 * One asset width offered by the server: its label as sent and its value in pixels.
 */
public class Resolution {
	private String resolution;
	private int width;

	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
}
