/*
 * Stand-in for StartApp's SDK, which no registry serves: told when an ad shows, hides or is clicked.
 */
package com.startapp.android.publish;

public interface AdDisplayListener {
	void adHidden(Ad ad);

	void adDisplayed(Ad ad);

	void adClicked(Ad ad);
}
