/*
 * Robolectric tests for MainActivity's game services: the sign-in and sign-out bars, handling of
 * connection failures, achievements, the leaderboard, quests, saved game state, and the connection
 * as the menu stops and starts. Calls into the games API are seen through log lines under the
 * Games and Quests tags and through the intents the activity starts for a result. Every test
 * starts MainActivity through Host.start, and several also play frames through a Host.
 */
package com.selrorio.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.selrorio.as.model.Const;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

	/**
	 * Returns the Games-tag messages in logging order; the tests check unlock and submitScore
	 * calls through them.
	 */
	private static List<String> gamesLog() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Games"))
			messages.add(item.msg);
		return messages;
	}

	/**
	 * This failure carries a resolution intent, so onConnectionFailed has something to start.
	 */
	private static ConnectionResult failure(MainActivity main) {
		return new ConnectionResult(
				PendingIntent.getActivity(main, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE));
	}

	@Test
	public void signOutAndInSwitchTheBars() {
		ActivityController<MainActivity> menu = Host.start();
		MainActivity main = menu.get();
		main.findViewById(R.id.button_sign_out).performClick();
		assertFalse(main.mGoogleApiClient.isConnected());
		assertTrue(main.findViewById(R.id.sign_in_bar).isShown());
		menu.pause().stop().restart().start().resume();
		assertFalse(main.mGoogleApiClient.isConnected());
		main.findViewById(R.id.button_sign_in).performClick();
		assertTrue(main.mGoogleApiClient.isConnected());
		assertTrue(main.findViewById(R.id.sign_out_bar).isShown());
		assertFalse(main.findViewById(R.id.sign_in_bar).isShown());
	}

	@Test
	public void connectionFailuresResolveOnceAndOnlyWhenAsked() {
		// The first failure starts its resolution with request code 9001 and shows the sign-in
		// bar. RESULT_OK for 9001 then connects and shows the sign-out bar.
		MainActivity main = Host.start().get();
		main.onConnectionFailed(failure(main));
		assertEquals(9001, shadowOf(main).getLastIntentSenderRequest().requestCode);
		assertTrue(main.findViewById(R.id.sign_in_bar).isShown());
		main.onConnectionFailed(failure(main));
		main.onActivityResult(9001, Activity.RESULT_OK, null);
		assertTrue(main.findViewById(R.id.sign_out_bar).isShown());

		// A failure with no resolution shows no dialog unless sign in was just pressed. In that
		// case the other-error message appears and the sign-in bar stays.
		main.onConnectionFailed(new ConnectionResult(null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		main.findViewById(R.id.button_sign_in).performClick();
		main.onConnectionFailed(new ConnectionResult(null));
		String error = main.getString(R.string.signin_other_error);
		assertEquals(error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(main.findViewById(R.id.sign_in_bar).isShown());

		// reset drops the earlier dialog, so the check sees that RESULT_CANCELED for 9001 shows
		// the message again.
		ShadowAlertDialog.reset();
		main.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertEquals(error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void achievementsOpenWhenSignedInAndClearedLevelsUnlockThem() throws Exception {
		// Signed out, the button only shows a toast. Signed in, it opens the achievements screen
		// with request code 5001.
		MainActivity main = Host.start().get();
		main.findViewById(R.id.button_sign_out).performClick();
		main.findViewById(R.id.btnAchievement).performClick();
		assertEquals("Google game not connected. Sign in please.", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.button_sign_in).performClick();
		main.findViewById(R.id.btnAchievement).performClick();
		IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());
		assertEquals(5001, screen.requestCode);

		Host host = new Host(1080, 1920);
		MainGamePanel panel = host.startGame(main);
		// A goal of 6 equals the starting length, so the next frame clears level 1. From level
		// index 4 the next frame clears level 5, and each clear logs its unlock.
		Const.GOAL_DOTS = 6;
		host.frame(panel);
		panel.setGameLevel(4);
		host.frame(panel);
		assertTrue(gamesLog().containsAll(List.of("unlock achievement_level1_clear", "unlock achievement_level5_clear")));
	}

	@Test
	public void theLeaderboardOpensWhenSignedInAndGetsEachNewBest() {
		MainActivity main = Host.start().get();
		// Without signing out first, High Score opens the leaderboard with code 1002 and leaves
		// MENU_DEPTH at 0. Only scores above the best so far are submitted: 10, then 30, but not
		// 20.
		main.findViewById(R.id.btnHighScore).performClick();
		IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("leaderboard_top_score", screen.intent.getStringExtra("leaderboardId"));
		assertEquals(1002, screen.requestCode);
		assertEquals(0, MainActivity.MENU_DEPTH);
		main.setHighScore(10, 1, false);
		main.setHighScore(30, 1, false);
		main.setHighScore(20, 1, false);
		assertEquals(List.of("submitScore leaderboard_top_score 10", "submitScore leaderboard_top_score 30"),
				gamesLog());
	}

	@Test
	public void aCompletedQuestIsToldAndClaimed() {
		MainActivity main = Host.start().get();
		// The quest supplies only a name, an id and a current milestone. Completing it shows a
		// toast with the name and logs a claim of that quest and milestone.
		Milestone milestone = () -> "milestone1";
		main.onQuestCompleted(new Quest() {
			public String getName() {
				return "Eat";
			}

			public String getQuestId() {
				return "quest1";
			}

			public Milestone getCurrentMilestone() {
				return milestone;
			}
		});
		assertEquals("You successfully completed quest Eat", ShadowToast.getTextOfLatestToast());
		assertEquals("claim quest1 milestone1", ShadowLog.getLogsForTag("Quests").get(0).msg);
	}

	@Test
	public void aSavedGameComesBackAfterStopAndRestart() throws Exception {
		ActivityController<MainActivity> controller = Host.start();
		MainActivity main = controller.get();
		Host host = new Host(1080, 1920);
		// The game is resumed and given a turn. Stopping the menu and saving its state then pauses
		// the panel and ends its thread.
		MainGamePanel saved = host.startGame(main);
		saved.resume();
		saved.addKeyQue(Const.ARROW_RIGHT);
		controller.pause().stop().saveInstanceState(new Bundle());
		assertTrue(saved.isPause());
		saved.getThread().join();
		// Beyond this process the intent travels as a Parcel.
		Parcel parcel = Parcel.obtain();
		main.getIntent().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		main.setIntent(Intent.CREATOR.createFromParcel(parcel));

		// The restart builds a new panel from the saved state. It is still paused and keeps the
		// speed level, apple and segment positions, and its loop starts only once its surface is
		// created.
		controller.restart().start().resume();
		MainGamePanel restored = main.mainGamePanel;
		assertNotSame(saved, restored);
		assertTrue(restored.isPause());
		assertEquals(4, restored.getSpeedLevel());
		assertEquals(saved.getApple_x(), restored.getApple_x(), 0);
		assertEquals(saved.getCars().size(), restored.getCars().size());
		for (int i = 0; i < saved.getCars().size(); i++)
			assertEquals(saved.getCars().get(i).getX(), restored.getCars().get(i).getX(), 0);
		host.surfaceCreated(restored);
		assertTrue(restored.getThread().isAlive());
		Host.stopLoop(restored);
	}

	@Test
	public void leavingTheMenuForASubScreenKeepsTheMusicButNotTheConnection() {
		ActivityController<MainActivity> menu = Host.start();
		// With a sub-screen counted as open, stopping the menu keeps the music playing but
		// disconnects, and start connects again.
		MainActivity.MENU_DEPTH = 1;
		menu.pause().stop();
		assertTrue(MainActivity.mediaPlayer.isPlaying());
		assertFalse(menu.get().mGoogleApiClient.isConnected());
		menu.restart().start();
		assertTrue(menu.get().mGoogleApiClient.isConnected());
	}
}
