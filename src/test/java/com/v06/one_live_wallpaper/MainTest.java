/*
 * Drives Main as the system would: setupService creates the service, onCreateEngine yields an
 * engine, and a BitmapSurfaceHolder gives that engine a bitmap whose frame count and pixels the
 * tests check. The tests cover AboutActivity starting once per stored "version" in the default
 * shared preferences and the painting cycle while visible. They also check that painting stops
 * when hidden or when the surface is destroyed, and that touches switch day and night or turn the
 * lunette. stop() tears down any engine a test started, so its painting does not run into the next
 * test.
 */
package com.v06.one_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import java.time.LocalDateTime;
import java.time.ZoneId;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The service, its engine and the painting thread, driven as Android drives them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
	// The placeholder drawables' colours.
	static final int DIAL_DAY = Color.rgb(235, 228, 210);
	/**
	 * Pixels are compared with these for exact equality, so they must match the drawables' colours
	 * exactly.
	 */
	static final int DIAL_NIGHT = Color.rgb(20, 24, 48);
	static final int LUNETTE_DAY = Color.rgb(70, 110, 170);
	static final int HOURS_DAY = Color.rgb(20, 20, 20);
	static final int MINUTES_DAY = Color.rgb(30, 110, 40);
	static final int SECONDS_DAY = Color.rgb(210, 30, 30);

	private WallpaperService.Engine engine;
	private BitmapSurfaceHolder holder;

	/**
	 * Builds a new service each time and keeps the engine and holder so stop() can release them.
	 */
	private void start(int width, int height) {
		engine = Robolectric.setupService(Main.class).onCreateEngine();
		holder = new BitmapSurfaceHolder(width, height);
		holder.handTo(engine);
	}

	private void touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and position reach the
		// engine.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@After
	public void stop() {
		// Tests that never call start() leave engine null.
		if (engine != null) {
			engine.onSurfaceDestroyed(holder);
			engine.onDestroy();
		}
	}

	@Test
	public void whatsNewStartsOncePerVersion() {
		Main main = Robolectric.setupService(Main.class);
		main.onCreateEngine();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("1.0-1", PreferenceManager.getDefaultSharedPreferences(main).getString("version", null));

		// Same service again: with "1.0-1" already stored, no activity is started.
		main.onCreateEngine();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void visibleEngineDrawsTheTimeAboutOnceASecondUntilHiddenOrDestroyed() throws Exception {
		// Fixes the time the hands show, which the pixel checks below depend on.
		SystemClock.setCurrentTimeMillis(
				LocalDateTime.of(2026, 12, 16, 3, 30, 45).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		start(480, 800);
		engine.onVisibilityChanged(true);
		// At about one frame a second, 2.3 s gives 2 frames; the range 1 to 3 allows for when the
		// first frame lands.
		Thread.sleep(2300);
		engine.onVisibilityChanged(false);
		int frames = holder.frames();
		assertTrue("frames in 2.3 s: " + frames, frames >= 1 && frames <= 3);

		// The hands turn about (240, 300), 100 dp above the centre: hours at 105.375°, minutes at
		// 184.5°, seconds at 270°.
		assertEquals(DIAL_DAY, holder.pixel(10, 10));
		// (240, 200) lies 100 px straight above the centre, inside the lunette but clear of the
		// hands.
		assertEquals(LUNETTE_DAY, holder.pixel(240, 200));
		assertEquals(HOURS_DAY, holder.pixel(298, 316));
		assertEquals(MINUTES_DAY, holder.pixel(231, 419));
		// The seconds hand points left at 270°, so (70, 300) is 170 px left of the centre on its
		// row.
		assertEquals(SECONDS_DAY, holder.pixel(70, 300));

		// Hidden: the cycle under way may still end with a frame, then none.
		Thread.sleep(1500);
		frames = holder.frames();
		Thread.sleep(1200);
		// 1.2 s is longer than one cycle, so a running cycle would have added a frame.
		assertEquals(frames, holder.frames());

		// Destroyed: the thread has stopped, so showing it again draws nothing.
		engine.onSurfaceDestroyed(holder);
		engine.onVisibilityChanged(true);
		Thread.sleep(1200);
		assertEquals(frames, holder.frames());

		// Created again for the same engine, the surface is drawn on once more.
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		Thread.sleep(1200);
		assertTrue(holder.frames() > frames);
	}

	@Test
	public void tapInBottomAreaSwitchesDayAndNightAtOnce() {
		start(480, 800);
		// At this height x 100 is outside the bottom area, so the tap draws nothing.
		touch(MotionEvent.ACTION_DOWN, 100, 565);
		assertEquals(0, holder.frames());

		touch(MotionEvent.ACTION_DOWN, 240, 565);
		// The engine was never made visible, so this frame comes from the tap itself, drawn at
		// once.
		assertEquals(1, holder.frames());
		assertEquals(DIAL_NIGHT, holder.pixel(10, 10));

		touch(MotionEvent.ACTION_DOWN, 240, 565);
		assertEquals(DIAL_DAY, holder.pixel(10, 10));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void smallerSurfaceScalesTheDialAndItsTouchAreas() {
		// At density 2 the dial is 960x1600 px; on 800x1600 it is scaled by 5/6 and starts 133 px
		// from the top, so the bottom area spans y 1025 to 1125.
		start(800, 1600);
		touch(MotionEvent.ACTION_DOWN, 400, 1075);
		assertEquals(1, holder.frames());
		// Worked: 1600 × 5/6 ≈ 1333 px tall, leaving (1600 − 1333) / 2 ≈ 133 px above, so row 130
		// keeps the bitmap's initial 0 and row 136 is dial.
		assertEquals(0, holder.pixel(10, 130));
		assertEquals(DIAL_NIGHT, holder.pixel(10, 136));
	}

	@Test
	public void dragFromRightAreaTurnsTheLunetteFromItsAngleAtTouchDown() {
		start(480, 800);
		// The lunette is a square over (40, 100)-(439, 499); turned, its corner leaves (45, 105).
		touch(MotionEvent.ACTION_DOWN, 425, 300);
		touch(MotionEvent.ACTION_MOVE, 425, 345);
		touch(MotionEvent.ACTION_MOVE, 425, 390);
		// After two 45 px moves the lunette's corner has left (45, 105), which now shows the dial.
		assertEquals(DIAL_DAY, holder.pixel(45, 105));
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(10, shadowOf(vibrator).getMilliseconds());

		touch(MotionEvent.ACTION_UP, 425, 390);
		touch(MotionEvent.ACTION_MOVE, 425, 300);
		// Two frames in all, one per move during the drag; neither down, up nor a move after up
		// draws.
		assertEquals(2, holder.frames());

		touch(MotionEvent.ACTION_DOWN, 425, 300);
		// Dragging back up 90 px from a new touch-down undoes the earlier turn, so each drag
		// starts from the angle the lunette had at touch-down, not from zero.
		touch(MotionEvent.ACTION_MOVE, 425, 210);
		assertEquals(LUNETTE_DAY, holder.pixel(45, 105));
	}
}
