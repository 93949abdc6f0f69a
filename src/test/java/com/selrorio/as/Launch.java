package com.selrorio.as;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does, on a 1080 x 1920 phone, and saves the main menu and one
 * game frame to target/screens. Run it with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch {

	@Test
	public void launch() throws Exception {
		MainActivity main = Host.start().get();
		// The directory may already exist.
		new File("target/screens").mkdirs();
		View menu = main.getWindow().getDecorView();
		Bitmap menuShot = Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888);
		menu.draw(new Canvas(menuShot));
		save(menuShot, "target/screens/menu.png");

		// The window is 360 x 640 dp at xxhdpi, which is three pixels per dp, so the board is 1080
		// x 1920.
		Host screen = new Host(menu.getWidth(), menu.getHeight());
		screen.startGame(main).render(screen.canvas);
		save(screen.bitmap, "target/screens/game.png");
	}

	private static void save(Bitmap bitmap, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + new File(path).getAbsolutePath());
	}
}
