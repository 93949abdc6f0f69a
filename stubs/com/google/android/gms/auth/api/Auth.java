/*
 * Stand-in for Google Play services (not served here): only the members this app calls.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
	public static final SignInApi GoogleSignInApi = new SignInApi();

	public static final class SignInApi {
		public Intent getSignInIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
		}
	}
}
