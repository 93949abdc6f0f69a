/*
 * Stand-in for Google Play services (not served here): only the members this app calls.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.quest.Quests;

/**
 * Achievements and scores are only logged; the screens are Intents that name them.
 */
public final class Games {
	private static final String TAG = Games.class.getSimpleName();
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope();
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final Quests Quests = new Quests();

	/**
	 * Only logs here, whereas Play Games services really sign the player out.
	 */
	public static void signOut(GoogleApiClient client) {
		Log.i(TAG, "signOut");
	}

	public static final class AchievementsApi {
		public void unlock(GoogleApiClient client, String id) {
			Log.i(TAG, "unlock " + id);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}

	public static final class LeaderboardsApi {
		/**
		 * Only logs here; the real service records the score. unlock above likewise only logs.
		 */
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Log.i(TAG, "submitScore " + leaderboardId + " " + score);
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId",
					leaderboardId);
		}
	}
}
