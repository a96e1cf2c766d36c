/*
 * Holds two Android drawables for theming, a background and a button, through plain getters and
 * setters; both stay null until set.
 */
package cn.com.lanranex.entity;

import android.graphics.drawable.Drawable;

public class MRMThemeEntity {

	/** 背景 **/
	private Drawable background;

	/** 按钮 **/
	private Drawable button;

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getButton() {
		return button;
	}

	public void setButton(Drawable button) {
		this.button = button;
	}

}
