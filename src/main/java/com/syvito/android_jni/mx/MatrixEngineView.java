/*
 * Hosts a native content engine inside an AbsoluteLayout. A constructor fills a
 * MatrixEngineSetting, either from XML attributes or from a ready object. createMxe then builds
 * the JNI library wrapper and a GL view chosen by multi-touch support, and startMxe reads the
 * content's stage size, picks a text layer and adds the child views. onLayout recomputes
 * ScalingParams and can resize the GL view to match them, while lifecycle, key and pointer calls
 * are forwarded to the GL view and the library. ThisHandler runs on the thread that built this
 * view and applies text-view, gesture-mode and alert-dialog requests that arrive as messages.
 */
package com.syvito.android_jni.mx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * view and jnilib exist only when setting.filename is non-null. setDebug, setEventMode and
 * getEventMode check for a null view; the other forwarding methods use view or jnilib directly.
 */
public class MatrixEngineView extends AbsoluteLayout {
    public static final String TAG = "MatrixEngine";
    
    /**
     * Message codes for ThisHandler. Text codes share 0x10000 and each has its own low bit.
     */
    static final int TEXT_CREATE = 0x10001;
    static final int TEXT_DELETE = 0x10002;
    static final int TEXT_POS = 0x10004;
    static final int TEXT_VISIBLE = 0x10008;
    static final int TEXT_ALPHA = 0x10010;
    static final int TEXT_PROPERTY = 0x10020;
    /**
     * Gesture and alert codes use other high parts; handleMessage matches each code by its exact
     * value, not by testing bits.
     */
    static final int GESTURE_ON = 0x30001;
    static final int GESTURE_OFF = 0x30002;
    static final int SHOW_ALERT = 0x20001;
    
 // draw on view mode
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;
    
 // touch event mode
    public static final int EVENTMODE_NONE = 0;
    public static final int EVENTMODE_TOUCH = (1 << 0);
    public static final int EVENTMODE_GESTURE = (1 << 1);
    public static final int EVENTMODE_ALL = -1;
    
 // texture type
    public static final int CASTTYPE_TEXTURE = 1;
    public static final int CASTTYPE_BITMAP = 2;
    
    /**
     * XML namespace under which the attribute constructor looks up every custom attribute.
     */
    static final String NAMESPACE = "http://schemas.android.com/apk/gen/com.syvito.android_jni.mx";
    
    private MatrixEngineSetting setting = null;
    private MatrixEngineGLView view = null;
    MatrixEngine2DView view2d = null;
    private MatrixEngineTextLayer textLayer = null;
    
    /**
     * Stage size read from the content file in startMxe; it stays 0 when the file can't be read,
     * and startMxe then adds the children with default layout params.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;
    
    /**
     * Recomputed by updateScalingParams on each changed layout and handed to the GL view.
     */
    protected ScalingParams scalingParams = new ScalingParams();
  
 // enable trackball. default: false
    private boolean enableTrackball = false;
    
    /**
     * Set only by the setting constructor; the attribute constructor stores the context callback
     * in setting.callback instead.
     */
    protected MatrixEngineCallback<Object> callback = null;
    
    protected MatrixEngineJniLib jnilib = null;
    protected boolean viewAdded = false;
    /**
     * The setting constructor switches this to UTF-8 when setting.convertSJIStoUTF8 is set; the
     * attribute constructor leaves Shift-JIS.
     */
    protected String contentsCharCode = "Shift-JIS";
    /**
     * The no-argument Handler binds to the looper of the thread constructing this view, so
     * handleMessage runs there and can touch child views.
     */
    protected ThisHandler handler = new ThisHandler();
    
    /**
     * Builds the setting from XML attributes, then creates and starts the engine; debug mode is
     * applied last because setDebug needs the GL view that createMxe makes.
     */
    public MatrixEngineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        if (enableTrackball) {
            this.setClickable(true);
            this.setFocusable(true);
        }
        
        setting = new MatrixEngineSetting();
        setting.filename = attrs.getAttributeValue(NAMESPACE, "file_name");
        // A name without a leading slash is resolved against the app's data directory, e.g.
        // "a.mxr" becomes dataDir + "/a.mxr"; "/assets/..." names keep their slash and are later
        // opened as assets.
        if (setting.filename != null && setting.filename.charAt(0) != '/') {
            setting.filename = context.getApplicationInfo().dataDir + "/" + setting.filename;
        }
        
        setting.tempPath = attrs.getAttributeValue(NAMESPACE, "temp_path");
        setting.appDocumentsPath = attrs.getAttributeValue(NAMESPACE, "app_documents_path");
        
        setting.translucent = attrs.getAttributeBooleanValue(NAMESPACE, "translucent", false);
        // Defaults to 1; createMxe picks the multi-touch GL view only for 2 or more.
        setting.maxMultiTouch = attrs.getAttributeIntValue(NAMESPACE, "max_multi_touch", 1);
        
        String valueStr;
        
        valueStr = attrs.getAttributeValue(NAMESPACE, "text_mode");
        // Only "TEXTMODE_ROTATABLE" changes the mode. That mode makes startMxe add a
        // MatrixEngine2DView as the text layer.
        if (valueStr != null && valueStr.equals("TEXTMODE_ROTATABLE")) {
            setting.textMode = MatrixEngineSetting.TEXTMODE_ROTATABLE;
        }
        
        // Modes 1, 2 and 4 are separate bits. updateMxeLayout resizes the GL view whenever
        // SCALING_FIXED_ASPECT_RATIO is set.
        valueStr = attrs.getAttributeValue(NAMESPACE, "scaling_mode");
        // Unrecognized names keep the setting's default scalingMode; "SCALING_RESIZE_CONTENTS"
        // maps to SCALING_RESIZE_VIEWPORT.
        if (valueStr != null) {
            if (valueStr.equals("SCALING_FIXED_ASPECT_RATIO")) {
                setting.scalingMode = MatrixEngineSetting.SCALING_FIXED_ASPECT_RATIO;
            } else if (valueStr.equals("SCALING_FIT_TO_SCREEN")) {
                setting.scalingMode = MatrixEngineSetting.SCALING_FIT_TO_SCREEN;
            } else if (valueStr.equals("SCALING_RESIZE_CONTENTS")) {
                setting.scalingMode = MatrixEngineSetting.SCALING_RESIZE_VIEWPORT;
            }
        }
        
        // Missing or unknown names keep the setting's default restore mode.
        valueStr = attrs.getAttributeValue(NAMESPACE, "texture_restore_mode");
        if (valueStr != null) {
            if (valueStr.equals("TRM_CONTENTS_RELOAD")) {
                setting.textureRestoreMode = MatrixEngineSetting.TRM_CONTENTS_RELOAD;
            } else if (valueStr.equals("TRM_FROM_MEMORY")) {
                setting.textureRestoreMode = MatrixEngineSetting.TRM_FROM_MEMORY;
            }
        }
        
        // The sensor manager is only fetched when enable_sensor is true.
        if (attrs.getAttributeBooleanValue(NAMESPACE, "enable_sensor", false)) {
            setting.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        }
        
        // A context, such as an Activity, that implements MatrixEngineCallback is picked up as the
        // callback.
        if (context instanceof MatrixEngineCallback) {
            setting.callback = (MatrixEngineCallback)context;
        }
        
        // createMxe must run first; startMxe returns at once when createMxe made no GL view.
        createMxe();
        startMxe();
        
        setDebug(attrs.getAttributeBooleanValue(NAMESPACE, "debug_mode", false));
    }
    
    /**
     * Uses a caller-built setting as given; unlike the attribute constructor it neither resolves
     * relative file names nor calls setDebug.
     */
    public MatrixEngineView(Context context, MatrixEngineSetting setting) {
        super(context);
        
        if (enableTrackball) {
            this.setClickable(true);
            this.setFocusable(true);
        }
        
        this.setting = setting;
        
        this.callback = setting.callback;
        
        if (setting.convertSJIStoUTF8) {
            contentsCharCode = "UTF-8";
        }
        
        createMxe();
        startMxe();
    }
    
    /**
     * The library name is only logged here. SDK ECLAIR or later with maxMultiTouch of 2 or more
     * gets MatrixEngineGLView2_0, anything else gets MatrixEngineGLView1_6; e.g. maxMultiTouch 1
     * on any version gives the 1_6 view.
     */
    private void createMxe() {
        if (setting.filename != null) {
            MxUtil.setDebugConfigs(getContext());
            
            String libName = MxJniLibraryName.obtain(getContext());
            if (MatrixEngineGLView.DEBUG) {
                Log.i(TAG, "MatrixEngine JNI Library Name= " + libName);
            }
            
            jnilib = new MatrixEngineJniLib(getContext(), this, setting);
            int osVer = Build.VERSION.SDK_INT;
            
            if (setting.maxMultiTouch >= 2 && osVer >= Build.VERSION_CODES.ECLAIR) {
                view = new MatrixEngineGLView2_0(getContext(), this, setting, jnilib);
            } else {
                view = new MatrixEngineGLView1_6(getContext(), this, setting, jnilib);
            }
        }
    }
    
    /**
     * A square view counts as vertical.
     */
    private boolean isVirtical() {
        return (getWidth() <= getHeight());
    }
    
    private void updateScalingParams() {
        int vw = 0;
        int vh = 0;
        
        // Only SCALING_SPECIFIED_VP passes a virtual content size, chosen by orientation. Every
        // other mode passes 0 x 0.
        if (setting.scalingMode == MatrixEngineSetting.SCALING_SPECIFIED_VP) {
            if (isVirtical()) {
                vw = setting.contentVWidth;
                vh = setting.contentVHeight;
            } else {
                vw = setting.contentHWidth;
                vh = setting.contentHHeight;
            }
        }
        
        // calcParams receives the mode, the stage size, the current view size and the virtual size
        // chosen above.
        scalingParams.calcParams(setting.scalingMode, contentWidth, contentHeight, getWidth(), getHeight(), vw, vh);
    }
    
    /**
     * Runs once from a constructor, before any layout; sizes that depend on the view are applied
     * later by onLayout through updateMxeLayout.
     */
    private void startMxe() {
        // Without a file name there is no GL view or library to start.
        if (view == null) {
            return;
        }
      // get content size
        
        int [] contentSize = MxCheckStageSize.getStageSize(getContext(), setting.filename);
        // getStageSize returns null for an unreadable file or an unknown header; the size then
        // stays 0 x 0 and setup continues.
        if (contentSize != null) {
            contentWidth = contentSize[0];
            contentHeight = contentSize[1];
        } else {
            Log.e(TAG, "Can't get contet screen size.");
        }
        
        if (contentWidth <= 0 || contentHeight <= 0) {
            Log.e(TAG, String.format("Illegal content screen size. w=%d h=%d", contentWidth, contentHeight));
        }
        
        // Any other textMode leaves textLayer null.
        if (setting.textMode == MatrixEngineSetting.TEXTMODE_DEFAULT) {
            textLayer = new MatrixEngineTextLayerDefault(this);
        } else if (setting.textMode == MatrixEngineSetting.TEXTMODE_ROTATABLE) {
            view2d = new MatrixEngine2DView(getContext(), this);
            textLayer = view2d;
        }
        
    // add view to MatrixEngineView(View)
        if (contentWidth != 0 && setting.scalingMode == MatrixEngineSetting.SCALING_OFF) {
            addView(view, new LayoutParams(contentWidth, contentHeight, 0, 0));
            if (view2d != null) {
                addView(view2d, new LayoutParams(contentWidth, contentHeight, 0, 0));
            }
        } else {
            addView(view);
            if (view2d != null) {
                addView(view2d);
            }
        }
        
        // textLayer is null here when textMode is neither TEXTMODE_DEFAULT nor TEXTMODE_ROTATABLE.
        jnilib.setTextLayer(textLayer);
    }
    
    /**
     * Called from onLayout. The GL view gets fresh scaling params each time, but its layout params
     * are rewritten only in fixed aspect ratio mode, where forceLayout and requestLayout make the
     * new size take effect.
     */
    private void updateMxeLayout() {
        updateScalingParams();
        view.setScalingParams(scalingParams);
        
        if ((setting.scalingMode & MatrixEngineSetting.SCALING_FIXED_ASPECT_RATIO) != 0) {
            // The cast holds because startMxe added the view to this AbsoluteLayout.
            LayoutParams layout = (LayoutParams)view.getLayoutParams();
            if (layout != null) {
                layout.x = 0;
                layout.y = 0;
                layout.width = scalingParams.glviewWidth;
                layout.height = scalingParams.glviewHeight;
            }
            
            view.forceLayout();
            view.requestLayout();
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Scaling is only recomputed when the size or position changed, and only for a GL view.
        if (changed && view != null) {
            updateMxeLayout();
        }
        
        super.onLayout(changed, l, t, r, b);
    }
    
    
    
    /**
     * An open alert is dismissed first; its onDismiss listener reports the close to the library.
     */
    public void onPause() {
        if (handler.alertDialog != null) {
            handler.alertDialog.dismiss();
        }
        
        view.onPause();
        jnilib.onPause();
    }
    
    public void onResume() {
        view.onResume();
        jnilib.onResume();
    }
    
    public void onErrorCreateWindowSurface() {
        Log.e(TAG, "Can not create GLSurfaceView.");
    }
    
    /**
     * Key and pointer events reach the library unchanged; the pointer calls carry an id so several
     * touches can be told apart.
     */
    public void eventKeyDown(int keyCode, int event) {
        jnilib.mxeEventKeyDown(keyCode, event);
    }
    
    public void eventKeyUp(int keyCode, int event) {
        jnilib.mxeEventKeyUp(keyCode, event);
    }
    
    public void eventMouseMove(int x, int y, int id) {
        jnilib.mxeEventMouseMove(x, y, id);
    }
    
    public void eventMouseDown(int id) {
        jnilib.mxeEventMouseDown(id);
    }
    
    public void eventMouseUp(int id) {
        jnilib.mxeEventMouseUp(id);
    }
    
    
    
    /**
     * When no GL view exists the call is ignored, and getEventMode reports EVENTMODE_NONE.
     */
    public void setDebug(boolean flag) {
        if (view != null) {
            view.setDebug(flag);
        }
    }
    
    public void setEventMode(int eventMode) {
        if (view != null) {
            view.setEventMode(eventMode);
        }
    }
    
    public int getEventMode() {
        return ((view == null) ? EVENTMODE_NONE : view.getEventMode());
    }
    
    public int getRenderMode() {
        return view.getRenderMode();
    }
    
    public void setRenderMode(int renderMode) {
        view.setRenderMode(renderMode);
    }
    
    public void requestRender() {
        view.requestRender();
    }
    
    public void queueEvent(Runnable r) {
        view.queueEvent(r);
    }
    
    
    
    ///////////////////////////////////////////////////////////////////////////////////////////////
    
    public int getTextureId(int type, int castNumber) {
        // type is CASTTYPE_TEXTURE or CASTTYPE_BITMAP; castNumber and texId pass to the library
        // unchanged.
        return jnilib.mxeGetTextureId(type, castNumber);
    }
    
    public void setTextureId(int type, int castNumber, int texId) {
        jnilib.mxeSetTextureId(type, castNumber, texId);
    }
    
    public GL10 getCurrentGL() {
        return view.getCurrentGL();
    }
    
    public void startRender() {
        view.startRender();
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * Bundle carried by a TEXT_PROPERTY message: handleMessage copies text, color, size and
     * alignment onto data's TextView, then applies scale and width and height through data.
     */
    class TextProperty {
        float scaleX = 1f;
        float scaleY = 1f;
        
        int color;
        String text;
        float size;
        int align;
        int posX;
        int posY;
        int width;
        int height;
        
        CustomTextData data;
    }
    
    /**
     * One text item shown as a TextView child of this layout. x, y, w and h keep unscaled values
     * while the layout params get scaled ones. init must run, through TEXT_CREATE, before setPos
     * or setSize, which edit the layout params that addView gave the view.
     */
    class CustomTextData {
        protected int x;
        protected int y;
        protected int w;
        protected int h;
        protected TextView view;
        
        private Object tag;
        
        private float scaleX = 1f;
        private float scaleY = 1f;
        
        public CustomTextData() {
            
        }
        
        /**
         * The TextView subclass scales its own drawing by scaleX and scaleY whenever either
         * differs from 1; it is kept to one line and drops font padding.
         */
        public void init(Context context) {
            view = new TextView(context) {
                @Override
                public void onDraw(Canvas canvas) {
                    if (scaleX != 1f || scaleY != 1f) {
                        // preScale on the canvas's current matrix scales around the view's own
                        // origin, so scale 2 doubles the glyphs without moving the view.
                        Matrix m = canvas.getMatrix();
                        m.preScale(scaleX, scaleY);
                        canvas.save();
                        canvas.setMatrix(m);
                    }
                    
                    super.onDraw(canvas);
                }
            };
            
            view.setSingleLine();
            view.setIncludeFontPadding(false);
        }
        
        public void setScale(float scaleX, float scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }
        
        /**
         * Stores the unscaled position and places the view at the scaled one, truncated to int;
         * e.g. (10, 20) with scale 1.5 lands at (15, 30).
         */
        public void setPos(int _x, int _y) {
            x = _x;
            y = _y;
            
            LayoutParams layout = (LayoutParams)view.getLayoutParams();
            layout.x = (int)(x * scaleX);
            layout.y = (int)(y * scaleY);
            
            view.requestLayout();
        }
        
        /**
         * Width and height are enlarged by the scale but never shrunk: scale 2 makes a 100-wide
         * box 200, scale 0.5 keeps it 100. requestLayout runs only when the size actually changes.
         */
        public void setSize(int _w, int _h) {
            w = _w;
            h = _h;
            
            LayoutParams layout = (LayoutParams)view.getLayoutParams();
            
            int newWidth = w;
            if (scaleX > 1f) {
                newWidth *= scaleX;
            }
            
            int newHeight = h;
            if (scaleY > 1f) {
                newHeight *= scaleY;
            }
            
            if (newWidth != layout.width || newHeight != layout.height) {
                layout.width = newWidth;
                layout.height = newHeight;
                
                view.requestLayout();
            }
        }
        
        public void setTag(Object newTag) {
            tag = newTag;
        }
        
        public Object getTag() {
            return tag;
        }
    }
    
    /**
     * Runs text, gesture and alert requests on its looper's thread and is also the alert dialog's
     * cancel, click and dismiss listener, queuing alerts that arrive while one is open.
     */
    protected class ThisHandler extends Handler implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        private AlertDialog alertDialog = null;
        /**
         * Alerts waiting, oldest first; onDismiss resends the oldest as a new SHOW_ALERT.
         */
        private ArrayList<String> waitingAlerts = new ArrayList<String>();
        
        public void handleMessage(Message msg) {
            switch (msg.what) {
          // text layer
                case TEXT_CREATE:
                    {
                        // msg.obj must be a CustomTextData that hasn't been initialized; addView
                        // without params gives the new TextView default absolute layout params for
                        // setPos and setSize to edit.
                        CustomTextData data = (CustomTextData)msg.obj;
                        data.init(getContext());
                        
                        addView(data.view);
                    }
                    break;
                    
                case TEXT_DELETE:
                    removeView(((CustomTextData)msg.obj).view);
                    break;
                    
                case TEXT_POS:
                    ((CustomTextData)msg.obj).setPos(msg.arg1, msg.arg2);
                    break;
                    
                case TEXT_VISIBLE:
                    ((CustomTextData)msg.obj).view.setVisibility(msg.arg1);
                    break;
                    
                case TEXT_PROPERTY:
                    {
                        TextProperty prop = (TextProperty)msg.obj;
                        CustomTextData data = prop.data;
                        TextView view = prop.data.view;
                        
                        view.setText(prop.text);
                        view.setTextColor(prop.color);
                        view.setTextSize(prop.size);
                        
                        // setTextSize takes scaled pixels while getTextSize returns pixels; when
                        // they differ the size is scaled by their ratio, e.g. size 20 reading back
                        // as 40 becomes 20 / 40 * 20 = 10.
                        if (prop.size != view.getTextSize()) {
                            view.setTextSize(prop.size / view.getTextSize() * prop.size);
                        }
                        
                        view.setGravity(prop.align);
                        
                        // Scale is set before size because setSize multiplies by it.
                        data.setScale(prop.scaleX, prop.scaleY);
                        data.setSize(prop.width, prop.height);
                    }
                    break;
                    
          // gesture
                case GESTURE_ON:
                    // Only the gesture bit changes: mode 1 (touch) becomes 3 on GESTURE_ON and
                    // goes back to 1 on GESTURE_OFF. Without a GL view both cases do nothing.
                    setEventMode(getEventMode() | EVENTMODE_GESTURE);
                    break;
                    
                case GESTURE_OFF:
                    setEventMode(getEventMode() & (~EVENTMODE_GESTURE));
                    break;
                    
          // alert dialog
                case SHOW_ALERT:
                    // Only one alert exists at a time. SHOW_ALERT messages arriving while one is
                    // open wait until it is dismissed.
                    if (alertDialog == null) {
                        String str = (String)msg.obj;
                        
                        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getContext());
                        
                        dlgBuilder.setMessage(str);
                        // OK and cancel both call back into this handler, which dismisses the
                        // dialog, so onDismiss does the cleanup for either path.
                        dlgBuilder.setOnCancelListener(this);
                        dlgBuilder.setPositiveButton("OK", this);
                        alertDialog = dlgBuilder.show();
                        alertDialog.setOnDismissListener(this);
                    } else {
                        waitingAlerts.add((String)msg.obj);
                    }
                    break;
            }
        }
        
        
    
      // DialogInterface listeners
        @Override
        public void onCancel(DialogInterface dialog) {
            // Only the current alert is acted on; any other dialog reaching this listener is
            // ignored.
            if (dialog == alertDialog) {
                dialog.dismiss();
            }
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dialog == alertDialog) {
                dialog.dismiss();
            }
        }
        
        @Override
        public void onDismiss(DialogInterface dialog) {
            // alertDialog is cleared before the next SHOW_ALERT is sent so that message opens a
            // dialog instead of queuing again; the library hears of every close.
            if (dialog == alertDialog) {
                jnilib.messageBoxClosed();
                alertDialog = null;
                if (!waitingAlerts.isEmpty()) {
                    obtainMessage(SHOW_ALERT, waitingAlerts.remove(0)).sendToTarget();
                }
            }
        }
        
    }
}
