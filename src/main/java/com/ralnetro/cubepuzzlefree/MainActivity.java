package com.ralnetro.cubepuzzlefree;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.syvito.android_jni.mx.MatrixEngineCallback;
import com.syvito.android_jni.mx.MatrixEngineSetting;
import com.syvito.android_jni.mx.MatrixEngineView;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGListener;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//-------------------------------------------------------------------------
// Global Decralations
//-------------------------------------------------------------------------
/**
 * Main Activity
 *
 */
public class MainActivity
	extends FragmentActivity
	implements MatrixEngineCallback<MatrixEngineView>, CommonDialog.OnDialogListener, Animation.AnimationListener
{

	//-------------------------------------------------------------------------
	// Script Command IDs
	//-------------------------------------------------------------------------
	private static final int ExCommand_CheckFreeVer		= 83886113;	// Check this APK is Free Version
	/**
	 * These ids are the switch keys of the embedded* callbacks and must equal the ids the script
	 * content sends. A mismatched value drops that command into the default branch, which reports
	 * failure.
	 */
	private static final int ExCommand_GetAppName		= 83886105;	// Get App Name
	private static final int ExCommand_GetAppState		= 83886120;	// Get App State
	private static final int ExCommand_GetAppVerName	= 83886112;	// Get App Version Name
	private static final int ExCommand_GetDebugFlag		= 83886097;	// Get Debug Flag
	private static final int ExCommand_GetImageIndex	= 83886099;	// [CastImage] Get Image Index
	private static final int ExCommand_GetImagePath		= 83886100;	// [CastImage] Get Image Path
	private static final int ExCommand_GetImageReload	= 83886103;	// [CastImage] Get Image Reload Flag
	private static final int ExCommand_LaunchGallery	= 83886098;	// Launch Gallery
	private static final int ExCommand_LaunchPlayStore	= 83886119;	// Launch Google Play Store
	private static final int ExCommand_OutputCustomLog	= 83886104;	// Output Script Log
	private static final int ExCommand_SendGaEvent		= 83886114;	// [GA] Send Event
	private static final int ExCommand_SetCastImage		= 83886102;	// [CastImage] Set Cast Image
	private static final int ExCommand_SetCastInfo		= 83886101;	// [CastImage] Set Cast Information
	private static final int ExCommand_SetGaEvAction	= 83886116;	// [GA] Action Parameter
	private static final int ExCommand_SetGaEvCategory	= 83886115;	// [GA] Category Parameter
	private static final int ExCommand_SetGaEvLabel		= 83886117;	// [GA] Label Parameter
	private static final int ExCommand_SetGaEvValue		= 83886118;	// [GA] Value Parameter

	//-------------------------------------------------------------------------
	// Local Constants
	//-------------------------------------------------------------------------
	protected static final String MXE_TAG	= "MxEng-Script";	//!< TAG
	protected static final String CLASS_TAG	= MainActivity.class.getSimpleName();	//!< TAG

	/**
	 * Loaded from the APK assets: setupMxe prefixes it with "/assets/".
	 */
	private final String CONTENT_FILE_NAME	= "CubePuzzleForSP.mxra";
	private final String ADG_FRAME_NUM		= "12578";

	/**
	 * Reported to the script through ExCommand_GetAppState. The values are compared as plain ints,
	 * so renumbering changes what the script sees.
	 */
	private final int APP_STATE_IDLE		= 0;	//!< App State (Idle)
	private final int APP_STATE_RUNNING		= 1;	//!< App State (Running)
	private final int APP_STATE_PAUSED		= 2;	//!< App State (Pause)
	private final int APP_STATE_STOPPED		= 3;	//!< App State (Stop)

	private final int ANIM_TYPE_NO_ANIMATION	= 0;
	private final int ANIM_TYPE_ALPHA_FADEIN	= 1;
	private final int ANIM_TYPE_ALPHA_FADEOUT	= 2;
	/**
	 * Both durations are in milliseconds. Fade-in runs 500 ms. Fade-out waits ANIM_DELAY_TIME
	 * (1000 ms) and then runs 500 ms, so the engine is built about 2000 ms after the logo appears.
	 */
	private final int ANIM_DURATION_FADE		= 500;
	private final int ANIM_DELAY_TIME			= 1000;

	//-------------------------------------------------------------------------
	// Local Constants
	//-------------------------------------------------------------------------
	private final int LAUNCH_REQUEST_INVALID		= 0xffff;	// Activity Launch (Invalid)
	private final int LAUNCH_REQUEST_GALLERY		= 1;		// Activity Launch (Gallery)
	private final int LAUNCH_REQUEST_PLAY_STORE		= 2;		// Activity Launch (Google Play Store)
	/**
	 * These are "not set" markers. setBitmapToCastImage and ExCommand_GetImageIndex treat a real
	 * cast type of 99 or an index of 1000 as unset.
	 */
	private final int CASTTYPE_INVALID				= 99;		// Script Receive Data Invalid Value
	private final int INDEX_INVALID					= 1000;		// Script Receive Data Invalid Value

	//-------------------------------------------------------------------------
	// Local Constants
	//   (Different for each Project)
	//-------------------------------------------------------------------------
	private final int CUBE_BITMAP_W			= 128;	// Cube Bitmap Width
	private final int CUBE_BITMAP_H			= 128;	// Cube Bitmap Height
	private final int CUBE_TEXTURE_W		= 256;	// Cube Texture Width
	private final int CUBE_TEXTURE_H		= 256;	// Cube Texture Height

	/**
	 * Indexed by cast type (mCastInfo[0]), giving {width, height}. Type 1 gives 256x256 and type 2
	 * gives 128x128. Type 0 yields 0x0. Any other type, including CASTTYPE_INVALID, throws in
	 * setCastImage, and its catch ends the app.
	 */
	private final int imageSize[][] =
	{
		{0, 0},										// Index-0 : Reserved
		{CUBE_TEXTURE_W, CUBE_TEXTURE_H},			// Cast Type 1 : 2D 256x256 (Power of 2)
		{CUBE_BITMAP_W, CUBE_BITMAP_H},				// Cast Type 2 : 2D 128x128 (Power of 2)
	};

	//-------------------------------------------------------------------------
	// Local Decralations
	//-------------------------------------------------------------------------
	private MatrixEngineView mMxe = null;		// MxEngine

	private ADG				adg					= null;						// ADG-Mobile

	private boolean			mIsDebug			= false;					// Debug State Save Var

	/**
	 * Saved in the instance state, so the log file is cleared only on a fresh start, not when the
	 * activity is recreated.
	 */
	private boolean			mInit				= false;					// Flag For One-Time Initialization

	/**
	 * Follows window focus. Losing focus to a dialog or system overlay counts as not visible,
	 * which stops ExCommand_GetAppState from advancing mBeforeAppState.
	 */
	private boolean			mIsVisible			= true;						// "Is Activity Visible?" Flag
	/**
	 * The state before the most recent lifecycle transition. The script reads this value rather
	 * than mAppState.
	 */
	private int				mBeforeAppState		= APP_STATE_IDLE;			// "Before App State" Save Var
	private int				mAppState			= APP_STATE_IDLE;			// "App State" Save Var
	private FrameLayout		mMainLayout			= null; 					// Base Layout
	private RelativeLayout	mAdgLayout			= null;						// ADG Layout
	private ImageView		mLogoImage			= null;						// Logo Image
	private int				mAnimPhase			= ANIM_TYPE_NO_ANIMATION;	// Current Animation Phase
	private AlphaAnimation	mAlphaAnim			= null;						// Alpha Animation

	// [Start] Script Communication
	private String	mGaEvCategory		= null;						// [GA] Category Parameter
	private String	mGaEvAction			= null;						// [GA] Action Parameter
	private String	mGaEvLabel			= null;						// [GA] Label Parameter
	private int		mGaEvValue			= 0;						// [GA] Value Parameter

	private boolean	mIsImageReload		= false;					// [CastImage] Cast Image Reload Flag
	private int		mImageIndex			= INDEX_INVALID;			// [CastImage] Cast Image Index
	/**
	 * [0] is the cast type and [1] is the cast index. ExCommand_SetCastInfo replaces the whole
	 * array, and both slots are read later, so the script must send at least two values.
	 */
	private int[]	mCastInfo			= {CASTTYPE_INVALID,		// [CastImage] Cast Image Type
										   INDEX_INVALID};			// [CastImage] Cast Image Index
	/**
	 * False while a gallery or store activity launched by launchApplication is in front. It keeps
	 * onResume from resuming the engine until onActivityResult runs.
	 */
	private boolean	mIsActivityRet		= true;						// [CastImage] Launch Activity Return Flag
	/**
	 * Set from the gallery result and handed to the script once through ExCommand_GetImagePath,
	 * which clears it again.
	 */
	private String	mImagePath			= null;						// [CastImage] Cast Image File Full Path
	// [End ] Script Communication

	//-------------------------------------------------------------------------
	// Local Method
	//-------------------------------------------------------------------------
	/**
	 * Called when the activity is first created.
	 */
	@Override protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );													//// Super Method Call

		mIsDebug	= Common.isDebuggable();													// Debug State Set

		//-------------------------------------------------------------------------
		// Not Yet Created
		//-------------------------------------------------------------------------
		if ( mMxe == null )
		{
			// A non-null bundle means the activity is being recreated. Restoring mInit keeps the
			// one-time step below from repeating.
			if ( savedInstanceState != null )
			{	//--------------------------------------------------------
				// Restore State Initialize Flag
				//--------------------------------------------------------
				mInit		= savedInstanceState.getBoolean ( "isInit", false );
			}

			if ( !mInit )
			{	//--------------------------------------------------------
				// One-Time Initialization
				//--------------------------------------------------------
				Clog.clearLogFile ();															// Clear Log File
				mInit		= true;
			}

			Clog.d	( CLASS_TAG, "------- " +													//// Debug Log Class Info Output
							getString(R.string.app_name) + " " +
							CLASS_TAG + " Start -------" + ">" );

			// Must come before setContentView; requesting a window feature after content is set
			// throws.
			requestWindowFeature ( Window.FEATURE_NO_TITLE );									// Title Setting
        
			// Full Screen Setting
			getWindow ().clearFlags ( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
			getWindow ().addFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN );

			// This layout only holds the logo. setupMxe later replaces it with the engine view.
			mMainLayout	= (FrameLayout)getLayoutInflater ().inflate ( R.layout.main, null );
			setContentView ( mMainLayout );
			mLogoImage								= (ImageView)findViewById ( R.id.MatrixEngine_logo );
			// Starts the fade-in, fade-out, setupMxe chain that continues in onAnimationEnd.
			startAnimation ( ANIM_TYPE_ALPHA_FADEIN );
		}
		//-------------------------------------------------------------------------
		// Already Created: Debug Log Out
		//-------------------------------------------------------------------------
		else
		{
			Clog.d	( CLASS_TAG, "Already created!!!" );							// Debug Log Method Info Output
		}

		// Runs on every onCreate, including recreation.
		Common.checkSDcardStatus ( false );													// Sdcard Check
	}	// onCreate

	/**
	 * Called when the activity is being started
	 */
	@Override public void onStart()
	{
	    super.onStart();
		Clog.d	( CLASS_TAG, "EasyTracker Start " + "--->" );					// Debug Log Class Info Output

        // Google Analytics
        EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * Called just before the activity is stopped by the OS
	 */
	@Override public void onStop()
	{
	    super.onStop();
		Clog.d	( CLASS_TAG, "<" + "--- EasyTracker Stop" );					// Debug Log Class Info Output

        // Google Analytics
        EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Pause the OpenGL rendering
	 */
	@Override protected void onPause ()
	{
		Clog.d	( CLASS_TAG, "Call" );													// Debug Log Method Info Output
		super.onPause ();
		// Keeps the previous state so the script can see what the app came from.
		mBeforeAppState	= mAppState;
		mAppState		= APP_STATE_PAUSED;

		if ( mMxe != null )
		{	//------------------------------------------------------------------------
			// Pause OpenGLES
			//------------------------------------------------------------------------
			mMxe.onPause ();
		}
	}

	/**
	 * Resume the OpenGL rendering
	 */
	@Override protected void onResume ()
	{
		Clog.d	( CLASS_TAG, "Call" );													// Debug Log Method Info Output
		super.onResume ();
		mBeforeAppState	= mAppState;
		mAppState		= APP_STATE_RUNNING;

		// When returning from an activity started by launchApplication, onActivityResult runs
		// before this method. It has already resumed the engine and set the flag, so this branch
		// covers ordinary resumes.
		if ( mIsActivityRet )
		{	//----------------------------------------------------------------------
			// Activity Return
			//----------------------------------------------------------------------
			if ( mMxe != null )
			{	//------------------------------------------------------------------
				// Resume OpenGLES
				//------------------------------------------------------------------
				mMxe.onResume ();
			}
		}
	}

	/**
	 * Called when the activity is destroyed
	 */
	@Override protected void onDestroy ()
	{
		Clog.d	( CLASS_TAG, "Call" );													// Debug Log Method Info Output
		super.onDestroy ();
		mBeforeAppState	= mAppState;
		mAppState		= APP_STATE_STOPPED;
		// The logo animation is dropped before the views it belongs to are released.
		cancelAnimation ();
		relViewResource ();
	}

	/**
	 * Invoked on activity checkpoints or rotations
	 */
	@Override public void onSaveInstanceState ( Bundle outState )
	{
		super.onSaveInstanceState ( outState );
		Clog.d	( CLASS_TAG, "Call" );													// Debug Log Method Info Output
		// Save UI state changes to the savedInstanceState. 
		// This bundle will be passed to onCreate if the process is
		// killed and restarted. 
		outState.putBoolean ( "isInit", mInit );
	}

	/**
	 * Invoked also upon activity checkpoints or rotations
	 */
	@Override public void onRestoreInstanceState ( Bundle savedInstanceState )
	{
		// Activity HAS BEEN started, GUI has been constructed, so this is allowed:
		super.onRestoreInstanceState ( savedInstanceState );
		Clog.d	( CLASS_TAG, "Call" );													// Debug Log Method Info Output
	}

	/**
	 * Tells us whether the window/activity is actually visible
	 */
	@Override public void onWindowFocusChanged ( boolean hasFocus )
	{
		super.onWindowFocusChanged ( hasFocus );
		// This is focus, not lifecycle: a window can be resumed and still report false here.
		mIsVisible	= hasFocus;
		Clog.d	( CLASS_TAG, "Visible = " + mIsVisible );									// Debug Log Method Info Output
	}

	/**
	 * Show Activity a Result
	 */
	@Override protected void onActivityResult ( int requestCode, int resultCode, Intent data )
	{
		Clog.d	( CLASS_TAG, "resultCode = " +
									(resultCode == Activity.RESULT_OK ? "OK" : "NG") );		// Debug Log Method Info Output
		super.onActivityResult ( requestCode, resultCode, data );

		// The engine was left paused by onResume while the external activity was up, so it is
		// resumed here for every result, including cancelled ones.
		mIsActivityRet	= true;
		if ( mMxe != null )
		{	//------------------------------------------------------------------
			// Resume OpenGLES
			//------------------------------------------------------------------
			mMxe.onResume ();
		}

		switch ( requestCode )
		{	//--------------------------------------------------------------------------
			// Activity Request Code Filter
			//--------------------------------------------------------------------------
			case LAUNCH_REQUEST_GALLERY:													// LAUNCH_REQUEST_GALLERY
				Clog.d	( CLASS_TAG, "requestCode = LAUNCH_REQUEST_GALLERY" );				// Debug Log Method Info Output
				// A cancelled pick or a missing intent shows the cancel notice. mImagePath stays null
				// because launchApplication cleared it before launching.
				if ( ( resultCode == Activity.RESULT_OK ) && ( data != null ) )
				{	//----------------------------------------------------------------------
					// Activity Result Check
					//----------------------------------------------------------------------
					Uri uri		= data.getData ();											// Uri Get
					// getPath can return null. If the query throws, it ends the app.
					mImagePath	= getPath ( uri );											// Image File Full Path Set
				}
				else
				{
					commonDialogDisp ( CommonDialog.DAIALOG_TYPE_CANCEL, null );											// Notice Dialog Display
				}
				break;

			case LAUNCH_REQUEST_PLAY_STORE:													// LAUNCH_REQUEST_PLAY_STORE
				Clog.d	( CLASS_TAG, "requestCode = LAUNCH_REQUEST_PLAY_STORE" );			// Debug Log Method Info Output
				break;

			case LAUNCH_REQUEST_INVALID:													// LAUNCH_REQUEST_INVALID
				Clog.e	( CLASS_TAG, "requestCode = LAUNCH_REQUEST_INVALID" );				// Debug Log Method Info Output
				break;

			default:
				Clog.e	( CLASS_TAG, "requestCode = Unknown request code" );				// Debug Log Method Info Output
				break;
		}
	}

	/**
	 * Application Finish Overriding
	 */
	@Override public void finish ()
	{
		Clog.d	( CLASS_TAG, "Call" );													// Debug Log Method Info Output
		// Back and finish() only open the exit confirmation dialog. The activity actually closes in
		// exitApp, which calls super.finish().
		commonDialogDisp ( CommonDialog.DAIALOG_TYPE_EXIT, null );													// Confirm Exit Dialog Display
	}

	/**
	 * Animation Start
	 */
	@Override public void onAnimationStart ( Animation animation )
	{
		Clog.d	( CLASS_TAG, "Call" );												// Debug Log Method Info Output
	}

	/**
	 * Animation Repeat?
	 */
	@Override public void onAnimationRepeat ( Animation animation )
	{
		Clog.d	( CLASS_TAG, "Call" );												// Debug Log Method Info Output
	}

	/**
	 * Animation End
	 */
	@Override public void onAnimationEnd ( Animation animation )
	{
		Clog.d	( CLASS_TAG, "Call" );												// Debug Log Method Info Output
		// Does nothing once cancelAnimation has dropped the animation.
		if ( mAlphaAnim != null )
		{
			switch ( mAnimPhase )
			{
			case ANIM_TYPE_NO_ANIMATION:
				Clog.d	( CLASS_TAG, "Type = ANIM_TYPE_NO_ANIMATION" );				// Debug Log Method Info Output
				break;

			case ANIM_TYPE_ALPHA_FADEIN:
				Clog.d	( CLASS_TAG, "Type = ANIM_TYPE_ALPHA_FADEIN" );				// Debug Log Method Info Output
				// Fade-in end chains straight into the delayed fade-out.
				startAnimation ( ANIM_TYPE_ALPHA_FADEOUT );
				break;

			case ANIM_TYPE_ALPHA_FADEOUT:
				Clog.d	( CLASS_TAG, "Type = ANIM_TYPE_ALPHA_FADEOUT" );			// Debug Log Method Info Output
				// The phase is reset before building the engine, so any later end callback only
				// logs.
				mAnimPhase	= ANIM_TYPE_NO_ANIMATION;
				setupMxe ();
				break;

			default:
				Clog.e	( CLASS_TAG, "Type = Unknown type" );						// Debug Log Method Info Output
				mAnimPhase	= ANIM_TYPE_NO_ANIMATION;
				break;
			}
		}
	}


	// [Start] Main Application maintenance
	/**
	 * Start Animation
	 * @param animType Animation Type
	 */
	private void startAnimation ( int animType )
	{
		Clog.d	( CLASS_TAG, "Call" );											// Debug Log Method Info Output
		// Only one logo animation exists at a time; the previous one is cancelled and released
		// first.
		cancelAnimation ();

		switch ( animType )
		{
			case ANIM_TYPE_NO_ANIMATION:
				Clog.d	( CLASS_TAG, "Type = ANIM_TYPE_NO_ANIMATION" );			// Debug Log Method Info Output
				break;

			case ANIM_TYPE_ALPHA_FADEIN:
				Clog.d	( CLASS_TAG, "Type = ANIM_TYPE_ALPHA_FADEIN" );			// Debug Log Method Info Output
				mAnimPhase	= ANIM_TYPE_ALPHA_FADEIN;
				mAlphaAnim	= new AlphaAnimation ( 0.0f, 1.0f );
				mAlphaAnim.setDuration ( ANIM_DURATION_FADE );
				// Needs mLogoImage, which onCreate assigns before the first call.
				mLogoImage.startAnimation ( mAlphaAnim );
				break;

			case ANIM_TYPE_ALPHA_FADEOUT:
				Clog.d	( CLASS_TAG, "Type = ANIM_TYPE_ALPHA_FADEOUT" );		// Debug Log Method Info Output
				mAnimPhase	= ANIM_TYPE_ALPHA_FADEOUT;
				mAlphaAnim	= new AlphaAnimation ( 1.0f, 0.0f );
				// Holds the logo fully opaque for 1000 ms before it starts to fade.
				mAlphaAnim.setStartOffset ( ANIM_DELAY_TIME );
				mAlphaAnim.setDuration ( ANIM_DURATION_FADE );
				mLogoImage.startAnimation ( mAlphaAnim );
				break;

			default:
				Clog.e	( CLASS_TAG, "Type = Unknown type" );					// Debug Log Method Info Output
				mAnimPhase	= ANIM_TYPE_NO_ANIMATION;
				break;
		}

		// For ANIM_TYPE_NO_ANIMATION or an unknown type, mAlphaAnim is null after cancelAnimation,
		// so the listener is attached only when an animation was created.
		if ( mAnimPhase != ANIM_TYPE_NO_ANIMATION )
		{
			mAlphaAnim.setAnimationListener ( this );
		}
	}


	/**
	 * Cancel Animation
	 */
	private void cancelAnimation ()
	{
		if ( mAlphaAnim != null )
		{
			Clog.d	( CLASS_TAG, "Call" );										// Debug Log Method Info Output
			mAlphaAnim.cancel ();
			mAlphaAnim.reset ();
			mAlphaAnim	= null;
		}
	}

	
	/**
	 * Setup MxEngine
	 */
	private void setupMxe()
	{
	    // MatrixEngine
	    if ( mMainLayout != null )
        {
			//------------------------------------------------------------------------
			// [Start] MxEngine
			//------------------------------------------------------------------------
            // clear old view resource
            relViewResource ();

			// This block runs at most once per activity instance. relViewResource has just set
			// mMainLayout to null, so any later call skips it.
			MatrixEngineSetting settings = new MatrixEngineSetting ();			// MxEngineSetting
			settings.filename							= "/assets/" + CONTENT_FILE_NAME;
			settings.callback							= this;
			settings.scalingMode						= MatrixEngineSetting.SCALING_FIT_TO_SCREEN;
			settings.maxMultiTouch						= 2;
			settings.textMode							= MatrixEngineSetting.TEXTMODE_ROTATABLE;
			settings.textureRestoreMode					= MatrixEngineSetting.TRM_FROM_MEMORY;

			mMxe = new MatrixEngineView ( this, settings );								// MxEngineView Creation
			mMxe.setDebug ( mIsDebug );
			// Replaces the logo layout as the window content.
			setContentView( mMxe );

			//------------------------------------------------------------------------
			// Add ADG
			//------------------------------------------------------------------------
			adg	= new ADG ( this );
			adg.setLocationId ( ADG_FRAME_NUM );
			adg.setAdFrameSize ( ADG.AdFrameSize.SP );
			adg.setAdBackGroundColor ( Color.BLACK );
			adg.setAdListener ( new AdListener () );

			mAdgLayout	= new RelativeLayout ( this );
			// Pins the ad to the bottom centre of its container.
			mAdgLayout.setGravity ( Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM );
			mAdgLayout.addView ( adg );

			// The container fills the whole engine view, so the gravity above positions the ad
			// relative to the full screen area.
			RelativeLayout.LayoutParams adgLayoutPrm	= new RelativeLayout.LayoutParams ( 
																			RelativeLayout.LayoutParams.MATCH_PARENT,
																			RelativeLayout.LayoutParams.MATCH_PARENT );

			mMxe.addView ( mAdgLayout, adgLayoutPrm );
			//------------------------------------------------------------------------
			// [End] MxEngine
			//------------------------------------------------------------------------
		}
	}

	/**
	 * Detaches child views and drops references to the logo layout, the ad container and the
	 * engine. Each field is set to null, so calling this again does nothing.
	 */
	private void relViewResource ()
	{
		if ( mMainLayout != null )
		{
			//------------------------------------------------------------------------
			// [Start] Resource Set General Object
			//------------------------------------------------------------------------
			mMainLayout.removeAllViews ();
			mMainLayout	= null;
			//------------------------------------------------------------------------
			// [End] Resource Set General Object
			//------------------------------------------------------------------------
		}

		if ( mAdgLayout != null )
		{
			mAdgLayout.setVisibility ( 2 );
			mAdgLayout	= null;
		}

		if ( mMxe != null )
		{	//-------------------------------------------------------------
			// MxEngine Exist
			//-------------------------------------------------------------
			mMxe.removeAllViews ();
			mMxe	= null;
		}
	}
	
	/**
	 * Application End
	 */
	private void exitApp ()
	{
		Clog.d	( CLASS_TAG, "<------- " +													// Debug Log Method Info Output
								getString(R.string.app_name) + " " +
								CLASS_TAG + " Finish -------" );
		// Calls the superclass directly to close without going through the overridden finish(),
		// which would open the exit dialog again.
		super.finish ();
	}

	//-------------------------------------------------------------------------
	// MatrixEngine CallBacks
	//-------------------------------------------------------------------------
	@Override public void contentsFinished ( MatrixEngineView mxe, int err )
	{
		//--------------------------------------------------------------------------
		// MxEngine Contents End
		//--------------------------------------------------------------------------
		Clog.e	( CLASS_TAG, "err = " + err );											// Debug Log Method Info Output
		// After ending, exit app
		exitApp ();
	}

	/**
	 * This callback and the other stub callbacks below report nothing for any command: 0 or false,
	 * with output arrays left untouched.
	 */
	@Override public int embeddedGetByteString ( MatrixEngineView mxe, int command, byte[] value )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: embededGetByteString
		//--------------------------------------------------------------------------
		return 0;
	}

	@Override public boolean embeddedGetFloat ( MatrixEngineView mxe, int command, float[] value )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: embededGetFloat
		//--------------------------------------------------------------------------
		return false;
	}

	@Override public int embeddedSetFloatArray ( MatrixEngineView mxe, int command, float[] value )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: embededSetFloatArray
		//--------------------------------------------------------------------------
		return 0;
	}

	@Override public int embeddedGetFloatArray ( MatrixEngineView mxe, int command, float[] value )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: embededGetFloatArray
		//--------------------------------------------------------------------------
		return 0;
	}

	@Override public int embeddedGetIntArray ( MatrixEngineView mxe, int command, int[] value )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: embededGetIntArray
		//--------------------------------------------------------------------------
		return 0;
	}

	/**
	 * Returns true when the command is handled. Output, when there is any, goes into value[0].
	 */
	@Override public boolean embeddedGetState ( MatrixEngineView mxe, int command, int[] value )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: embededGetState
		//--------------------------------------------------------------------------
		boolean ret	= false;

		switch ( command )
		{	//--------------------------------------------------------------------------
			// Command Filter
			//--------------------------------------------------------------------------
			case ExCommand_GetAppState:														// for Get App State
				// Hands out the previous state and, only while the window has focus, moves it up
				// to the current one. Example: after a resume, mBeforeAppState is 2 (paused) and
				// mAppState is 1. The first poll returns 2, and later polls return 1 once focused.
				value[0]	= mBeforeAppState;
				if ( mIsVisible )
				{	//----------------------------------------------------------------------
					// Activity is Visible
					//----------------------------------------------------------------------
					mBeforeAppState	= mAppState;
				}
				ret			= true;
				break;

			case ExCommand_GetDebugFlag:													// for Get Debug Flag
				// The debug flag travels as the return value; value is not written.
				ret	= mIsDebug;
				Clog.d	( CLASS_TAG, "GetDebugFlag = " + ret );								// Debug Log Method Info Output
				break;

			case ExCommand_CheckFreeVer:													// for Check this APK is Free Version
				ret	= Common.checkFreeVer ( getApplicationContext () );					// Check this APK is Free Version
				break;

			case ExCommand_GetImageIndex:
				// The index is given out once, only after the external activity has returned, and
				// is then reset to INDEX_INVALID.
				if ( mIsActivityRet && ( mImageIndex != INDEX_INVALID ) )
				{	//----------------------------------------------------------------------
					// Activity Return
					//----------------------------------------------------------------------
					value[0]		= mImageIndex;
					mImageIndex		= INDEX_INVALID;
					ret				= true;
				}
				break;

			case ExCommand_GetImageReload:
				// Reload is reported only when no picked image path is waiting, so a new image is
				// fetched first. Reading the flag clears it. While a path is pending, the flag is
				// kept and false is returned.
				if ( mImagePath == null )
				{	//----------------------------------------------------------------------
					// Image Reload
					//----------------------------------------------------------------------
					ret				= mIsImageReload;
					mIsImageReload	= false;
					break;
				}
				ret		= false;
				break;

			default:
				ret		= false;																	// Return (Error)
				break;
		}

		return( ret );																				// Return

	}	// embeddedGetState

	@Override public boolean embeddedSetFloat ( MatrixEngineView mxe, int command, float value )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: embededSetFloat
		//--------------------------------------------------------------------------
		return false;
	}

	@Override public int embeddedSetIntArray ( MatrixEngineView mxe, int command, int[] value )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: embededSetIntArray
		//--------------------------------------------------------------------------
		int	ret		= 0;

		switch ( command )
		{	//--------------------------------------------------------------------------
			// Command Filter
			//--------------------------------------------------------------------------
			case ExCommand_SetCastInfo:														// for Set Cast Information
				// Cloned so later changes to the engine's array do not alter the stored cast info.
				mCastInfo	= value.clone ();
				ret			= 1;
				break;

			default:
				break;
		}

		return( ret );																				// Return
	}	// embeddedSetIntArray

	@Override public boolean embeddedSetState ( MatrixEngineView mxe, int command, int value )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: embededSetState
		//--------------------------------------------------------------------------
		boolean ret	= false;

		switch ( command )
		{	//--------------------------------------------------------------------------
			// Command Filter
			//--------------------------------------------------------------------------
			case ExCommand_SendGaEvent:														// for Google Analytics
				ret		= sendGoogleAnalyticsEvent ();
				break;

			case ExCommand_LaunchGallery:													// Launch Gallery
			case ExCommand_LaunchPlayStore:													// Launch Google Play Store（other app.）
				// For the gallery, value becomes the image index later returned through
				// ExCommand_GetImageIndex. The store launch ignores it.
				ret		= launchApplication ( command, value );
				break;

			case ExCommand_SetGaEvValue:													// [GA] Value Parameter
				// Kept until the next send, which resets it to 0.
				mGaEvValue		= value;
				ret				= true;
				break;

			default:
				ret				= false;
				break;
		}

		return( ret );																				// Return
	}	// embeddedSetState

	@Override public boolean embeddedSetString ( MatrixEngineView mxe, int command, byte[] byteStr )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: embededSetString
		//--------------------------------------------------------------------------
		boolean ret		= false;																	// Return Value
		// Decoded with the platform default charset, which is UTF-8 on Android.
		String str		= new String ( byteStr );

		// An empty string is rejected for every command, so no GA field can be set to "" and an
		// empty log line is not written.
		if ( str.isEmpty () )
		{
			return( ret );
		}

		switch ( command )
		{	//--------------------------------------------------------------------------
			// Command Filter
			//--------------------------------------------------------------------------
			case ExCommand_SetCastImage:
				ret		= setCastImage ( str );												// Set Cast Image
				break;

			case ExCommand_OutputCustomLog:
				Clog.d	( MXE_TAG, str );													// Debug Log Method Info Output
				ret			= true;
				break;

			case ExCommand_SetGaEvCategory:													// [GA] Category Parameter
				mGaEvCategory	= str;
				ret				= true;
				break;

			case ExCommand_SetGaEvAction:													// [GA] Action Parameter
				mGaEvAction		= str;
				ret				= true;
				break;

			case ExCommand_SetGaEvLabel:													// [GA] Label Parameter
				mGaEvLabel		= str;
				ret				= true;
				break;

			default:
				break;
		}

		return( ret );																				// Return
	}

	@Override public boolean embeddedGetString ( MatrixEngineView mxe, int command, byte[][] byteStr )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: embededGetString
		//--------------------------------------------------------------------------
		boolean ret	= false;

		switch ( command )
		{	//--------------------------------------------------------------------------
			// Command Filter
			//--------------------------------------------------------------------------
			// for Get String
			case ExCommand_GetAppName:
				// The script receives the name followed by one space.
				String appName	= getString ( R.string.app_name ) + " ";
				byteStr[0]		= appName.getBytes ();
				ret				= true;
				break;

			case ExCommand_GetAppVerName:
				PackageManager pm	= getPackageManager ();
				String verName;
				try
				{
				    verName			= pm.getPackageInfo ( getPackageName (), PackageManager.GET_ACTIVITIES ).versionName;
				    // getBytes uses the platform default charset, matching the decoding in
				    // embeddedSetString.
				    byteStr[0]		= verName.getBytes ();
				    ret				= true;
			    }
			    catch (PackageManager.NameNotFoundException e)
			    {	//------------------------------------------------------------------------
			    	// Exception NameNotFoundException Error
			    	//------------------------------------------------------------------------
			    	Clog.e	( CLASS_TAG, "error = " + e.getMessage () );			// Debug Log Class Info Output 
			    	e.printStackTrace ();
			    }
				break;

			case ExCommand_GetImagePath:
				if ( mImagePath != null )
				{	//----------------------------------------------------------------------
					// Has Image File Path
					//----------------------------------------------------------------------
					byteStr[0]	= mImagePath.getBytes ();
					// Cleared after one read, so the next ExCommand_GetImageReload can report the
					// reload flag again.
					mImagePath	= null;
					ret			= true;
					break;
				}
				break;

			default:
				break;
		}

		return ( ret );																				// Return
	}

	@Override public int embeddedGetStringArray ( MatrixEngineView mxe, int command, byte[][] byteStr )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: embededGetStringArray
		//--------------------------------------------------------------------------
		 return 0;
	}

	@Override public int embeddedSetStringArray ( MatrixEngineView mxe, int command, byte[][] byteStr )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: embededSetStringArray
		//--------------------------------------------------------------------------
		return( 0 );
	}

	@Override public void onEnterDrawFrame ( MatrixEngineView mxe, GL10 gl )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: onEnterDrawFrame
		//--------------------------------------------------------------------------
	}

	@Override public void onExitDrawFrame ( MatrixEngineView mxe, GL10 gl )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: onExitDrawFrame
		//--------------------------------------------------------------------------
	}

	@Override public void onSurfaceChanged ( MatrixEngineView mxe, GL10 gl, int width, int height )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: onSurfaceChanged
		//--------------------------------------------------------------------------
		Clog.d	( CLASS_TAG, "Image Reload = true" );										// Debug Log Method Info Output
		// Any surface change marks cast images for reload. The script learns of it through
		// ExCommand_GetImageReload.
		mIsImageReload	= true;
	}

	@Override public void onSurfaceCreated ( MatrixEngineView mxe, GL10 gl, EGLConfig config )
	{
		//--------------------------------------------------------------------------
		// MxEngine CallBack: onSurfaceCreated
		//--------------------------------------------------------------------------
	}
	// [End] Main Application maintenance

	// [Start] Main Application Own
	//-------------------------------------------------------------------------
	// ADG Listener
	//-------------------------------------------------------------------------
	class AdListener extends ADGListener
	{
		@Override public void onReceiveAd()
		{
			Clog.d	( CLASS_TAG, "Call" );													// Debug Log Method Info Output
		}

		@Override public void onFailedToReceiveAd()
		{
			Clog.d	( CLASS_TAG, "Call" );													// Debug Log Method Info Output
		}

		@Override public void onInternalBrowserOpen()
		{
			Clog.d	( CLASS_TAG, "Call" );													// Debug Log Method Info Output
		}

		@Override public void onInternalBrowserClose()
		{
			Clog.d	( CLASS_TAG, "Call" );													// Debug Log Method Info Output
		}

		@Override public void onVideoPlayerStart()
		{
			Clog.d	( CLASS_TAG, "Call" );													// Debug Log Method Info Output
		}

		@Override public void onVideoPlayerEnd()
		{
			Clog.d	( CLASS_TAG, "Call" );													// Debug Log Method Info Output
		}
	}

	//-------------------------------------------------------------------------
	// MatrixEngine Script Communication
	//-------------------------------------------------------------------------
	/**
	 * Google Analytics Tracker
	 * @return true On Success, false On Error
	 */
	private boolean sendGoogleAnalyticsEvent ()	
	{	//----------------------------------------------------------------------
		// Send an event
		//----------------------------------------------------------------------
		boolean ret		= false;

		// Category and action are required. Label may be null, and value defaults to 0.
		if ( (mGaEvCategory != null) && (mGaEvAction != null) )
		{	//------------------------------------------------------------------
			// Required Parameters are Valid
			//------------------------------------------------------------------
			Clog.d	( CLASS_TAG, "---------------------------------" );					// Debug Log Method Info Output
			Clog.d	( CLASS_TAG, "  Category = " + mGaEvCategory );						// Debug Log Method Info Output
			Clog.d	( CLASS_TAG, "  Action   = " + mGaEvAction );						// Debug Log Method Info Output
			Clog.d	( CLASS_TAG, "  Label    = " + mGaEvLabel );							// Debug Log Method Info Output
			Clog.d	( CLASS_TAG, "  Value    = " + mGaEvValue );							// Debug Log Method Info Output
			Clog.d	( CLASS_TAG, "---------------------------------" );					// Debug Log Method Info Output

	        // Google Analytics
			EasyTracker easyTracker = EasyTracker.getInstance ( this );
			// The int value is widened to long as the event API expects.
			easyTracker.send ( MapBuilder.createEvent( 
										mGaEvCategory,											// Event category (required)
										mGaEvAction,											// Event action (required)
										mGaEvLabel,												// Event label
										(long)mGaEvValue										// Event value
										).build () );

			// All parameters are reset after a send, so each event must be set up again. A send
			// without category or action returns false and keeps whatever was set.
			mGaEvCategory	= null;
			mGaEvAction		= null;
			mGaEvLabel		= null;		
			mGaEvValue		= 0;
			ret				= true;
		}

		return ( ret );																				// Return
	}

	//-------------------------------------------------------------------------
	// Activity Launch
	//-------------------------------------------------------------------------
	/**
	 * Launch Application
	 *
	 * @param lauchAppID		Acrivity Launch Application ID
	 * @param value				Application Launch Parameter
	 * @return true On Success, false On Error
	 */
	private boolean launchApplication ( int lauchAppID, int value )
	{	//----------------------------------------------------------------------
		// Launch Application
		//----------------------------------------------------------------------
		boolean ret			= false;
		Intent intent		= new Intent ();
		int requestCode		= LAUNCH_REQUEST_INVALID;

		switch ( lauchAppID )
		{	//------------------------------------------------------------------
			// Application ID Filter
			//------------------------------------------------------------------
			case ExCommand_LaunchGallery:														// for Launch Gallery
				intent		= new Intent ();
				intent.setAction ( Intent.ACTION_PICK );
				// Asks the picker for an item from the image collection. The result URI is
				// resolved in getPath.
				intent.setType ( "vnd.android.cursor.dir/image" );
				requestCode	= LAUNCH_REQUEST_GALLERY;
				// Drops any earlier path so a stale image is not handed to the script. The index
				// is kept for after the return.
				mImagePath	= null;																// Clear File Path First
				mImageIndex	= value;															// Set Image Index
				break;

			case ExCommand_LaunchPlayStore:														// Launch Google Play Store（other app.）
				intent.setAction ( Intent.ACTION_VIEW );
				// Needs an app that handles market: URIs. Without one, startActivityForResult
				// throws, the catch below returns false, and mIsActivityRet stays true.
				intent.setData ( Uri.parse ( "market://details?id=com.ralnetro.cubepuzzle" ) );
				requestCode	= LAUNCH_REQUEST_PLAY_STORE;
				break;

			default:																			// Illegal Application ID
				return ( ret );
		}

		Clog.d	( CLASS_TAG, "Start Activity" );												// Debug Log Method Info Output

		try																						//// Try
		{
			startActivityForResult ( intent, requestCode );
		}
		catch ( Exception e )
		{	//------------------------------------------------------------------------
			// Exception Error
			//------------------------------------------------------------------------
			Clog.e	( CLASS_TAG, "error = " + e.getMessage () );							// Debug Log Class Info Output 
			e.printStackTrace ();
			return ( ret );
		}

		// Set only after a successful launch, so a failed launch never holds back the engine
		// resume in onResume.
		mIsActivityRet	= false;																// Activity Launched
		ret				= true;
		return ( ret );																			// Return
	}

	/**
	 * To get image file path
	 * 
	 * @param uri Uri of select Image
	 * 
	 * @return Image file path
	 */
	private String getPath( Uri uri )
	{
		String path = null;

		try
		{	//------------------------------------------------------------------
			// Try getting file path
			//------------------------------------------------------------------
			String[] proj  = { MediaStore.Images.Media.DATA };
			
			ContentResolver cr = getContentResolver ();
			// Reads the MediaStore DATA column, which holds a file path. A null cursor or a
			// missing column ends in the catch.
			Cursor cursor = cr.query ( uri, proj, null, null, null );
			
			int columnIndex = cursor.getColumnIndexOrThrow ( proj[0] );
			
			// An empty result leaves path null, which the caller stores as "no image".
			if ( cursor.getCount () != 0 )
			{	//--------------------------------------------------------------
				// Found image file path
				//--------------------------------------------------------------
				cursor.moveToFirst ();
				path = cursor.getString ( columnIndex );
			}
			cursor.close ();
		}
		catch ( Exception e )
		{	//------------------------------------------------------------------
			// Exception error
			//------------------------------------------------------------------
			Clog.e	( CLASS_TAG, "error = " + e.getMessage () );							// Debug Log Class Info Output
			e.printStackTrace ();
			// After exitApp, null is still returned to the caller.
			exitApp (); // [Important!] Don't stay any more when facing problem
		}

		Clog.d	( CLASS_TAG, "path = " + path );												// Debug Log Method Info Output
		return ( path );
	}
	
	//-------------------------------------------------------------------------
	// Cast Image
	//-------------------------------------------------------------------------
	/**
	 * Set Cast Image
	 * 
	 * @param path			File Path of Cube Contents Image
	 * @return TRUE On Success, False On Error
	 */
	private boolean setCastImage ( String path )
	{	//----------------------------------------------------------------------
		// Read Cube Image to Bitmap and Set to Texture with MxE
		//----------------------------------------------------------------------
		boolean	ret		= false;																// Return Value

		try
		{
			Bitmap srcBitmap	= null;															// Source Bitmap

			// This fixed path selects a bundled drawable by cast type, decoded at its own size
			// without resizing. Types other than 1 and 2 leave srcBitmap null.
			if ( path.equals ( "/res/drawable/cthx.png" ) == true )
			{	//------------------------------------------------------------------
				// Set Resource Image with Decode Original Size
				//------------------------------------------------------------------
				Resources r = this.getResources();
				switch ( mCastInfo[0] )															// Cast Type Filter
				{
					case MatrixEngineView.CASTTYPE_TEXTURE:
						srcBitmap = BitmapFactory.decodeResource ( r, R.drawable.cthx );		// Texture Decode Image Resource
						break;

					case MatrixEngineView.CASTTYPE_BITMAP:
						srcBitmap = BitmapFactory.decodeResource ( r, R.drawable.cthxb );		// Texture Decode Image Resource
						break;

					default:
						break;
				}
			}
			else
			{	//------------------------------------------------------------------
				// Decode Image File Resized to the Cast Type Size
				//------------------------------------------------------------------
				File file	= new File ( path );
				// The target size comes from imageSize by cast type. For example, type 2 gives a
				// 128x128 crop.
				srcBitmap = getResizeBitmap ( file,												// Target File
											  imageSize[mCastInfo[0]][0],						// Target Width
											  imageSize[mCastInfo[0]][1]						// Target Height
											  );
				if ( srcBitmap == null )
				{
					return( ret );
				}
			}

			ret	= setBitmapToCastImage ( srcBitmap );
			// setBitmapToCastImage may already have recycled this bitmap; recycling again has no
			// further effect.
			srcBitmap.recycle ();																// Recycle
		}
		catch ( Exception e )
		{
			//------------------------------------------------------------------
			// Exception Error
			//------------------------------------------------------------------
			Clog.e	( CLASS_TAG, "error = " + e.getMessage () );							// Debug Log Class Info Output 
			e.printStackTrace();
			exitApp (); // [Important!] Don't stay any more when facing problem
		}

		return( ret );																			// Return
	}

	
	/**
	 * Set Bitmap Data
	 * 
	 * @param srcBmp			Source Bitmap
	 * @return TRUE On Success, False On Error
	 */
	private boolean setBitmapToCastImage ( Bitmap srcBmp )
	{	//----------------------------------------------------------------------
		// Set Source Bitmap to MatrixEngine Cast Image Texture
		//----------------------------------------------------------------------
		boolean ret		= false;

		if ( srcBmp != null )
		{	//------------------------------------------------------------------
			// Check Bitmap Valid
			//------------------------------------------------------------------
			int srcW	= srcBmp.getWidth ();
			int srcH	= srcBmp.getHeight ();
			Clog.d	( CLASS_TAG, "Set Width = " + srcW + ", Height = " + srcH );			// Debug Log Method Info Output

			if ( ( srcW != 0 ) && ( srcH != 0 ) )
			{	//------------------------------------------------------------------
				// [Start] Set Cast Image to Texture
				//------------------------------------------------------------------
				int texid		= 0;
				// The upload below goes through the engine's current GL context.
				GL10 gl = mMxe.getCurrentGL();				// GL:OpenGlES
				if ( mCastInfo[0] == CASTTYPE_INVALID )
				{
					Clog.e	( CLASS_TAG, "CastType Invalid Value" );						// Debug Log Method Info Output
				}
				else if ( mCastInfo[1] == INDEX_INVALID )
				{
					Clog.e	( CLASS_TAG, "CastIndex Invalid Value" );						// Debug Log Method Info Output
				}
				else
				{	// Set Texture ID
					// 0 is never a valid GL texture name, so it means the engine has no texture
					// for this type and index.
					texid	= mMxe.getTextureId ( mCastInfo[0], mCastInfo[1] );
					if ( texid == 0 )
					{
						Clog.e	( CLASS_TAG, "texid Invalid Value" );						// Debug Log Method Info Output
					}
					else
					{
						gl.glBindTexture ( GL10.GL_TEXTURE_2D, texid );
						// Uploads to mip level 0 with border 0. The sizes taken from imageSize are
						// powers of two (256 and 128).
						GLUtils.texImage2D ( GL10.GL_TEXTURE_2D, 0, srcBmp, 0 );				// Upload Bitmap to Texture
						// After texImage2D the GL texture holds its own copy, so the bitmap can be
						// recycled.
						srcBmp.recycle ();														// Recycle

						// The check covers the bind and the upload.
						int err	= gl.glGetError();												// Get Error Value (0-OK)
						if ( err != GL10.GL_NO_ERROR )
						{	//----------------------------------------------------------
							// Error Output (Error Value Print to Logcat Tag)
							//----------------------------------------------------------
							Clog.e	( CLASS_TAG, "GL error = " + err );					// Debug Log Method Info Output
						}
						else
						{	//-----------------------------------------------------------------------
							// Accomplished
							//-----------------------------------------------------------------------
							ret	= true;
						}
					}
				}
				//------------------------------------------------------------------
				// [End] Set Cast Image to Texture
				//------------------------------------------------------------------
			} // [End] if ( ( srcW != 0 ) && ( srcH != 0 ) )
		} // [End] if ( srcBmp != null )

		return ( ret );																			// Return
	}	// setBitmapToCastImage

	
	//-------------------------------------------------------------------------
	// Resource
	//-------------------------------------------------------------------------
	/**
	 * To resize image. The image is cropped to a centered square and
	 * scaled to fit the given size
	 * 
	 * @param file File to resize
	 * @param dstW Width
	 * @param dstH Height
	 * 
	 * @return resized image, or null On Error
	 */
	private Bitmap getResizeBitmap ( File file, int dstW, int dstH )
	{
		Bitmap retBmp		= null;
		Bitmap srcBmp		= null;

		if ( file == null )
		{	//------------------------------------------------------------------
			// No input file
			//------------------------------------------------------------------
			return ( retBmp );
		}

		//------------------------------------------------------------------
		// 1st step
		//------------------------------------------------------------------
		BitmapFactory.Options option		= new BitmapFactory.Options ();
		int srcW			= 0;
		int srcH			= 0;
		int ofsX			= 0;
		int ofsY			= 0;
		// Stays 1 when the shorter side already fits, meaning the image is decoded at full size.
		int sampleSize		= 1;									// temp save at first

		// Get source image size
		option.inJustDecodeBounds	= true;							// Only get image size
		// This bounds-only decode returns no bitmap, only outWidth and outHeight. An unreadable
		// file leaves them at -1, the sample size stays 1, and the decode in step 2 returns null.
		BitmapFactory.decodeFile ( file.getAbsolutePath (), option );
		srcW		= option.outWidth;
		srcH		= option.outHeight;
		Clog.d	( CLASS_TAG, "srcW = " + srcW + ", srcH = " + srcH );
		Clog.d	( CLASS_TAG, "dstW = " + dstW + ", dstH = " + dstH );

		// Calculate sample size value
		if ( srcW < srcH )
		{	//------------------------------------------------------------------
			// Portrait
			//------------------------------------------------------------------
			if ( srcW > dstW )
			{	//--------------------------------------------------------------
				// src > dst : sample size based on width
				//--------------------------------------------------------------
				sampleSize	= (int)Math.floor ( srcW / (double)dstW );
			}
		}
		else
		{
			// The sample size is based on the shorter side. floor() keeps that side at or above
			// the target. Example: 3000x4000 with a target of 256 gives floor(3000/256) = 11. The
			// decoder rounds this down to a power of two, 8, so the decoded size is 375x500.
			if ( srcH > dstH )
			{	//--------------------------------------------------------------
				// src > dst : sample size based on height
				//--------------------------------------------------------------
				sampleSize	= (int)Math.floor ( srcH / (double)dstH );
			}
		}

		Clog.d	( CLASS_TAG, "sampleSize = " + sampleSize );

		//------------------------------------------------------------------
		// 2nd step
		//------------------------------------------------------------------
		option.inJustDecodeBounds	= false;						// Decode image data
		option.inSampleSize			= sampleSize;					// Subsampling ratio
		srcBmp						= BitmapFactory.decodeFile ( file.getAbsolutePath (), option );

		//------------------------------------------------------------------
		// 3rd step
		//------------------------------------------------------------------
		if ( srcBmp == null )
		{	//--------------------------------------------------------------
			// Decode failed
			//--------------------------------------------------------------
			return ( retBmp );								// return
		}

		// Magnification Calculation
		srcW				= srcBmp.getWidth ();
		srcH				= srcBmp.getHeight ();
		Clog.d	( CLASS_TAG, "decW = " + srcW + ", decH = " + srcH );
		// Scale that brings the shorter side to the target, e.g. 256/375 ≈ 0.683 for the 375x500
		// example.
		float scale			= getFitScale( dstW, dstH, srcW, srcH );

		if ( srcW == srcH )
		{	//------------------------------------------------------------------
			// Square
			//------------------------------------------------------------------
			if ( scale == 1 )
			{	//--------------------------------------------------------------
				// 1/1 Scale (No need to getScaleImage)
				//--------------------------------------------------------------
				return ( srcBmp );									// return
			}
		}
		else
		{	//------------------------------------------------------------------
			// Long Rectangle: crop the centered square
			//------------------------------------------------------------------
			if ( srcW < srcH )
			{	//--------------------------------------------------------------
				// Portrait
				//--------------------------------------------------------------
				ofsY	= Math.round ( ( srcH - srcW ) / 2 );
				// The crop is the centred square, 375x375 in the example, which the matrix scales
				// to 256x256.
				srcH	= srcW;
			}
			else
			{	//--------------------------------------------------------------
				// Horizontal
				//--------------------------------------------------------------
				ofsX	= Math.round ( ( srcW - srcH ) / 2 );
				srcW	= srcH;
			}
		}

		Clog.d	( CLASS_TAG, "ofsX = " + ofsX + ", ofsY = " + ofsY );
		Matrix matrix	= new Matrix ();
		matrix.postScale ( scale, scale );
		// filter=true gives bilinear filtering when scaling.
		retBmp	= Bitmap.createBitmap ( srcBmp, ofsX, ofsY, srcW, srcH, matrix, true );

		// Only the intermediate decode is released; the returned bitmap is a separate one created
		// above.
		srcBmp.recycle ();
		srcBmp = null;

		return (  retBmp  );																	// Return Cropped Bitmap
	}

	private float getFitScale ( int dstW, int dstH, int srcW, int srcH )
	{
		float ret;

		// A square counts as horizontal. With equal target sides, both branches give the same
		// scale.
		if ( srcW < srcH )
		{	//------------------------------------------------------------------
			// Portrait
			//------------------------------------------------------------------
			ret	= dstW / (float)srcW;
		}
		else
		{	//------------------------------------------------------------------
			// Horizontal
			//------------------------------------------------------------------
			ret	= dstH / (float)srcH;
		}

		Clog.d	( CLASS_TAG, "scale = " + ret );												// Debug Log Method Info Output
		return ( ret );
	}

	//-------------------------------------------------------------------------
	// Common Dialog Creation
	//-------------------------------------------------------------------------
	/**
	 * Common Dialog Display
	 * 
	 * @param dialogType Dialog Type
	 * @param message Message (unused)
	 */
	private void commonDialogDisp ( int dialogType, String message )
	{	//--------------------------------------------------------------------------
		// Common Dialog
		//--------------------------------------------------------------------------
		CommonDialog.setDialogListener ( this );
		// Re-registers this activity as the dialog listener before each show, because every button
		// handler removes it.
		FragmentManager frgMgr	= getSupportFragmentManager ();
		Clog.d	( CLASS_TAG, "" + frgMgr );													// Debug Log Method Info Output
		// The message argument is ignored, and null is always passed on.
		CommonDialog.showCommonDialog ( frgMgr, dialogType, null );
	}

	@Override public void onPositiveClick ( int type, int item )
	{
		Clog.d	( CLASS_TAG, "type = " + type + ", item = " + item );							// Debug Log Method Info Output
		CommonDialog.removeDialogListener ();
		switch ( type )
		{
			// Cancel and SD-state notices just close. Any other type, including the exit
			// confirmation from finish(), ends the app.
			case CommonDialog.DAIALOG_TYPE_CANCEL:
			case CommonDialog.DAIALOG_TYPE_SD_STATE:
				break;

			default:
				exitApp ();
				break;
		}
	}

	@Override public void onNegativeClick ( int type, int item )
	{
		Clog.d	( CLASS_TAG, "type = " + type + ", item = " + item );							// Debug Log Method Info Output
		// Declining only closes the dialog; the app keeps running.
		CommonDialog.removeDialogListener ();
	}

	@Override public void onListSelected ( int type, int item )
	{
		Clog.d	( CLASS_TAG, "type = " + type + ", item = " + item );							// Debug Log Method Info Output
		CommonDialog.removeDialogListener ();
	}
	// [End] Main Application Own
}
