/*
 * Stand-in for Google Play services (not served here): only the members this app calls.
 */
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.Result;

public interface Events {
	interface LoadEventsResult extends Result {
		EventBuffer getEvents();
	}
}
