/*
 * Stand-in for Google Play services (not served here): only the members this app calls.
 */
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result> {
	void setResultCallback(ResultCallback<? super R> callback);
}
