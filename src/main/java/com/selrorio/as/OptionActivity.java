package com.selrorio.as;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits musicOn, soundOn, infinite and dotSize in the default SharedPreferences.
 */
public class OptionActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	/**
	 * Back also ends in finish(), so either way out of this screen lowers the count exactly once.
	 */
	@Override
	public void finish() {
		super.finish();
		// Back on the menu: MainActivity.onStop may stop the music again.
		MainActivity.MENU_DEPTH--;
	}
}
