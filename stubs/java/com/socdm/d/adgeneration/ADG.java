/*
 * Stand-in for Ad Generation's banner view ADG (not served by any registry): a plain banner of the
 * chosen frame size filled with the given background colour. No ad is fetched and nothing goes on
 * the network.
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.view.View;

public class ADG extends View {
	public enum AdFrameSize {
		SP(320, 50);

		final int width;
		final int height;

		AdFrameSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	private AdFrameSize frameSize = AdFrameSize.SP;

	public ADG(Context context) {
		super(context);
	}

	/** No ad is fetched, so the ad location is not needed. */
	public void setLocationId(String locationId) {
	}

	public void setAdFrameSize(AdFrameSize frameSize) {
		this.frameSize = frameSize;
		requestLayout();
	}

	public void setAdBackGroundColor(int color) {
		setBackgroundColor(color);
	}

	/** No ad is fetched, so the listener is never called. */
	public void setAdListener(ADGListener listener) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (frameSize.width * density), (int) (frameSize.height * density));
	}
}
