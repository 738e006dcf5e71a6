package com.syvito.android_jni.mx;

/**
 * Compatibility options.
 */
public class MatrixEngineCompatibility {

	public int options;

	// compatibility options
	public static final int COMPT_RENDER_TEXT_YPOSITION = (1 << 0);
	/**
	 * Every bit is set, so any option added later is on by default.
	 */
	public static final int COMPT_ALL = 0xffffffff;

	public MatrixEngineCompatibility() {
		options = COMPT_ALL;
	}

	/**
	 * Test for an option
	 * 
	 * @param selection the selection mask to test
	 * @return true if the option is on
	 */
	public boolean isOn(int selection) {
		// With a mask of several bits, this is true when any one of them is set.
		return (options & selection) != 0;
	}

	/**
	 * Turn an option on
	 * 
	 * @param selection the selection mask to turn on
	 */
	public void on(int selection) {
		options |= selection;
	}

	/**
	 * Turn an option off
	 * 
	 * @param selection the selection mask to turn off
	 */
	public void off(int selection) {
		options &= ~selection;
	}

}
