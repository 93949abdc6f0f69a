package com.selrorio.as;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's parts that Robolectric leaves out: a device's media decoders, and a screen, a Bitmap
 * that the game panel's surface draws into.
 */
class Host {
	final Bitmap bitmap;
	final Canvas canvas;
	final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			return canvas;
		}
	};

	/**
	 * Starts MainActivity as the launcher does, with the app's static state as a new process has
	 * it.
	 */
	static ActivityController<MainActivity> start() {
		MainActivity.mediaPlayer = null;
		MainActivity.MENU_DEPTH = 0;
		MainActivity.mExplicitSignOut = false;
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	Host(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}

	/**
	 * Presses Start, tells the panel its surface exists, then pauses the game loop so the caller
	 * steps it with check(), move() and render().
	 */
	MainGamePanel startGame(MainActivity main) throws InterruptedException {
		main.findViewById(R.id.btnStart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MainGamePanel panel = main.mainGamePanel;
		for (SurfaceHolder.Callback callback : shadowOf(panel).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		panel.pause();
		panel.getThread().join();
		return panel;
	}
}
