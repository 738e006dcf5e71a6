package com.syvito.android_jni.mx;

/**
 * MXEviewのレイヤとして回転・半透明テキストを表示させ独自に参照時不随するデータを保持できるインターフェース
 */
public interface MatrixEngineTextLayer {

	/**
	 * テキストオブジェクト生成時
	 * 独自に持つテキストデータを生成し返す
	 * @return	独自に持つテキストデータ
	 */
	public Object textCreate();
	
	/**
	 * テキストオブジェクト破棄時
	 * textCreateで生成したテキストデータを破棄通知
	 * @param textObj 独自に持つテキストデータ
	 */
	public void textDelete(Object textObj);
	
	/**
	 * テキストオブジェクト座標設定時
	 * textObjに対し (x, y)でテキスト位置を指定
	 * @param textObj	独自に持つテキストデータ
	 * @param x			X座標（仮想座標系）
	 * @param y			Y座標（仮想座標系）
	 */ 
	public void textSetPos(Object textObj, int x, int y);
	
	/**
	 * クリッピング領域登録（未実装）
	 * @param textObj
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void textSetClipRect(Object textObj, int left, int top, int right, int bottom);

	/**
	 * クリッピング登録解除（未実装）
	 * @param textObj
	 */
	public void textResetClipRect(Object textObj);
	
	/**
	 * テキスト表示／非表示 設定
	 * 
	 * @param textObj
	 * @param visible
	 */
	public void textSetVisible(Object textObj, boolean visible);
	
	/**
	 * テキスト半透明率・不透明率 設定（未実装）
	 * @param textObj
	 * @param alpha
	 */
	public void textSetAlpha(Object textObj, float alpha);
	
	/**
	 * 仮想座標サイズに対しスケールを設定する
	 * @param scaleX
	 * @param scaleY
	 */
	public void textSetScale(float scaleX, float scaleY);
	
	/**
	 * テキスト表示プロパティ設定
	 * パラメータに変更があった時のみプロパティ更新を行う
	 * @param textObj
	 * @param text
	 * @param isUnicode
	 * @param w
	 * @param h
	 * @param color
	 * @param size
	 * @param align
	 */
	public void textSetProperty(Object textObj, byte[] text, boolean isUnicode, int w, int h, int color, int size, int align);
	
	/**
	 * text/surfaceの回転角度と回転タイプを指定（未実装）
	 * @param deg	degrees
	 * @param type	type
	 */
	public void textSetRotate(float deg, int type);
	
	// onEnter/onExit
	public void onEnterFrame();	// To call at the start of a frame
	/**
	 * Closes a frame. MatrixEngineTextLayerDefault queues every create, delete, position,
	 * visibility and property change and sends them only here. A frame that never reaches
	 * onExitFrame therefore shows none of its text changes.
	 */
	public void onExitFrame();	// To call at the end of a frame
	
	/**
	 * テキスト表示時の横幅を返す
	 * @param size	テキストサイズ
	 * @param isUnicode	Unicodeか否か
	 * @param text	テキスト
	 * @return	横幅
	 */
	public int textGetFontWidth(int size, boolean isUnicode, byte[] text);
	
	/**
	 * テキスト表示時の縦幅を返す
	 * @param size	テキストサイズ
	 * @return	縦幅
	 */
	public int textGetFontHeight(int size);
};
