/*
 * Runs the game's main menu and its game screen inside one activity, swapping the content view
 * between the inflated menu layout and a MainGamePanel, with the mainMenu flag telling every
 * lifecycle and back-button path which screen is showing. Background music lives in a static
 * MediaPlayer shared with other activities, and MENU_DEPTH decides whether stopping this activity
 * also stops the music and the Google Play Games connection. Local high scores are kept in private
 * SharedPreferences as one pipe-separated string, and better scores are also sent to the
 * leaderboard when connected. Game state is written into the launching Intent's extras on save and
 * read back in onResume. On Lollipop and later a background task compares the installed version
 * name with the store listing.
 */
package com.selrorio.as;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selrorio.as.model.Const;
import com.selrorio.as.model.Score;
import com.selrorio.as.util.BaseGameUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jsoup.Jsoup;

/**
 * Acts as its own click, preference, quest and Google API connection listener, so every callback
 * below runs on this one instance.
 */
public class MainActivity extends Activity
		implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, QuestUpdateListener,
		GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
	private static final String TAG = MainActivity.class.getSimpleName();
	private int score = 0;
	/**
	 * Stays null until a game is started, so every use of it below is guarded by mainMenu being
	 * false.
	 */
	MainGamePanel mainGamePanel = null;
	/**
	 * Holds the last back-button dialog so that onResume can dismiss it before restoring a game.
	 */
	AlertDialog adExit = null;
	/**
	 * Static so the same player outlives this activity while child screens are open; stopMedia
	 * nulls it so that playMedia builds a new one.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * Raised each time a child activity is opened from the menu; onStop keeps the music playing
	 * and the client connected while it is above zero.
	 */
	public static int MENU_DEPTH = 0;
	/**
	 * True while the menu layout is shown and false while the game panel is shown.
	 */
	boolean mainMenu = true;

	AudioAttributes attributes;
	AudioAttributes.Builder attributesBuilder;
	/**
	 * This activity's own pool, which is released in onDestroy; the game panel's separate pool is
	 * released in onPause.
	 */
	SoundPool soundPool;
	public static final String GAME_PREFS = "AppleSnakeFile";
	/**
	 * Private preferences file that holds the "highScores" string read and written by setHighScore
	 * and getHighScore.
	 */
	private SharedPreferences gamePrefs;
	SoundPool.Builder soundPoolBuilder;

	int soundID_mainmenu;
	public GoogleApiClient mGoogleApiClient;
	/**
	 * Set while a resolution started by onConnectionFailed is pending, so that further failures
	 * are ignored until onActivityResult clears it.
	 */
	private boolean mResolvingConnectionFailure = false;
	private boolean mSignInClicked = false;
	/**
	 * Allows exactly one automatic resolution attempt; onConnectionFailed clears it after the
	 * first one.
	 */
	private boolean mAutoStartSignInFlow = true;
	/**
	 * Request code shared by sign-in resolution and the sign-in intent; onActivityResult reacts
	 * only to this code.
	 */
	private static final int RC_SIGN_IN = 9001;
	private static final int REQUEST_ACHIEVEMENTS = 5001;
	private static final int REQUEST_LEADERBOARD = 1002;
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	/**
	 * Set by the sign-out button so that onStart stops auto-connecting until the sign-in button
	 * clears it.
	 */
	public static boolean mExplicitSignOut = false;
	public static boolean mInSignInFlow = false;

	private static EventCallback eventCallback;
	private static QuestCallback questCallback;
	private ProgressDialog mProgressDialog;
	private ResultCallback<Quests.ClaimMilestoneResult> mClaimMilestoneResultCallback;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All typeface slots get this same font, and this must happen before setContentView,
		// because the overridden setContentView reads Const.MAIN_MENU.
		Const.FONT_SETTING = Typeface.createFromAsset(getAssets(), "Action Man Bold.ttf");
		Const.MAIN_MENU = Const.FONT_SETTING;
		Const.MAIN_MENU_SMALL = Const.FONT_SETTING;
		Const.FONT_HEAD = Const.FONT_SETTING;
		Const.FONT_BALL = Const.FONT_SETTING;
		// Window features must be requested before any content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Only builds the client; the connection itself starts in onStart or from the sign-in
		// button.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES).build();

		setContentView(R.layout.main_menu);
		// The layout's views are new after every inflate, so these listeners are set again
		// whenever the menu layout is restored.
		findViewById(R.id.button_sign_in).setOnClickListener(this);
		findViewById(R.id.button_sign_out).setOnClickListener(this);
		Log.i(getClass().getName(), "is mainMenu=" + mainMenu);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Log.i(TAG, "View added");

		gamePrefs = getSharedPreferences(GAME_PREFS, MODE_PRIVATE);
		// SoundPool.Builder and AudioAttributes exist only from Lollipop on; older devices use the
		// deprecated constructor instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			attributesBuilder = new AudioAttributes.Builder();
			attributesBuilder.setUsage(AudioAttributes.USAGE_GAME);
			attributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
			attributes = attributesBuilder.build();

			soundPoolBuilder = new SoundPool.Builder();
			soundPoolBuilder.setAudioAttributes(attributes);
			soundPool = soundPoolBuilder.build();
		} else {
			// Allows up to 6 simultaneous streams on the music stream; the last argument is the
			// unused source-quality value 0.
			soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		}

		// Starts the looping menu tune unless the shared player is already playing.
		playMedia();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// compare the installed version with the one listed on the Play Store; the page is
			// fetched in the background and onPostExecute compares them on the UI thread.
			new GetLastVersion().execute();
		}
	}

	/**
	 * Reads the installed versionName from the PackageManager; onPostExecute compares it as a
	 * plain string with the store value.
	 */
	private String getCurrentVersion() {
		PackageManager pm = this.getPackageManager();
		PackageInfo pInfo = null;

		try {
			pInfo = pm.getPackageInfo(this.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return pInfo.versionName;
	}

	/**
	 * Launches the sign-in activity; its result comes back to onActivityResult under RC_SIGN_IN.
	 */
	private void signIn() {
		// Start the sign-in activity
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	/**
	 * Connects automatically on each start unless a sign-in flow is running or the user signed
	 * out; the outcome arrives in onConnected or onConnectionFailed.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart(): connecting...");
		if (!mInSignInFlow && !mExplicitSignOut) {
			// auto sign in
			mGoogleApiClient.connect();
		}

		Log.i(TAG, "mGoogleApiClient.isConnected=" + mGoogleApiClient.isConnected());
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * Handles only layout ids; the game panel goes through the inherited setContentView(View). The
	 * cast requires the layout root to be a ViewGroup.
	 */
	public void setContentView(int viewId) {
		View view = LayoutInflater.from(this).inflate(viewId, null);
		ViewGroup group = (ViewGroup) view;
		// Only direct children of the root get the font, which includes any direct-child Button,
		// since Button extends TextView.
		int childCnt = group.getChildCount();
		for (int i = 0; i < childCnt; i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView)
				((TextView) v).setTypeface(Const.MAIN_MENU);

		}
		// The content must be attached before findViewById can find the four buttons below, which
		// are searched across the whole hierarchy, nested or not.
		super.setContentView(view);
		((Button) findViewById(R.id.btnStart)).setTypeface(Const.MAIN_MENU);
		((Button) findViewById(R.id.button_sign_out)).setTypeface(Const.MAIN_MENU);
		((Button) findViewById(R.id.btnAchievement)).setTypeface(Const.MAIN_MENU);
		((Button) findViewById(R.id.btnHighScore)).setTypeface(Const.MAIN_MENU);

	}

	/**
	 * findViewById returns null when the game panel is the content, for example when onConnected
	 * fires mid-game, so the resulting NullPointerException is only logged.
	 */
	private void showSignInBar() {
		try {
			findViewById(R.id.sign_in_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.sign_out_bar).setVisibility(View.GONE);
		} catch (NullPointerException npe) {
			Log.d(getClass().getName(), "e=" + npe.getMessage());
		}
	}

	private void showSignOutBar() {
		try {
			findViewById(R.id.sign_in_bar).setVisibility(View.GONE);
			findViewById(R.id.sign_out_bar).setVisibility(View.VISIBLE);
		} catch (NullPointerException npe) {
			Log.d(getClass().getName(), "e=" + npe.getMessage());
		}
	}

	/**
	 * Opens the Play Games achievements screen only with a live connection; otherwise it asks the
	 * user to sign in.
	 */
	public void onClickAchievement(View view) {
		Log.i(getClass().getName(), "onClickAchievement()");
		Log.i(getClass().getName(), "mGoogleApiClient.isConnected=" + mGoogleApiClient.isConnected());
		if (mGoogleApiClient.isConnected()) {
			startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
		} else {
			Toast.makeText(this, "Google game not connected. Sign in please.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Replaces the menu with a fresh panel; clearing mainMenu turns on the pause, save and restore
	 * paths that use mainGamePanel.
	 */
	public void onClickStartGame(View v) {
		mainGamePanel = new MainGamePanel(this);
		setContentView(mainGamePanel);
		mainMenu = false;
		Log.i(getClass().getName(), "is mainMenu=" + mainMenu);
	}

	/**
	 * Shows the online leaderboard when connected; otherwise it opens the local HighScoreActivity
	 * and raises MENU_DEPTH so that onStop keeps the music going.
	 */
	public void onClickHighScore(View view) {
		Log.i(getClass().getName(), "onClickHighScore()");
		Log.i(getClass().getName(), "mGoogleApiClient.isConnected=" + mGoogleApiClient.isConnected());
		if (mGoogleApiClient.isConnected()) {
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
					getString(R.string.leaderboard_top_score)), REQUEST_LEADERBOARD);
		} else {
			Toast.makeText(this, "Google game not connected. Sign in please.", Toast.LENGTH_SHORT).show();
			Intent highIntent = new Intent(this, HighScoreActivity.class);
			startActivity(highIntent);
			MENU_DEPTH++;
		}
	}

	/**
	 * Raises MENU_DEPTH for the same reason as the local high-score screen.
	 */
	public void onClickOption(View v) {
		Log.i(getClass().getName(), "Click Option...");
		Intent optionIntent = new Intent(this, OptionActivity.class);
		startActivity(optionIntent);
		MENU_DEPTH++;
	}

	public void onClickExit(View v) {
		finishMainMenu();
	}

	/**
	 * Music is released before finishing because the player is static and would otherwise outlive
	 * the activity.
	 */
	private void finishMainMenu() {
		stopMedia();
		finish();
	}

	/**
	 * A new player is created only when none exists or the current one is not playing, so calling
	 * this repeatedly from onResume does not restart a running tune.
	 */
	private void playMedia() {
		try {
			if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
				mediaPlayer = MediaPlayer.create(this, R.raw.littehappytune);
				mediaPlayer.start();
				mediaPlayer.setLooping(true);
			}
		} catch (IllegalStateException e) {
			Toast.makeText(this, "Sorry. Media is not ready. Try again.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rewinds a playing track before reset and release, then nulls the static field so that a
	 * later playMedia builds a new player.
	 */
	private void stopMedia() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mediaPlayer.seekTo(0);
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Stored entries are split first on "|" and then on " - ", so Score.getScoreText must produce
	 * the "date - number - level" form for it to be read back. For example, "D - 120 - Lv3" parses
	 * to the number 120 with level "Lv3". Returns a "You got N point." message only for positive
	 * scores, and an empty string otherwise.
	 */
	public String setHighScore(int exScore, int lv, boolean infinite) {

		String rst = "";
		Log.i(getClass().getName(), "setHighScore=" + exScore);
		SharedPreferences.Editor scoreEdit = gamePrefs.edit();
		// Formats the entry date as year.month.day.
		DateFormat dateForm = new SimpleDateFormat("yyyy.MM.dd");
		// get the current date
		Date now = new Date();
		// format the date
		String dateOutput = dateForm.format(now);
		// get existing values
		SortedSet<Score> scoreSet = new TreeSet<Score>();
		// An empty string means no scores have been stored yet, and that case takes the else
		// branch below.
		String scores = gamePrefs.getString("highScores", "");
		if (scores.length() > 0) {
			String[] exScores = scores.split("\\|");
			// put in set
			for (String eSc : exScores) {
				String[] parts = eSc.split(" - ");
				// Integer.parseInt on the trimmed middle part throws on any entry that is not in
				// the three-part form.
				scoreSet.add(new Score(parts[0], Integer.parseInt(parts[1].trim()), parts[2], false));
			}
			// Taken before the new score is added, so the leaderboard comparison below uses the
			// best stored entry in the set's ordering.
			Score prevBestScore = scoreSet.iterator().next();
			// bring in new score
			Score newScore = new Score(dateOutput, exScore, infinite ? "∞" : "Lv" + lv, false);
			// TreeSet drops an entry that Score's ordering ranks equal to one already in the set.
			scoreSet.add(newScore);
			// submit score to Google Play leaderboard
			if (mGoogleApiClient.isConnected() && newScore.getScoreNum() > prevBestScore.getScoreNum())
				Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_top_score),
						newScore.getScoreNum());
			// write out updated scores
			StringBuilder scoreBuild = new StringBuilder("");
			Iterator<Score> iter = scoreSet.iterator();
			// Writes at most ten entries in set order. With twelve stored scores, only the first
			// ten are kept, joined by "|" with no leading separator because of the s > 0 check.
			for (int s = 0; iter.hasNext() && s < 10; s++) {
				if (s > 0)
					scoreBuild.append("|");
				Score sc = iter.next();
				scoreBuild.append(sc.getScoreText());
			}
			// write out to preferences
			scoreEdit.putString("highScores", scoreBuild.toString());
			scoreEdit.commit();
			// The message reports the new score whether or not it entered the top ten.
			if (newScore.getScoreNum() > 0) {
				rst = "You got " + newScore.getScoreNum() + " point.";
			}
		} else {
			// The first score ever saved is stored alone, and when connected it is submitted
			// without any comparison.
			Score newSc = new Score(dateOutput, exScore, infinite ? "∞" : "Lv" + lv, false);
			// no scores available
			scoreEdit.putString("highScores", newSc.getScoreText());
			scoreEdit.commit();
			// submit score to Google Play leaderboard
			if (mGoogleApiClient.isConnected())
				Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_top_score), exScore);
			if (exScore > 0) {
				rst = "You got " + exScore + " point.";
			}
		}

		return rst;
	}

	/**
	 * Parses the same stored string as setHighScore and returns the number of the first entry in
	 * the set's order, or 0 when nothing is stored.
	 */
	public int getHighScore() {
		StringBuilder scoreBuild = new StringBuilder("");
		Log.i(getClass().getName(), "getHighScore");
		SortedSet<Score> scoreSet = new TreeSet<Score>();
		String scores = gamePrefs.getString("highScores", "");
		if (scores.length() > 0) {
			String[] exScores = scores.split("\\|");
			for (String s : exScores) {
				String[] parts = s.split(" - ");
				scoreSet.add(new Score(parts[0], Integer.parseInt(parts[1].trim()), parts[2], false));
			}
			Iterator<Score> iter = scoreSet.iterator();
			if (iter.hasNext()) {
				Score sc = iter.next();
				return sc.getScoreNum();
			}
		}
		return 0;
	}

	/**
	 * The panel's own sound pool is released only when a game is showing, since mainGamePanel is
	 * null on the menu.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (!mainMenu) {
			mainGamePanel.soundPool.release();
		}
	}

	public void onResume() {
		Log.i(TAG, "onResume...");
		super.onResume();
		Bundle savedInstanceState = getIntent().getExtras();
		Log.i(getClass().getName(), "onResume() restoreSavedInstanceState=" + savedInstanceState);
		// Music follows the default preferences' "musicOn" flag, which is true when unset, on
		// every resume, including the one right after onCreate.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean isMusic = sharedPrefs.getBoolean("musicOn", true);
		if (isMusic) {
			// Music will start playing
			playMedia();
		} else {
			// Music will stop playing
			stopMedia();
		}
		// Restores only when this same instance is on the game screen and the saved pause flag is
		// set; the values come from the Intent extras written by saveGameState.
		if (savedInstanceState != null && !mainMenu && savedInstanceState.getBoolean("mainGamePanel.pause")) {
			this.mainGamePanel = new MainGamePanel(this);
			// These three values go through static setters on MainGamePanel, unlike the per-panel
			// values below.
			MainGamePanel.setAlphaDirection(savedInstanceState.getInt("mainGamePanel.ALPHA_DIRECTON"));
			MainGamePanel.setAlphaSpeed(savedInstanceState.getInt("mainGamePanel.ALPHA_SPEED"));
			MainGamePanel.setMsgSpeed(savedInstanceState.getString("mainGamePanel.MSG_SPEED"));
			mainGamePanel.setSpeedLevel(savedInstanceState.getInt("mainGamePanel.SPEED_LEVEL"));
			mainGamePanel.setGameLevel(savedInstanceState.getInt("mainGamePanel.GAME_LEVEL"));
			mainGamePanel.setShowDotsCount(savedInstanceState.getInt("mainGamePanel.showDotsCount"));
			mainGamePanel.setCars(savedInstanceState.getParcelableArrayList("mainGamePanel.cars"));
			mainGamePanel.setDots(savedInstanceState.getInt("mainGamePanel.dots"));
			mainGamePanel.setApple_x(savedInstanceState.getFloat("mainGamePanel.apple_x"));
			mainGamePanel.setApple_y(savedInstanceState.getFloat("mainGamePanel.apple_y"));
			mainGamePanel.setHeart_x(savedInstanceState.getFloat("mainGamePanel.heart_x"));
			mainGamePanel.setHeart_y(savedInstanceState.getFloat("mainGamePanel.heart_y"));
			mainGamePanel.setLeft(savedInstanceState.getBoolean("mainGamePanel.left"));
			mainGamePanel.setRight(savedInstanceState.getBoolean("mainGamePanel.right"));
			mainGamePanel.setUp(savedInstanceState.getBoolean("mainGamePanel.up"));
			mainGamePanel.setDown(savedInstanceState.getBoolean("mainGamePanel.down"));
			mainGamePanel.setInGame(savedInstanceState.getBoolean("mainGamePanel.inGame"));
			mainGamePanel.setPause(savedInstanceState.getBoolean("mainGamePanel.pause"));
			mainGamePanel.setScore(savedInstanceState.getInt("mainGamePanel.score"));
			mainGamePanel.setHeart(savedInstanceState.getBoolean("mainGamePanel.heart"));
			Log.i(TAG, "onResume isPause=" + mainGamePanel.isPause());
			Log.i(TAG, "onResume !mainMenu=" + (!savedInstanceState.getBoolean("mainMenu")));
			// A back-button dialog left open would otherwise sit over the rebuilt game screen.
			if (adExit != null)
				adExit.dismiss();
			setContentView(mainGamePanel);
			mainMenu = false;
			Log.i(getClass().getName(), "is mainMenu=" + mainMenu);
		}
	}

	/**
	 * Pauses the game first so that the saved pause flag is true, which onResume needs before it
	 * will restore anything.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.i(getClass().getName(), "onSaveInstanceState()");
		super.onSaveInstanceState(savedInstanceState);
		Log.i(getClass().getName(), "onSaveInstanceState... onSaveInstanceState=" + savedInstanceState);
		Log.i(getClass().getName(), "is mainMenu=" + mainMenu);
		if (!mainMenu) {
			mainGamePanel.pause();
			saveGameState();
		}
	}

	/**
	 * Writes into the Intent extras instead of the framework's state Bundle; every key here is
	 * read back under the same name in onResume, so a renamed key has to change in both places.
	 */
	private void saveGameState() {
		Log.i(TAG, "savedInstanceState...");
		Bundle savedInstanceState = new Bundle();
		savedInstanceState.putInt("mainGamePanel.ALPHA_DIRECTON", MainGamePanel.getAlphaDirection());
		savedInstanceState.putInt("mainGamePanel.ALPHA_SPEED", MainGamePanel.getAlphaSpeed());
		savedInstanceState.putString("mainGamePanel.MSG_SPEED", MainGamePanel.getMsgSpeed());
		savedInstanceState.putInt("mainGamePanel.SPEED_LEVEL", mainGamePanel.getSpeedLevel());
		savedInstanceState.putInt("mainGamePanel.GAME_LEVEL", mainGamePanel.getGameLevel());
		savedInstanceState.putInt("mainGamePanel.showDotsCount", mainGamePanel.getShowDotsCount());
		savedInstanceState.putParcelableArrayList("mainGamePanel.cars", mainGamePanel.getCars());
		savedInstanceState.putInt("mainGamePanel.dots", mainGamePanel.getDots());
		savedInstanceState.putFloat("mainGamePanel.apple_x", mainGamePanel.getApple_x());
		savedInstanceState.putFloat("mainGamePanel.apple_y", mainGamePanel.getApple_y());
		savedInstanceState.putFloat("mainGamePanel.heart_x", mainGamePanel.getHeart_x());
		savedInstanceState.putFloat("mainGamePanel.heart_y", mainGamePanel.getHeart_y());
		savedInstanceState.putBoolean("mainGamePanel.left", mainGamePanel.isLeft());
		savedInstanceState.putBoolean("mainGamePanel.right", mainGamePanel.isRight());
		savedInstanceState.putBoolean("mainGamePanel.up", mainGamePanel.isUp());
		savedInstanceState.putBoolean("mainGamePanel.down", mainGamePanel.isDown());
		savedInstanceState.putBoolean("mainGamePanel.inGame", mainGamePanel.isInGame());
		savedInstanceState.putBoolean("mainGamePanel.pause", mainGamePanel.isPause());
		savedInstanceState.putBoolean("mainGamePanel.heart", mainGamePanel.isHeart());
		savedInstanceState.putInt("mainGamePanel.score", mainGamePanel.getScore());
		// putExtras merges these keys into any extras the Intent already carries.
		getIntent().putExtras(savedInstanceState);
	}

	/**
	 * Adds nothing beyond logging; game state is restored in onResume instead.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(getClass().getName(), "onRestoreInstanceState()");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Pauses the game while the dialog is up; the dialog cannot be cancelled, so only NO or YES
	 * closes it.
	 */
	@Override
	public void onBackPressed() {
		if (!mainMenu) {
			mainGamePanel.pause();
		}
		Log.i("back button", "back button pressed");
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setCancelable(false);
		ad.setMessage("Are you sure you want to " + (mainMenu ? "exit" : "go menu") + "? ");
		ad.setNegativeButton("NO", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				if (!mainMenu) {
					// NO resumes the game that was paused above.
					mainGamePanel.resume();
				}
			}
		});
		ad.setPositiveButton("YES", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				if (mainMenu) {
					finishMainMenu();
				} else {
					// YES on the game screen discards the saved game data and rebuilds the menu
					// layout.
					clearGameData();
					setContentView(R.layout.main_menu);
					// The freshly inflated menu has new buttons, so the sign-in and sign-out
					// listeners must be attached again.
					findViewById(R.id.button_sign_in).setOnClickListener(MainActivity.this);
					findViewById(R.id.button_sign_out).setOnClickListener(MainActivity.this);
					mainMenu = true;
					// Shows the sign-out bar directly when already connected; otherwise connect()
					// leads to onConnected or onConnectionFailed, which sets the bars.
					if (mGoogleApiClient.isConnected())
						showSignOutBar();
					else
						mGoogleApiClient.connect();
					Log.i(getClass().getName(), "is mainMenu=" + mainMenu);
				}
			}
		});
		// Kept in adExit so that onResume can dismiss it.
		adExit = ad.create();
		adExit.show();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "Destroying...");
		super.onDestroy();
		// Releases the activity's pool created in onCreate, then clears the saved game extras.
		soundPool.release();
		clearGameData();
	}

	/**
	 * Clears the Bundle that getExtras returns; when the Intent has no extras, the null is only
	 * logged.
	 */
	private void clearGameData() {
		Bundle savedInstanceState = getIntent().getExtras();
		if (savedInstanceState != null) {
			savedInstanceState.clear();
		} else {
			Log.i(getClass().getName(), "clearGameData...savedInstanceState=" + savedInstanceState);
		}

	}

	@Override
	protected void onStop() {
		Log.i(TAG, "Stopping... MENU_DEPTH=" + MENU_DEPTH);
		super.onStop();
		// With no child screen open, leaving the activity stops the music; a child screen keeps it
		// running.
		if (MENU_DEPTH == 0)
			stopMedia();
		// Disconnects when no child screen is open, or whenever the client is connected.
		if (MENU_DEPTH == 0 || mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// Get the preference that changed and determine if it was switched on
		// or off
		String stringValue = sharedPreferences.getString(key, "true");
		Log.i(getClass().getName(), "preference=" + key);
		Log.i(getClass().getName(), "stringValue" + stringValue);
		if (key.equals("musicOn")) {
			// Switch on or off immediately
			if (stringValue.equals("true")) {
				// Start music playing
				playMedia();
			} else {
				// Stop music playing
				stopMedia();
			}
		}

	}

	/**
	 * The sign-in button marks an explicit request so that onConnectionFailed will start a
	 * resolution. The sign-out button sets mExplicitSignOut so that onStart stops auto-connecting.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_sign_in:
			// start the asynchronous sign in flow
			Log.i(TAG, "button_sign_in.onClick");
			mSignInClicked = true;
			mExplicitSignOut = false;
			mGoogleApiClient.connect();
			break;
		case R.id.button_sign_out:
			// sign out.
			Log.i(TAG, "button_sign_out.onClick");
			mSignInClicked = false;
			mExplicitSignOut = true;
			// Signs out of Games before disconnecting, since signOut needs the client.
			Games.signOut(mGoogleApiClient);
			if (mGoogleApiClient.isConnected())
				mGoogleApiClient.disconnect();
			// show sign-in button, hide the sign-out button
			showSignInBar();
			break;
		}
	}

	/**
	 * Claims the quest's current milestone right away, handing the result to
	 * mClaimMilestoneResultCallback.
	 */
	@Override
	public void onQuestCompleted(Quest quest) {
		String message = "You successfully completed quest " + quest.getName();
		Log.i(TAG, message);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		Games.Quests.claim(mGoogleApiClient, quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId())
				.setResultCallback(mClaimMilestoneResultCallback);
	}

	/*
	 * Called whenever you have successfully signed in with Google Play. Shows
	 * the sign-out bar and registers to receive quest updates.
	 */
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "onConnected(): connected to Google APIs");
		showSignOutBar();
		// Registers this activity for quest updates, which arrive in onQuestCompleted.
		Games.Quests.registerQuestUpdateListener(mGoogleApiClient, this);
	}

	/*
	 * Attempt to reconnect
	 */
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended(): attempting to reconnect");
		// Asks the client to connect again as soon as the connection is suspended.
		mGoogleApiClient.connect();
	}

	/*
	 * Called whenever the Google Play Services encounters an error connecting
	 * to the user's account. Attempt to resolve all errors until the user is
	 * signed in, or they cancel.
	 */
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "onConnectionFailed(): attempting to resolve");
		// A resolution is already showing, so a second one is not started.
		if (mResolvingConnectionFailure) {
			Log.d(TAG, "onConnectionFailed(): already resolving, ignoring");
			return;
		}

		// Only a user-clicked attempt or the first automatic one is resolved, and both flags are
		// cleared so that later failures just show the sign-in bar.
		if (mSignInClicked || mAutoStartSignInFlow) {
			mAutoStartSignInFlow = false;
			mSignInClicked = false;
			mResolvingConnectionFailure = true;

			// When BaseGameUtils cannot start a resolution, nothing is pending, so the flag is
			// reset.
			if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, result, RC_SIGN_IN,
					getString(R.string.signin_other_error))) {
				mResolvingConnectionFailure = false;
			}
		}
		showSignInBar();
	}

	/*
	 * Called in response to the sign-in activity
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Clears the resolution flags first so that a later failure can be resolved again, then
		// reconnects on success or shows an error on failure.
		if (requestCode == RC_SIGN_IN) {
			mSignInClicked = false;
			mResolvingConnectionFailure = false;

			if (resultCode == RESULT_OK) {
				// connect after activity
				mGoogleApiClient.connect();
			} else {
				// Bring up an error dialog to alert the user that sign-in
				// failed.
				BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.signin_other_error);
			}
		}

	}

	/**
	 * Casts the result to a quest load result, lists each quest's name and id in one toast, and
	 * closes the buffer once it has been read.
	 */
	class QuestCallback implements ResultCallback {

		MainActivity m_parent;

		public QuestCallback(MainActivity main) {
			m_parent = main;
		}

		public void onResult(Result result) {
			Quests.LoadQuestsResult r = (Quests.LoadQuestsResult) result;
			QuestBuffer qb = r.getQuests();
			String message = "Current quest details: \n";
			Log.i(TAG, "Number of quests: " + qb.getCount());
			for (int i = 0; i < qb.getCount(); i++) {

				message += "Quest: " + qb.get(i).getName() + " id: " + qb.get(i).getQuestId();
			}

			// Closed after the loop because the quest objects are read from the buffer.
			qb.close();
			Toast.makeText(m_parent, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same pattern for events, with one line per event giving its name, id and current value.
	 */
	class EventCallback implements ResultCallback {

		MainActivity m_parent;

		public EventCallback(MainActivity main) {
			m_parent = main;
		}

		public void onResult(Result result) {
			Events.LoadEventsResult r = (Events.LoadEventsResult) result;
			EventBuffer eb = r.getEvents();

			String message = "Current stats: \n";
			Log.i(TAG, "number of events: " + eb.getCount());
			for (int i = 0; i < eb.getCount(); i++) {

				message += "event: " + eb.get(i).getName() + " " + eb.get(i).getEventId() + " " + eb.get(i).getValue()
						+ "\n";
			}
			eb.close();
			Toast.makeText(m_parent, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Holds the store version string found off the UI thread and hands it to onPostExecute.
	 */
	private class GetLastVersion extends AsyncTask<Void, Void, String> {
		String latestVersion;
		boolean updated = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String urlOfAppFromPlayStore = "https://play.google.com/store/apps/details?id=com.selrorio.as";
				latestVersion = Jsoup.connect(urlOfAppFromPlayStore).get()
						.getElementsByAttributeValue("itemprop", "softwareVersion").first().text();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return latestVersion;
		}

		@Override
		protected void onPostExecute(String versionNew) {
			// versionNew is null when the lookup in doInBackground throws, which skips the dialog.
			String versionCurrent = getCurrentVersion();
			// Any difference in the version string shows the dialog, including when the installed
			// version is newer than the listed one; there is no ordering comparison. A menu that was
			// left before the page came has no window for the dialog.
			if (versionNew != null && !versionCurrent.equals(versionNew) && !isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("An Update is Available");

				// Opens the store listing through a market: intent, then closes the dialog.
				builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.selrorio.as")));
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});
				// Not cancelable, so only Update or Cancel closes the dialog.
				builder.setCancelable(false);
				builder.show();
			}
		}
	}
}
