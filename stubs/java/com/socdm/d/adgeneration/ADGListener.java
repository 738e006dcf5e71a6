/*
 * Stand-in for Ad Generation's ADGListener (not served by any registry): the callbacks that
 * MainActivity's listener overrides. The banner stand-in fetches no ad, so it calls none of them.
 */
package com.socdm.d.adgeneration;

public abstract class ADGListener {
	public abstract void onReceiveAd();

	public abstract void onFailedToReceiveAd();

	public abstract void onInternalBrowserOpen();

	public abstract void onInternalBrowserClose();

	public abstract void onVideoPlayerStart();

	public abstract void onVideoPlayerEnd();
}
