/*
 * Holds the engine's start-up options as public mutable fields with defaults. It also defines the
 * int codes those fields take: RTTRM_* for renderTextTextureResetMode, TRM_* for
 * textureRestoreMode, TEXTMODE_* for textMode and SCALING_* for scalingMode. It has no behaviour
 * beyond the field defaults.
 */
package com.syvito.android_jni.mx;

import android.hardware.SensorManager;
import android.media.AudioManager;

public class MatrixEngineSetting {
	
	/** コンストラクタ */
	public MatrixEngineSetting() {}
	
	/** 初期起動コンテンツファイル名設定 */
	public String filename = null;
	
	/** コールバックオブジェクト */
	public MatrixEngineCallback callback = null;
	
	/** MatrixEngine内の互換性に関する設定 */
	public MatrixEngineCompatibility compt = new MatrixEngineCompatibility();
	
	/**
	 * サーフェス生成時の再試行設定
	 */
	public int createSurfaceRetryInfo = 2590;
	
	/**
	 * Render-To-Text のテクスチャリセットモード (RTTRM_*)
	 */
	public int renderTextTextureResetMode = RTTRM_DO_NOTHING;
	
	/**
	 * 何もしない
	 */
	public static final int RTTRM_DO_NOTHING = 0;
	
	/**
	 * 描画部分のみリセットする
	 */
	public static final int RTTRM_RESET_RENDERONLY = 1;
	
	/**
	 * すべてリセットする
	 */
	public static final int RTTRM_RESET_ALL = 2;
	
	/** 何もしない */
	public static final int TRM_DO_NOTHING = 0;
	/** コンテンツからリロード */
	public static final int TRM_CONTENTS_RELOAD = 1;
	/** メモリ上から復元 */
	public static final int TRM_FROM_MEMORY = 2;
	
	@Deprecated
	protected boolean prepareAsync;
	
	/** テキスト表示（String）時 コンテンツの Shift_JIS を UTF-8 に変換 */
	public boolean convertSJIStoUTF8;
	
	/** テクスチャのデプス */
	@Deprecated
	public int textureDepth = 16;
	
	/** テキスト表示モード */
	public static final int TEXTMODE_DEFAULT	= 0;
	public static final int TEXTMODE_ROTATABLE	= 1;
	/**
	 * Takes TEXTMODE_*.
	 */
	public int textMode = TEXTMODE_DEFAULT;
	
	/** Surfaceを半透明にするかどうか */
	public boolean translucent = false;
	
	/** コンテンツ実行時ファイルI/Oのテンポラリフォルダの設定 */
	public String tempPath = null;
	
	/** コンテンツ実行時ファイルI/Oの文書フォルダの設定 */
	public String appDocumentsPath = null;
	
	/**
	 * 自由に保存可能なユーザObject
	 */
	public Object jdaUuserObject;
	
	/**
	 * SensorManager 設定
	 */
	public SensorManager sensorManager = null;
	
	/**
	 * 同時検出可能なマルチタッチポインタ数指定
	 */
	public int maxMultiTouch = 1;
	
	/** OpenGLESテクスチャのリストアの方法指定 (TRM_*) */
	public int textureRestoreMode = TRM_CONTENTS_RELOAD;
	
	//--------------------------------------------
	// サイズ補正関連
	//--------------------------------------------
	/**
	 * サイズ補正モード指定 (SCALING_*)
	 */
	public int scalingMode = SCALING_OFF;
	
	/**
	 * Apart from SCALING_OFF, the public SCALING_* values are each a single distinct bit (1, 2, 4
	 * and 8); SCALING_RESIZE_VIEWPORT is bit 2.
	 */
	public static final int SCALING_RESIZE_VIEWPORT = (1 << 2);
	protected static final int SCALING_SPECIFIED_VP = 261;
	
	public static final int SCALING_OFF  = 0;
	public static final int SCALING_FIXED_ASPECT_RATIO             = 1;
	public static final int SCALING_FIT_TO_SCREEN               = 2;
	public static final int SCALING_V2_STAGE_SIZING  = 8;
	
	/**
	 * Protected size fields, unlike the public options above; all default to 0.
	 */
	protected int contentVWidth  = 0;
	protected int contentVHeight = 0;
	protected int contentHWidth  = 0;
	protected int contentHHeight = 0;
	
	/**
	 * 音声ストリームの種類。AudioManager.STREAM_*で指定する
	 */
	public int audioStreamType = AudioManager.STREAM_MUSIC;
	
}
