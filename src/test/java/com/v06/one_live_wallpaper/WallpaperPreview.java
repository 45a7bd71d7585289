/*
 * Runs the wallpaper end to end and saves a picture of it; nothing is asserted. If the first
 * engine asks for AboutActivity, the activity is built from that intent and its dialog title and
 * page are printed. The engine then paints on a BitmapSurfaceHolder, and each touch is followed by
 * a pause so the effect is drawn. The bitmap is written under the holder's monitor before the
 * engine is shut down in Android's order.
 */
package com.v06.one_live_wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: does Android's part under Robolectric, which stands in for it. It creates the service and its engine,
 * starts the activity the service asks for, shows the engine a 480x800 surface at this machine's time, delivers the
 * touches given as -Dtouches=ACTION:X:Y,... (down, move, up; in pixels) and writes the last frame to
 * target/wallpaper.png. Run by: mvn -B test -Dtest=WallpaperPreview
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperPreview {

	@Test
	public void run() throws Exception {
		// Sets the clock the engine reads to the machine's real time, so the hands show the
		// current time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Main main = Robolectric.setupService(Main.class);
		WallpaperService.Engine engine = main.onCreateEngine();
		// Null when the stored version already matches, in which case no activity is built.
		Intent started = shadowOf(main).getNextStartedActivity();
		if (started != null) {
			AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
			System.out.println("Started " + started.getComponent().getShortClassName() + ": \""
					+ shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + "\" showing "
					+ shadowOf(about.myWebView).getLastLoadedUrl());
		}

		BitmapSurfaceHolder holder = new BitmapSurfaceHolder(480, 800);
		holder.handTo(engine);
		engine.onVisibilityChanged(true);
		// Gives the painting cycle time to draw before any touch is sent.
		Thread.sleep(2000);

		for (String touch : System.getProperty("touches", "").split(",")) {
			// Skips empty entries, such as those from an unset property or doubled commas.
			if (touch.isEmpty()) {
				continue;
			}
			// An entry missing a coordinate throws ArrayIndexOutOfBoundsException, and a
			// non-number throws NumberFormatException; either one ends the run.
			String[] parts = touch.split(":");
			int action = switch (parts[0]) {
				case "down" -> MotionEvent.ACTION_DOWN;
				case "move" -> MotionEvent.ACTION_MOVE;
				case "up" -> MotionEvent.ACTION_UP;
				default -> throw new IllegalArgumentException("Unknown touch action: " + touch);
			};
			engine.onTouchEvent(MotionEvent.obtain(0, 0, action, Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), 0));
			System.out.println("Touch " + touch);
			Thread.sleep(200);
		}

		File png = new File("target/wallpaper.png");
		// Holds the holder's monitor while encoding, as its pixel() reads do.
		synchronized (holder) {
			try (FileOutputStream out = new FileOutputStream(png)) {
				holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		System.out.println("Last frame: " + png.getAbsolutePath());
		// Hidden, then surface destroyed, then engine destroyed, the same order stop() in MainTest
		// follows.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}
}
