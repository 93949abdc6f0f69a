/*
 * Stand-in for Google Play services (not served here): only the members this app calls.
 */
package com.google.android.gms.games.quest;

/**
 * Handed to QuestUpdateListener by the games service.
 */
public interface Quest {
	String getName();

	String getQuestId();

	Milestone getCurrentMilestone();
}
