/*
 * Robolectric tests for the menu side of the app: local high scores, the Score and Const.lpad
 * helpers, the options screen and the settings it writes, the music across menu screens, the exit
 * and back dialogs, and the store update check. Each test starts MainActivity through Host.start,
 * which resets MainActivity's music and menu-depth statics and holds the update lookup until
 * Host.storeAnswers runs it. MENU_DEPTH counts open sub-screens: opening one raises it and that
 * screen's finish lowers it.
 */
package com.selrorio.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.widget.ListAdapter;

import com.selrorio.as.model.Const;
import com.selrorio.as.model.Score;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void highScoresListTheBestFirstWhenSignedOut() {
		MainActivity main = Host.start().get();
		// Scores are stored best first whatever order they are set in. While signed out, High
		// Score shows a toast and opens the local list instead.
		main.setHighScore(10, 1, false);
		main.setHighScore(30, 2, false);
		main.findViewById(R.id.button_sign_out).performClick();
		main.findViewById(R.id.btnHighScore).performClick();
		assertEquals("Google game not connected. Sign in please.", ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(HighScoreActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, MainActivity.MENU_DEPTH);
		HighScoreActivity list = Robolectric.buildActivity(HighScoreActivity.class, started).setup().get();
		ListAdapter scores = list.getListAdapter();
		assertEquals(2, scores.getCount());
		assertTrue(((String) scores.getItem(0)).endsWith(" -    30 - Lv2"));
		assertTrue(((String) scores.getItem(1)).endsWith(" -    10 - Lv1"));
		list.finish();
		assertEquals(0, MainActivity.MENU_DEPTH);
	}

	@Test
	public void highScoresKeepTheTenBestAndShowAnEmptyList() {
		MainActivity main = Host.start().get();
		// With nothing stored, the list has no rows at all.
		assertEquals(0, Robolectric.buildActivity(HighScoreActivity.class).setup().get().getListAdapter().getCount());
		// Of the twelve scores 10 to 120, only the ten best stay, 120 down to 30. The last call
		// passes true, which labels its level ∞ instead of Lv1.
		for (int score = 1; score <= 12; score++)
			main.setHighScore(score * 10, 1, score == 12);
		String[] kept = main.getSharedPreferences(MainActivity.GAME_PREFS, 0).getString("highScores", "").split("\\|");
		assertEquals(10, kept.length);
		assertTrue(kept[0].endsWith("   120 - ∞"));
		assertTrue(kept[9].endsWith("    30 - Lv1"));
		assertEquals(120, main.getHighScore());
	}

	@Test
	public void scoresSortBestFirstAndPadTheirNumber() {
		Score low = new Score("2026.12.12", 7, "Lv1", false);
		Score high = new Score("2026.12.12", 42, "Lv3", false);
		// compareTo puts higher scores first. lpad pads on the left with repeats of the pad text,
		// keeps only the first characters of a longer text, and turns null text and a null pad
		// into spaces.
		assertTrue(high.compareTo(low) < 0 && low.compareTo(high) > 0 && low.compareTo(low) == 0);
		assertEquals("2026.12.12 -    42 - Lv3", high.getScoreText());
		assertEquals("aba42", Const.lpad("42", 5, "ab"));
		assertEquals("123", Const.lpad("12345", 3, " "));
		assertEquals("   ", Const.lpad(null, 3, null));
	}

	@SuppressWarnings("deprecation")
	@Test
	public void optionsLandInTheSettingsTheMenuAndTheNextGameRead() throws Exception {
		ActivityController<MainActivity> menu = Host.start();
		MainActivity main = menu.get();
		// A null view is enough to open OptionActivity. The menu is then stopped, as it would be
		// behind that screen.
		main.onClickOption(null);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(OptionActivity.class.getName(), started.getComponent().getClassName());
		menu.pause().stop();
		ActivityController<OptionActivity> options = Robolectric.buildActivity(OptionActivity.class, started).setup();
		PreferenceActivity screen = options.get();
		((CheckBoxPreference) screen.findPreference("musicOn")).setChecked(false);
		((CheckBoxPreference) screen.findPreference("soundOn")).setChecked(false);
		((CheckBoxPreference) screen.findPreference("infinite")).setChecked(true);
		((ListPreference) screen.findPreference("dotSize")).setValue("30");
		// finish is where MENU_DEPTH drops back. The four changed settings are already in the
		// default preferences.
		screen.finish();
		options.pause().stop().destroy();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(main);
		assertFalse(settings.getBoolean("soundOn", true));
		assertEquals("30", settings.getString("dotSize", ""));

		// Back on the menu with music off, no player is created.
		menu.restart().resume();
		assertNull(MainActivity.mediaPlayer);
		// A dot size of 30 with infinite mode gives a goal of 36 * 64. The apple one 30 px cell
		// ahead is eaten on the second check and adds 40 segments, with no coin sound because
		// sound is off.
		MainGamePanel panel = new Host(1080, 1920).startGame(main);
		assertEquals(30f, Const.DOT_SIZE, 0);
		assertEquals(36 * 64, Const.GOAL_DOTS);
		panel.setApple_x(panel.getCars().get(0).getX() + 30);
		panel.setApple_y(panel.getCars().get(0).getY());
		panel.check();
		panel.move();
		panel.check();
		assertEquals(6 + 40, panel.getCars().size());
		assertFalse(shadowOf(panel.soundPool).wasResourcePlayed(R.raw.coin_1));
	}

	@Test
	public void musicPlaysWhileAMenuScreenIsOpenAndStopsWithTheMenu() {
		// While a sub-screen is open, stopping the menu keeps the music playing. Once that screen
		// has finished, stopping the menu ends the player, and the next resume has music playing
		// again.
		ActivityController<MainActivity> menu = Host.start();
		menu.get().onClickOption(null);
		menu.pause().stop();
		assertTrue(MainActivity.mediaPlayer.isPlaying());
		Robolectric.buildActivity(OptionActivity.class).setup().get().finish();
		menu.restart().resume();
		MediaPlayer music = MainActivity.mediaPlayer;
		menu.pause().stop();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		menu.restart().resume();
		assertTrue(MainActivity.mediaPlayer.isPlaying());
	}

	@Test
	public void exitAndBackLeaveTheMenu() throws Exception {
		MainActivity main = Host.start().get();
		// Back on the menu asks before exiting, and Yes finishes the activity. onClickExit
		// finishes without asking and leaves no player.
		main.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit? ", shadowOf(ask).getMessage());
		Host.press(ask, AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());

		main = Host.start().get();
		main.onClickExit(null);
		assertTrue(main.isFinishing());
		assertNull(MainActivity.mediaPlayer);
	}

	@Test
	public void backInAGamePausesItAndYesReturnsToTheMenu() throws Exception {
		// Back during a game pauses the panel and asks first. No lets the loop go on, and Yes,
		// pressed after the loop is stopped, returns to the menu, whose sign-out and sign-in
		// buttons still switch the bars.
		MainActivity main = Host.start().get();
		MainGamePanel panel = new Host(1080, 1920).createSurface(main);
		main.onBackPressed();
		assertTrue(panel.isPause());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to go menu? ", shadowOf(ask).getMessage());
		Host.press(ask, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(panel.getThread().isAlive());
		main.onBackPressed();
		Host.stopLoop(panel);
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		main.findViewById(R.id.button_sign_out).performClick();
		assertTrue(main.findViewById(R.id.sign_in_bar).isShown());
		main.findViewById(R.id.button_sign_in).performClick();
		assertTrue(main.findViewById(R.id.sign_out_bar).isShown());
	}

	@Test
	public void updateCheckShowsNoDialogWhenTheStoreCannotBeReadOrListsThisVersion() {
		// An unreachable store shows no dialog, and neither does a page whose softwareVersion
		// matches the app's.
		Host.start();
		Host.storeAnswers(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Host.start();
		Host.storeAnswers("<span itemprop=\"softwareVersion\">1.0</span>");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test(timeout = 60000)
	public void theMenuShowsBeforeTheStoreAnswersAndADifferentVersionOffersTheUpdate() {
		// The menu is up before the lookup finishes. A page naming another version offers the
		// update, and Yes opens the store's details page for the package.
		MainActivity main = Host.start().get();
		assertTrue(main.findViewById(R.id.btnStart).isShown());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Host.storeAnswers("<span itemprop=\"softwareVersion\">1.1</span>");
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("An Update is Available", shadowOf(update).getTitle());
		Host.press(update, AlertDialog.BUTTON_POSITIVE);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.selrorio.as"), market.getData());
	}
}
