/*
 * Stand-in for Google Play services (not served here): only the members this app calls.
 */
package com.google.android.gms.games.event;

public interface Event {
	String getName();

	String getEventId();

	long getValue();
}
