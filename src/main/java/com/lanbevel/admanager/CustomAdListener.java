package com.lanbevel.admanager;

/**
 * Every callback is a no-op, so a subclass overrides only the events it needs. Nothing here fires
 * the callbacks itself; whoever holds the listener must call them.
 */
public class CustomAdListener {
	/**
	 * {@link CustomAdListener} class is a listener for receiving
	 * notifications on ad events. It can be subclassed.
	 */

	public void onAdClosed() {
		// Code to be executed when an ad is closed.
	}
	/**
	 * Called when an ad has failed to load. The error code argument
	 * can be used to determine the cause.
	 */
	public void onAdFailedToLoad(int errorCode) {
		// Code to be executed when an ad request fails.
	}

	/**
	 * Called when an ad leaves the application (e.g., to go to the browser).
	 */
	public void onAdLeftApplication() {
		// Code to be executed when the user has left the app.
	}

	/**
	 * This method will be called when an {@code AdManager} ad has loaded.
	 */
	public void onAdLoaded() {
		// Code to be executed when an ad finishes loading.
	}

	/**
	 * This method will be called when an {@code AdManager} ad opens overlay
	 * that requires the user's interaction before returning to the app.
	 */
	public void onAdOpened() {
		// Code to be executed when an ad opens an overlay that
		// covers the screen.
	}
	/**
	 * This method will be called when an {@code AdManager} ad records an impression.
	 */
	public void onAdImpression() {
		// Code to be executed when an ad records an impression.
	}
	/**
	 * This method will be called when an {@code AdManager} ad is clicked.
	 */
	public void onAdClicked() {
		// Code to be executed when an ad is clicked.
	}
}
