/*
 * Stand-in for Google Play services (not served here): only the members this app calls.
 */
package com.google.android.gms.games.quest;

public interface QuestUpdateListener {
	void onQuestCompleted(Quest quest);
}
