/*
 * Carries the inputs for drawing text lines into a texture: the texture size, the lines as byte
 * arrays with a Unicode flag, position, color, size and line height, plus a bitmap slot.
 */
package com.syvito.android_jni.mx;

import android.graphics.Bitmap;

public class RenderToTextureData {
	public Bitmap bmp = null;
	public int texWidth;
	public int texHeight;
	public byte[][] text;
	public boolean isUnicode;
	public int posX;
	public int posY;
	public int color;
	public int size;
	public int itemHeight;

	/**
	 * Overwrites every field except bmp and stores the caller's text array reference rather than a
	 * copy.
	 */
	public void set(int texWidth, int texHeight, byte[][] text, boolean isUnicode,
			int posX, int posY, int color, int size, int itemHeight) {
		this.texWidth = texWidth;
		this.texHeight = texHeight;
		this.text = text;
		this.isUnicode = isUnicode;
		this.posX = posX;
		this.posY = posY;
		this.color = color;
		this.size = size;
		this.itemHeight = itemHeight;
	}
}
