package com.selrorio.as;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

/**
 * Lists the local high scores that MainActivity.setHighScore stores, best first.
 */
public class HighScoreActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String scores = getSharedPreferences(MainActivity.GAME_PREFS, MODE_PRIVATE).getString("highScores", "");
		// An empty string would split into one blank entry, so when no scores are stored the list
		// stays empty.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				scores.length() > 0 ? scores.split("\\|") : new String[0]));
	}

	@Override
	public void finish() {
		super.finish();
		// Back on the menu: MainActivity.onStop may stop the music again.
		MainActivity.MENU_DEPTH--;
	}
}
