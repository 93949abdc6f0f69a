package com.selrorio.as;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's parts that Robolectric leaves out: a device's media decoders, the store's app page,
 * and a screen, a Bitmap that the game panel's surface draws into and whose texts are kept.
 */
class Host {
	/**
	 * The system property that holds the page https requests read; unset, the network can't be
	 * reached. Each Robolectric sandbox loads Host anew, but the JVM takes one handler factory.
	 */
	private static final String STORE_PAGE = "host.storePage";
	/**
	 * Update checks posted as AsyncTasks, held here until storeAnswers() runs them.
	 */
	private static final List<Runnable> lookups = new ArrayList<Runnable>();

	static {
		// URL.setURLStreamHandlerFactory throws if it is called twice in one JVM, so a system
		// property shared by all sandboxes lets it run only once.
		if (System.getProperties().putIfAbsent("host.storeServed", "true") == null)
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					// The page is read on each connection, so every storeAnswers() call can serve
					// a different page.
					String storePage = System.getProperty(STORE_PAGE);
					if (storePage == null)
						throw new UnknownHostException(url.getHost());
					return new HttpURLConnection(url) {
						@Override
						public void connect() {
						}

						@Override
						public void disconnect() {
						}

						@Override
						public boolean usingProxy() {
							return false;
						}

						@Override
						public int getResponseCode() {
							return HTTP_OK;
						}

						@Override
						public String getContentType() {
							return "text/html; charset=UTF-8";
						}

						@Override
						public InputStream getInputStream() {
							return new ByteArrayInputStream(storePage.getBytes(StandardCharsets.UTF_8));
						}
					};
				}
			});
	}

	final Bitmap bitmap;
	final List<String> texts = new ArrayList<String>();
	final Canvas canvas;
	/**
	 * Each frame draws into the recording canvas.
	 */
	final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			return canvas;
		}
	};

	/**
	 * Starts MainActivity as the launcher does, with the app's static state as a new process has
	 * it. Its update check waits for storeAnswers().
	 */
	static ActivityController<MainActivity> start() {
		// Drops checks left over from an earlier start.
		lookups.clear();
		ShadowPausedAsyncTask.overrideExecutor(lookups::add);
		// These statics outlive any single activity, so each start resets them.
		MainActivity.mediaPlayer = null;
		MainActivity.MENU_DEPTH = 0;
		MainActivity.mExplicitSignOut = false;
		// Gives every data source default media info so that Robolectric's MediaPlayer can prepare
		// it.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Runs the waiting update checks against page (null: no network) and hands their results on.
	 */
	static void storeAnswers(String page) {
		if (page == null)
			System.clearProperty(STORE_PAGE);
		else
			System.setProperty(STORE_PAGE, page);
		for (Runnable lookup : lookups)
			lookup.run();
		// Runs the results the checks posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	Host(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		};
	}

	/**
	 * Presses Start and tells the new panel its surface exists, which starts the game loop.
	 */
	MainGamePanel createSurface(MainActivity main) {
		main.findViewById(R.id.btnStart).performClick();
		// Lets the work posted by the click run before the panel is read.
		shadowOf(Looper.getMainLooper()).idle();
		return surfaceCreated(main.mainGamePanel);
	}

	MainGamePanel surfaceCreated(MainGamePanel panel) {
		for (SurfaceHolder.Callback callback : shadowOf(panel).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		return panel;
	}

	/**
	 * Starts a game and stops its loop after one more frame, which takes the first queued turn,
	 * so the caller steps it with frame().
	 */
	MainGamePanel startGame(MainActivity main) throws InterruptedException {
		// The loop thread is stopped first, so later frame() calls do not race it.
		MainGamePanel panel = stopLoop(createSurface(main));
		frame(panel);
		return panel;
	}

	static MainGamePanel stopLoop(MainGamePanel panel) throws InterruptedException {
		panel.pause();
		panel.getThread().join();
		return panel;
	}

	/**
	 * One turn of MainThread's loop.
	 */
	void frame(MainGamePanel panel) {
		// Only this frame's texts are kept, so contains() checks what is currently shown.
		texts.clear();
		// The snake moves only while check() keeps the game going, as in the loop.
		if (panel.check())
			panel.move();
		panel.render(canvas);
	}
}
