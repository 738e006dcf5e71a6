/*
 * Draws engine text items on a plain view, on top of what the view itself draws. The engine
 * creates TextData handles with textCreate, sets their text, position, paint and clip through the
 * textSet methods, and each change sets isDirty. onEnterFrame holds back onDraw through the
 * gldrawing flag; onExitFrame posts an invalidate if dirty and wakes onDraw. onDraw applies one
 * scale and rotation to all items, then draws each visible item clipped to its own rectangle, the
 * global one or the canvas bounds.
 */
package com.syvito.android_jni.mx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class MatrixEngine2DView extends View implements MatrixEngineTextLayer {
    /**
     * Set by any property that actually changes; onExitFrame turns it into one postInvalidate and
     * clears it.
     */
    private boolean isDirty;
    private MatrixEngineView mxeView;
    private float deg = 0.0f;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * True between onEnterFrame and onExitFrame; onDraw waits on it for at most 3 seconds.
     */
    private boolean gldrawing = false;
    /**
     * Encoding for non-UTF-16 text bytes; replaced by the view's contentsCharCode when one is
     * given.
     */
    private String charCode = "Shift_JIS";
    private ArrayList<TextData> textList = new ArrayList<>();
    /**
     * Clip for items without their own; null means the canvas clip bounds read at draw start.
     */
    private Rect globalClipRect;
    /**
     * Used only for measuring; each measuring call overwrites its text size.
     */
    private TextPaint forMetrics = new TextPaint();

    /**
     * One text item. posX is the left edge of a box width wide, posY is the baseline, and the
     * paint holds color, size, alpha and alignment.
     */
    class TextData {
        int align;
        Rect clipRect;
        int height;
        TextPaint paint = new TextPaint();
        int posX;
        int posY;
        String text;
        boolean visible;
        int width;

        TextData() {
            this.paint.setAntiAlias(true);
        }
    }

    public MatrixEngine2DView(Context context, MatrixEngineView mxeView) {
        super(context);
        this.mxeView = mxeView;
        if (mxeView != null) {
            this.charCode = mxeView.contentsCharCode;
        }
    }

    /**
     * wait() releases the monitor so enableDraw can run and notify. After waking or timing out at
     * 3000 ms the flag is cleared, so drawing always goes ahead.
     */
    private synchronized void waitDraw() {
        if (this.gldrawing) {
            try {
                wait(3000L);
            } catch (Exception e) {
            }
            this.gldrawing = false;
        }
    }

    private synchronized void disableDraw() {
        this.gldrawing = true;
    }

    /**
     * notifyAll wakes an onDraw blocked in waitDraw.
     */
    private synchronized void enableDraw() {
        this.gldrawing = false;
        notifyAll();
    }

    protected void resetGlobalClipRect() {
        if (this.globalClipRect != null) {
            this.globalClipRect = null;
            this.isDirty = true;
        }
    }

    /**
     * Marks dirty only when a coordinate changes, so repeating the same rectangle each frame
     * causes no redraw.
     */
    protected void setGlobalClipRect(int left, int top, int right, int bottom) {
        if (this.globalClipRect == null) {
            this.globalClipRect = new Rect(left, top, right, bottom);
            this.isDirty = true;
        } else if (left != this.globalClipRect.left || top != this.globalClipRect.top || right != this.globalClipRect.right || bottom != this.globalClipRect.bottom) {
            this.globalClipRect = new Rect(left, top, right, bottom);
            this.isDirty = true;
        }
    }

    /**
     * Synchronized with textCreate and textDelete, which the engine thread calls, so the list
     * does not change while it is drawn. waitDraw's wait lets them in before the drawing starts.
     */
    @Override
    public synchronized void onDraw(Canvas canvas) {
        waitDraw();
        int stat = 0;
        boolean contextSaved = false;
        // Canvas state is saved only when a transform is needed and restored after all items are
        // drawn.
        if (this.deg != 0.0f || this.scaleX != 1.0f || this.scaleY != 1.0f) {
            Matrix matrix = canvas.getMatrix();
            matrix.preScale(this.scaleX, this.scaleY);
            if (this.deg != 0.0f) {
                // Picks the quadrant: below 90 is 0, below 180 is 1, below 270 is 2, anything else
                // is 3.
                if (this.deg < 90.0f) {
                    stat = 0;
                } else if (this.deg < 180.0f) {
                    stat = 1;
                } else if (this.deg < 270.0f) {
                    stat = 2;
                } else {
                    stat = 3;
                }
                // The rotation pivot is interpolated between the half-width and half-height points per quadrant
                switch (stat) {
                    case 0:
                        // Example: deg 45 on an 800 by 480 view gives t 0.5, so the pivot x is
                        // 400*0.5 + 240*0.5 = 320 and y is 400.
                        float t = this.deg / 90.0f;
                        matrix.preRotate(this.deg, ((getWidth() / 2) * t) + ((getHeight() / 2) * (1.0f - t)), getWidth() / 2);
                        break;
                    case 1:
                        float t2 = (this.deg - 90.0f) / 90.0f;
                        matrix.preRotate(this.deg, getWidth() / 2, ((getWidth() / 2) * (1.0f - t2)) + ((getHeight() / 2) * t2));
                        break;
                    case 2:
                        float t3 = (this.deg - 180.0f) / 90.0f;
                        matrix.preRotate(this.deg, ((getWidth() / 2) * (1.0f - t3)) + ((getHeight() / 2) * t3), getHeight() / 2);
                        break;
                    case 3:
                        float t4 = (this.deg - 270.0f) / 90.0f;
                        matrix.preRotate(this.deg, getHeight() / 2, ((getWidth() / 2) * t4) + ((getHeight() / 2) * (1.0f - t4)));
                        break;
                }
            }
            contextSaved = true;
            canvas.save();
            canvas.setMatrix(matrix);
        }
        super.onDraw(canvas);
        // Read before any item clip is set, so items without a clip get back the full drawing
        // area.
        Rect defaultRect = canvas.getClipBounds();
        int i = 0;
        while (i < this.textList.size()) {
            TextData data = this.textList.get(i);
            if (data.text == null || !data.visible) {
                i++;
            } else {
                if (data.clipRect != null) {
                    // REPLACE discards the previous item's clip, so each item is clipped on its
                    // own.
                    canvas.clipRect(data.clipRect, Region.Op.REPLACE);
                } else if (this.globalClipRect != null) {
                    canvas.clipRect(this.globalClipRect, Region.Op.REPLACE);
                } else {
                    canvas.clipRect(defaultRect, Region.Op.REPLACE);
                }
                // posX is the box's left edge, so centered text is drawn at posX + width/2; posX
                // 10 and width 100 draw at 60.
                int drawX = data.posX;
                Paint.Align align = data.paint.getTextAlign();
                if (align == Paint.Align.CENTER) {
                    drawX += data.width / 2;
                } else if (align == Paint.Align.RIGHT) {
                    drawX += data.width;
                }
                canvas.drawText(data.text, drawX, data.posY, data.paint);
                i++;
            }
        }
        if (contextSaved) {
            canvas.restore();
        }
    }

    @Override
    public synchronized Object textCreate() {
        TextData data = new TextData();
        this.textList.add(data);
        return data;
    }

    @Override
    public synchronized void textDelete(Object obj) {
        // Marks dirty even when the handle was not in the list.
        this.textList.remove(obj);
        this.isDirty = true;
    }

    @Override
    public void textSetPos(Object obj, int x, int y) {
        TextData text = (TextData) obj;
        Paint.FontMetrics metrics = text.paint.getFontMetrics();
        int baseline = y - ((int) metrics.ascent);
        if (text.posX != x || text.posY != baseline) {
            text.posX = x;
            text.posY = baseline;
            this.isDirty = true;
        }
    }

    @Override
    public void textSetVisible(Object obj, boolean visible) {
        if (((TextData) obj).visible != visible) {
            ((TextData) obj).visible = visible;
            this.isDirty = true;
        }
    }

    @Override
    public void textSetAlpha(Object obj, float alpha) {
        TextData text = (TextData) obj;
        // Scales 0..1 to 0..255 with truncation, so 0.5 gives 127.
        int a = (int) (255.0f * alpha);
        if (text.paint.getAlpha() != a) {
            text.paint.setAlpha(a);
            this.isDirty = true;
        }
    }

    /**
     * Null-aware comparison: equal when both are null, and a null sorts after any string. Only the
     * equality result is used.
     */
    private int compareStr(String str1, String str2) {
        if (str1 != null) {
            return str2 == null ? -1 : str1.compareTo(str2);
        }
        if (str2 == null) {
            return 0;
        }
        return 1;
    }

    @Override
    public void textSetProperty(Object obj, byte[] tx, boolean isUtf16, int width, int height, int color, int size, int align) {
        TextData text = (TextData) obj;
        String str = null;
        // A null tx leaves null text, which onDraw skips; an unsupported charset leaves the
        // placeholder text.
        if (tx != null) {
            str = "???????";
            try {
                if (isUtf16) {
                    str = new String(tx, "UTF-16LE");
                } else {
                    str = new String(tx, this.charCode);
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
        // Everything is reapplied only when a value differs, so repeated calls with the same
        // values leave isDirty unchanged.
        if (text.width != width || text.height != height || text.align != align || text.paint.getColor() != color || text.paint.getTextSize() != size || compareStr(str, text.text) != 0) {
            text.text = str;
            text.width = width;
            text.height = height;
            text.align = align;
            text.paint.setColor(color);
            text.paint.setTextSize(size);
            // Gravity LEFT, CENTER_HORIZONTAL and RIGHT select the alignment. Any other code keeps
            // the paint's previous alignment, though the code is still stored.
            if (align == Gravity.LEFT) {
                text.paint.setTextAlign(Paint.Align.LEFT);
            } else if (align == Gravity.CENTER_HORIZONTAL) {
                text.paint.setTextAlign(Paint.Align.CENTER);
            } else if (align == Gravity.RIGHT) {
                text.paint.setTextAlign(Paint.Align.RIGHT);
            }
            this.isDirty = true;
        }
    }

    @Override
    public void textSetRotate(float angle, int flip) {
        // flip is ignored.
        if (this.deg != angle) {
            this.deg = angle;
            this.isDirty = true;
        }
    }

    @Override
    public int textGetFontWidth(int size, boolean isUtf16, byte[] tx) {
        String drawText;
        try {
            if (isUtf16) {
                drawText = new String(tx, "UTF-16LE");
            } else {
                drawText = new String(tx, this.charCode);
            }
            this.forMetrics.setTextSize(size);
            return (int) this.forMetrics.measureText(drawText);
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
    }

    @Override
    public int textGetFontHeight(int size) {
        this.forMetrics.setTextSize(size);
        return (int) (this.forMetrics.getFontMetrics().bottom - this.forMetrics.getFontMetrics().top);
    }

    /**
     * Called at the start of each engine frame; onDraw waits until onExitFrame.
     */
    public void onEnterFrame() {
        disableDraw();
    }

    public void onExitFrame() {
        // postInvalidate queues the redraw; onDraw can then run, since enableDraw below clears the
        // wait.
        if (this.isDirty) {
            postInvalidate();
            this.isDirty = false;
        }
        enableDraw();
    }

    @Override
    public void textSetScale(float scaleX, float scaleY) {
        if (this.scaleX != scaleX || this.scaleY != scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.isDirty = true;
        }
    }

    @Override
    public void textSetClipRect(Object obj, int left, int top, int right, int bottom) {
        TextData text = (TextData) obj;
        if (text.clipRect == null || text.clipRect.left != left || text.clipRect.top != top || text.clipRect.right != right || text.clipRect.bottom != bottom) {
            if (text.clipRect == null) {
                text.clipRect = new Rect();
            }
            text.clipRect.set(left, top, right, bottom);
            this.isDirty = true;
        }
    }

    @Override
    public void textResetClipRect(Object obj) {
        TextData text = (TextData) obj;
        if (text.clipRect != null) {
            this.isDirty = true;
            text.clipRect = null;
        }
    }
}
