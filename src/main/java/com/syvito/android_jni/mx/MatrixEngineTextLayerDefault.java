/*
 * Implements the text layer by turning each request into a Message for the parent view's handler
 * and holding it until onExitFrame. That call sends the queued create, delete, position and
 * visibility messages first and the property messages after them, so each frame's changes arrive
 * together. Position, visibility and property requests are skipped when nothing would change,
 * judged against the view's state or the TextProperty kept as the data object's tag. textSetScale
 * only records the scales, which later property updates compare and copy. Text widths and heights
 * come from a private TextPaint.
 */
package com.syvito.android_jni.mx;

import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class MatrixEngineTextLayerDefault implements MatrixEngineTextLayer {
	
	/**
	 * Used only for measuring; each measuring call overwrites its text size first.
	 */
	private TextPaint forMetrics;
	
	MatrixEngineView parentLayout = null;
	
	public MatrixEngineTextLayerDefault(final MatrixEngineView _parentLayout) {
		parentLayout = _parentLayout;
		this.forMetrics = new TextPaint();
		messageList = new ArrayList<Message>();
		propMessageList = new ArrayList<Message>();
	}
	
	/**
	 * Messages queued during one frame; onExitFrame sends and empties both lists.
	 */
	private ArrayList<Message> messageList;
	private ArrayList<Message> propMessageList;

	@Override
	public Object textCreate() {
		// The other methods cast their textObj argument back to this CustomTextData.
		MatrixEngineView.CustomTextData data = parentLayout.new CustomTextData();
		// テキスト生成
		messageList.add(parentLayout.handler.obtainMessage(MatrixEngineView.TEXT_CREATE, data));
		return data;
	}

	@Override
	public void textDelete(Object textObj) {
		// テキスト破棄
		messageList.add(parentLayout.handler.obtainMessage(MatrixEngineView.TEXT_DELETE, textObj));
	}

	@Override
	public void textSetPos(Object textObj, int x, int y) {
		// Compared with the coordinates held in the data object; this method does not change them
		// itself.
		MatrixEngineView.CustomTextData data = (MatrixEngineView.CustomTextData)textObj;
		// 変更時のみ位置更新
		if (data.x != x || data.y != y)
			messageList.add(parentLayout.handler.obtainMessage(MatrixEngineView.TEXT_POS, x, y, textObj));
	}

	@Override
	public void textSetVisible(Object textObj, boolean visible) {
		int v = visible ? View.VISIBLE : View.INVISIBLE;
		TextView view = ((MatrixEngineView.CustomTextData)textObj).view;
		// With no view yet, the request is queued in order with the others.
		if (view == null || view.getVisibility() != v)	// 同じ値の場合は適用しない
			messageList.add(parentLayout.handler.obtainMessage(MatrixEngineView.TEXT_VISIBLE, v, 0, textObj));
	}

	@Override
	public void textSetAlpha(Object textObj, float alpha) {}
	
	private int compareStr(String s0, String s1) {
		// Treats two nulls as equal and orders null after any string; callers only test for 0.
		return  s0 == null ? (s1 == null ? 0 : 1) : (s1 == null ? -1 : s0.compareTo(s1));
	}

	@Override
	public void textSetProperty(Object textObj, byte[] text, boolean isUnicode, int w, int h, int color, int size, int align) {
		String t = null;
		// Null or empty text leaves t null; a failed decode leaves the placeholder. Unicode text
		// is read as UTF-16LE, other text with the parent's content charset.
		if (text != null && text.length != 0) {// 1byte以上ある
			t = "???????";
			try {
				if (isUnicode)
					t = new String(text, "UTF-16LE");
				else
					t = new String(text, parentLayout.contentsCharCode);
			} catch (UnsupportedEncodingException e) {}
		}
		MatrixEngineView.CustomTextData data = (MatrixEngineView.CustomTextData)textObj;
		MatrixEngineView.TextProperty prop = (MatrixEngineView.TextProperty)(data.getTag());
		float s = size;
		boolean flg = false;
		boolean scaleFlg = false;
		// With no stored property, everything counts as changed. Otherwise any difference,
		// including a scale set since the last update, triggers an update.
		if (prop == null) {
			flg = true;
		} else {
			scaleFlg = !(prop.scaleX == this.scaleX && prop.scaleY == this.scaleY);
			flg |= scaleFlg;
			flg |=  prop.color  != color;
			flg |=  prop.size   != s;
			flg |=  prop.width  != w;
			flg |=  prop.height != h;
			flg |=  prop.align  != align;
			flg |= compareStr(t, prop.text) != 0;
		}
		// 変更時のみ更新
		if (flg) {
			// An existing TextProperty is changed in place and queued again, and it stays the data
			// object's tag.
			MatrixEngineView.TextProperty newProp = prop == null ? parentLayout.new TextProperty() : prop;
			newProp.data = data;
			newProp.text = t;
			newProp.color = color;
			newProp.size = s;
			newProp.width = w;
			newProp.height = h;
			newProp.align = align;
			newProp.scaleX = this.scaleX;
			newProp.scaleY = this.scaleY;
			// テキスト更新
			propMessageList.add(parentLayout.handler.obtainMessage(MatrixEngineView.TEXT_PROPERTY, newProp));
			data.setTag(newProp);
			// スケール変更時はテキスト位置も更新
			if (scaleFlg)
				messageList.add(parentLayout.handler.obtainMessage(MatrixEngineView.TEXT_POS, data.x, data.y, textObj));
		}
	}

	@Override
	public void textSetRotate(float a, int mode) {}

	@Override
	public void onEnterFrame() {}

	@Override
	public void onExitFrame() {
		// 生成・破棄・位置・表示の更新を送る
		for (int i = 0; i < messageList.size(); i++)
			messageList.get(i).sendToTarget();
		// Cleared after sending, so each queued message is sent exactly once.
		messageList.clear();
		// プロパティ更新はその後に送る
		for (int i = 0; i < propMessageList.size(); i++)
			propMessageList.get(i).sendToTarget();
		propMessageList.clear();
	}
	
	// フォントサイズからテキストの描画幅を取得
	@Override
	public int textGetFontWidth(int size, boolean isUnicode, byte[] text) {
		String t;
		try {
			if (isUnicode)
				t = new String(text, "UTF-16LE");
			else
				t = new String(text, parentLayout.contentsCharCode);
		} catch (UnsupportedEncodingException e) {
			// A charset that cannot be decoded yields width 0.
			return 0;
		}
		forMetrics.setTextSize(size);
		// The width is truncated before 4 is added; a measured 37.6 gives 41.
		return (int) forMetrics.measureText(t) + 4;
	}

	@Override
	public int textGetFontHeight(int size) {
		forMetrics.setTextSize(size);
		// Uses the top-to-bottom extent of the font metrics, truncated to int.
		return  (int)(forMetrics.getFontMetrics().bottom -
						forMetrics.getFontMetrics().top);
	}
	
	// ********************************************************************** //
	// サイズ系
	// ********************************************************************** //
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private float scaleFont = 1.0f;

	@Override
	public void textSetScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		// scaleFont takes the smaller of the two scales; 1.5 and 1.2 give 1.2.
		scaleFont = this.scaleX > this.scaleY ? this.scaleY : this.scaleX;
	}
	
	// ********************************************************************** //
	// クリップ系
	// ********************************************************************** //
	@Override
	public void textSetClipRect(Object textObj, int left, int top, int right, int bottom) {}

	@Override
	public void textResetClipRect(Object textObj) {}
}
