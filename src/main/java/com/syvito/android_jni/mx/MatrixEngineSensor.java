/*
 * Forwards Android sensor readings to the native library and tracks which sensors are attached as
 * the listener. regist and unregist act on the first listed sensor of a given type. The requested
 * flags and rates record what the caller asked for, and the registered flags record which sensors
 * are actually attached. onPause detaches everything but keeps the requests, so onResume can
 * reattach them; release clears both. Orientation readings are also smoothed and turned into a
 * screen orientation, which is reported only once it has been stable for several events.
 */
package com.syvito.android_jni.mx;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

public class MatrixEngineSensor implements SensorEventListener {
	
	private SensorManager manager;
	private List<Sensor> sensors;
	private MatrixEngineJniLib jnilib;
	
	/**
	 * Parallel to sensors by index: holds whether the listener is attached to that sensor, as
	 * returned by registerListener.
	 */
	private boolean[] registered;
	/**
	 * Set by regist and kept across onPause, so onResume can re-register; cleared only by unregist
	 * or release.
	 */
	private boolean[] requested;
	/**
	 * Last rate passed to regist for each sensor, reused by onResume.
	 */
	private int[] rates;
	
	/**
	 * Smoothed azimuth, pitch and roll in degrees, as carried by TYPE_ORIENTATION events.
	 */
	private float[] orientationDeg = new float[3];
	private int orientationCount = 0;
	/**
	 * Weight of each new sample in the smoothing; with 0.2 the old value keeps 80%.
	 */
	private float noiseFact = 0.2f;
	/**
	 * orientation is the last value reported to the native side and is -1 until the first report;
	 * preOrientation is the most recent computed value, and seqCount counts how many computations
	 * in a row repeated it.
	 */
	private int orientation = -1;
	private int preOrientation = -1;
	private int seqCount = 0;
	private float wm[] = new float[16];
	/**
	 * Reference axes in device coordinates, remapped for the display rotation on the first
	 * orientation event.
	 */
	private float y_axis[] = { 0, -1, 0, 0 };
	private float x_axis[] = { -1, 0, 0, 0 };
	
	/**
	 * Outputs for the rotated reference axes, reused on every event.
	 */
	private final float[] y_axis2 = new float[4];
	private final float[] x_axis2 = new float[4];
	
	/**
	 * With a null manager every field stays null and every other method does nothing. With an
	 * empty sensor list the arrays are empty.
	 */
	public MatrixEngineSensor(SensorManager _manager, MatrixEngineJniLib _jnilib) {
		if(_manager != null) {
			this.manager = _manager;
			this.jnilib = _jnilib;
			
			sensors = manager.getSensorList(Sensor.TYPE_ALL);
			
			if(sensors != null){
				registered = new boolean[sensors.size()];
				Arrays.fill(registered, false);
				requested = new boolean[sensors.size()];
				Arrays.fill(requested, false);
				rates = new int[sensors.size()];
				Arrays.fill(rates, 0);
			}
		}
	}
	
	/**
	 * Only the first listed sensor of this type is detached, and its request is cleared so
	 * onResume will not restore it; a type with no sensor is ignored.
	 */
	protected void unregist(int sensorID) {
		if(manager != null && sensors != null) {
			for(int i = 0; i < sensors.size(); i++){
				Sensor s = sensors.get(i);
				if(s.getType() == sensorID) {
					if(registered[i]) {
						manager.unregisterListener(this, s);
					}
					requested[i] = registered[i] = false;
					return;
				}
			}
		}
	}
	
	/**
	 * Unlike onPause, this also forgets every request.
	 */
	protected void release() {
		if(manager != null && sensors != null) {
			manager.unregisterListener(this);
			Arrays.fill(registered, false);
			Arrays.fill(requested, false);
		}
	}
	
	/**
	 * Keeps requested and rates, so onResume reattaches the same set.
	 */
	protected void onPause() {
		if(manager != null && sensors != null) {
			manager.unregisterListener(this);
			Arrays.fill(registered, false);
		}
	}
	
	/**
	 * Records the request and rate even when registerListener fails, so onResume retries. An
	 * already attached sensor is not re-registered, so a new rate takes effect only after an
	 * onPause/onResume cycle. Returns false for a type with no sensor.
	 */
	protected boolean regist(int sensorID, int rate) {
		if(manager != null && sensors != null) {
			boolean res = false;
			for(int i = 0; i < sensors.size(); i++){
				Sensor s = sensors.get(i);
				if(s.getType() == sensorID) {
					if(!(registered[i])) {
						registered[i] = manager.registerListener(this, s, rate);
					}
					requested[i] = true;
					rates[i] = rate;
					res = registered[i];
					break;
				}
			}
			return res;
		}
		
		return false;
	}
	
	/**
	 * Reattaches each requested sensor that is not attached, at its stored rate.
	 */
	protected void onResume() {
		if(manager != null && sensors != null) {
			for(int i = 0; i < sensors.size(); i++){
				Sensor s = sensors.get(i);
				if(requested[i]) {
					if(!(registered[i])) {
						registered[i] = manager.registerListener(this, s, rates[i]);
					}
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each case passes the raw values to the native library; only orientation gets extra
		// processing.
		switch(event.sensor.getType()) {
       	case Sensor.TYPE_LIGHT :
       		jnilib.mxeExEventLightChange(event.accuracy, event.values[0]);
       	break;
          
       	case Sensor.TYPE_ACCELEROMETER :
       		jnilib.mxeExEventAccelerometerChange(event.accuracy, event.values[0], event.values[1], event.values[2]);
       	break;
       	
       	case Sensor.TYPE_MAGNETIC_FIELD :
       		jnilib.mxeExEventMagneticFieldChange(event.accuracy, event.values[0], event.values[1], event.values[2]);
       	break;
       	
       	case Sensor.TYPE_ORIENTATION :
       		jnilib.mxeExEventDeviceOrientationChange(event.accuracy, event.values[0], event.values[1], event.values[2]);
       		// 最初のイベントで状態をリセットし、画面の回転に合わせて基準軸を補正する
       		if (orientationCount == 0) {
            	// orientationCount is only ever incremented, so this reset runs only on the first
            	// orientation event this object receives.
            	orientationDeg[0] = orientationDeg[1] = orientationDeg[2] = 0;
    			seqCount = 0;
    			orientation = -1;
    			preOrientation = -1;
            	WindowManager winmgr = (WindowManager) jnilib.getContext().getSystemService(Context.WINDOW_SERVICE);
        		Display d = winmgr.getDefaultDisplay();
        		int r = d.getOrientation();
        		float wmout[] = new float[16];
        		// wm starts as identity, so the remap yields a pure axis permutation for the
        		// display rotation; ROTATION_0 uses the identity directly.
        		Matrix.setIdentityM(wm, 0);
        		if (r == Surface.ROTATION_0) {
        			Matrix.setIdentityM(wmout, 0);
        		} else if (r == Surface.ROTATION_90) {
        			SensorManager.remapCoordinateSystem(wm,
        					SensorManager.AXIS_Y, SensorManager.AXIS_X, wmout);
        		} else if (r == Surface.ROTATION_180) {
        			SensorManager.remapCoordinateSystem(wm,
        					SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, wmout);
        		} else if (r == Surface.ROTATION_270) {
        			SensorManager.remapCoordinateSystem(wm,
        					SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, wmout);
        		}
        		Matrix.multiplyMV(y_axis, 0, wmout, 0, y_axis, 0);
        		Matrix.multiplyMV(x_axis, 0, wmout, 0, x_axis, 0);
            } else {
            	// Exponential smoothing: an old azimuth of 10 and a reading of 20 give 10*0.8 +
            	// 20*0.2 = 12.
            	orientationDeg[0] = orientationDeg[0] * (1.0f - noiseFact) + event.values[0] * noiseFact;
            	orientationDeg[1] = orientationDeg[1] * (1.0f - noiseFact) + event.values[1] * noiseFact;
            	orientationDeg[2] = orientationDeg[2] * (1.0f - noiseFact) + event.values[2] * noiseFact;
            }
            // The first five events only prime the smoothing. The count climbs to 5, where 5*0.2
            // is no longer below 1.0, so classification starts with the sixth event.
            if (orientationCount * noiseFact < 1.0f) {
            	orientationCount++;
            } else {
            	// Rotates by the smoothed azimuth about z, pitch about x and roll about y, then
            	// applies that rotation to both reference axes.
            	Matrix.setIdentityM(wm, 0);
            	Matrix.rotateM(wm, 0, orientationDeg[0], 0, 0, 1);
            	Matrix.rotateM(wm, 0, orientationDeg[1], 1, 0, 0);
            	Matrix.rotateM(wm, 0, orientationDeg[2], 0, 1, 0);
            	Matrix.multiplyMV(y_axis2, 0, wm, 0, y_axis, 0);
            	Matrix.multiplyMV(x_axis2, 0, wm, 0, x_axis, 0);
            	int orientationNew;
				// Picks whichever rotated axis has the larger z component by magnitude. The y axis
				// gives 0 when positive and 2 otherwise; the x axis gives 3 when positive and 1
				// otherwise. For example, y z 0.3 and x z 0.7 give 3.
				if (y_axis2[2] > 0) { // portrait
					if (x_axis2[2] > 0) { // landscape_right
						if (x_axis2[2] > y_axis2[2]) { // if landscape_right is
														// nearer, use
														// landscape_right as
														// temp orientation
							orientationNew = 3;
						} else { // otherwise use portrait
							orientationNew = 0;
						}
					} else { // landscape_left
						if (-x_axis2[2] > y_axis2[2]) { // if landscape_left is
														// nearer, use
														// landscape_left as
														// temp orientation
							orientationNew = 1;
						} else { // otherwise use portrait
							orientationNew = 0;
						}
					}
				} else { // portrait_down
					if (x_axis2[2] > 0) { // landscape_right
						if (x_axis2[2] > -y_axis2[2]) { // if landscape_right is
														// nearer, use
														// landscape_right as
														// temp orientation
							orientationNew = 3;
						} else { // otherwise use portrait_down
							orientationNew = 2;
						}
					} else { // landscape_left
						if (-x_axis2[2] > -y_axis2[2]) { // if landscape_left is
															// nearer, use
															// landscape_left
															// as temp
															// orientation
							orientationNew = 1;
						} else { // otherwise use portrait_down
							orientationNew = 2;
						}
					}
				}
				// A changed value restarts the count. A value is reported only after seven
				// identical results in a row (seqCount reaches 6), and only if it differs from the
				// last report; since orientation starts at -1, the first stable value is always
				// reported.
				if (preOrientation != orientationNew) {// orientation changes
														// reset counter
					seqCount = 0;
					preOrientation = orientationNew;
				} else {
					seqCount++;
					if (seqCount > 5 && orientation != orientationNew) {
						orientation = orientationNew;
						jnilib.mxeExEventScreenOrientationChange(orientation);
					}
				}
            }
       	break;
       	
       	case Sensor.TYPE_PROXIMITY :
       		jnilib.mxeExEventProximityChange(event.accuracy, event.values[0]);
       	break;
       	
       	case Sensor.TYPE_TEMPERATURE :
       		jnilib.mxeExEventTemperatureChange(event.accuracy, event.values[0]);
       	break;
       	}
	}
	
}
