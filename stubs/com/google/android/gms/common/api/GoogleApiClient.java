/*
 * Stand-in for Google Play services (not served here): only the members this app calls.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

/**
 * Connecting always succeeds at once: the client is marked connected and the callbacks it was
 * built with hear onConnected.
 */
public class GoogleApiClient {
	private ConnectionCallbacks callbacks;
	private boolean connected = false;

	public void connect() {
		connected = true;
		if (callbacks != null)
			callbacks.onConnected(null);
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
	}

	public static final class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		/**
		 * Listener is dropped, so onConnectionFailed never fires, unlike Play services.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}
}
