package com.selrorio.as.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Dialogs and resolutions for Google Play Games sign-in failures.
 */
public class BaseGameUtils {
	private static final String TAG = BaseGameUtils.class.getSimpleName();

	/**
	 * Starts the result's resolution for requestCode and returns true; without one, or when it
	 * cannot be sent, shows fallbackErrorMessage in a dialog and returns false.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
			int requestCode, String fallbackErrorMessage) {
		if (result.hasResolution()) {
			try {
				// The outcome comes back to the activity's onActivityResult under requestCode.
				result.startResolutionForResult(activity, requestCode);
				return true;
			} catch (IntentSender.SendIntentException e) {
				Log.w(TAG, "resolution not sent: " + e.getMessage());
			}
		}
		showDialog(activity, fallbackErrorMessage);
		return false;
	}

	/**
	 * Shows the string errorDescription after a sign-in activity returned resultCode.
	 */
	public static void showActivityResultError(Activity activity, int requestCode, int resultCode, int errorDescription) {
		Log.w(TAG, "request " + requestCode + " ended with " + resultCode);
		showDialog(activity, activity.getString(errorDescription));
	}

	private static void showDialog(Activity activity, String message) {
		// The OK button only closes the dialog.
		new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
	}
}
