/*
 * Starts MainActivity under Robolectric through Host, then checks the state it reaches right away:
 * the four menu buttons showing, the start button's typeface, portrait orientation, a connected
 * client with the sign-in bar gone, and looping music.
 */
package com.selrorio.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;

import com.selrorio.as.model.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTheMenuSignedInWithMusic() {
		MainActivity main = Host.start().get();
		for (int id : new int[] { R.id.btnStart, R.id.btnHighScore, R.id.btnAchievement, R.id.button_sign_out })
			assertTrue(main.findViewById(id).isShown());
		assertSame(Const.MAIN_MENU, ((Button) main.findViewById(R.id.btnStart)).getTypeface());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		// This passes only if MainActivity called connect(), since the stub client turns connected
		// only there.
		assertTrue(main.mGoogleApiClient.isConnected());
		assertEquals(View.GONE, main.findViewById(R.id.sign_in_bar).getVisibility());
		assertTrue(MainActivity.mediaPlayer.isPlaying());
		assertTrue(MainActivity.mediaPlayer.isLooping());
	}
}
