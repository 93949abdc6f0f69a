/*
 * Stand-in for Google Play services (not served here): only the members this app calls.
 */
package com.google.android.gms.games.quest;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Claims are only logged; the listener is kept for the service to call.
 */
public class Quests {
	private static final String TAG = Quests.class.getSimpleName();
	QuestUpdateListener listener;

	public PendingResult<ClaimMilestoneResult> claim(GoogleApiClient client, String questId, String milestoneId) {
		Log.i(TAG, "claim " + questId + " " + milestoneId);
		// The callback is never called, unlike Play services.
		return callback -> Log.i(TAG, "claim result goes to " + callback);
	}

	public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
		this.listener = listener;
	}

	public interface ClaimMilestoneResult extends Result {
	}

	public interface LoadQuestsResult extends Result {
		QuestBuffer getQuests();
	}
}
