/*
 * Checks the dialog AboutActivity shows on creation: its title, that it cannot be cancelled, the
 * asset page in the activity's web view, and that its positive button finishes the activity. Each
 * test gets a fresh activity taken through its whole lifecycle, so the dialog is already showing
 * when the test starts. The back test fills the web view's history itself and expects back to step
 * through it before finishing.
 */
package com.v06.one_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The "What's new" dialog and its keys. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	private static final String PAGE = "file:///android_asset/about.html";
	private ActivityController<AboutActivity> controller;
	private AboutActivity activity;

	@Before
	public void create() {
		// setup() runs creation through resume, so the dialog exists before getLatestAlertDialog
		// looks for it.
		controller = Robolectric.buildActivity(AboutActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Sends both halves of a press through dispatchKeyEvent, as a real key arrives, so whichever
	 * half the activity handles gets delivered.
	 */
	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void dialogShowsThePageAndOkFinishes() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("What's new", shadowOf(dialog).getTitle().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(PAGE, shadowOf(activity.myWebView).getLastLoadedUrl());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the click left queued on the main looper before the finishing check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWalksTheHistoryFirstAndTheStateIsSaved() {
		shadowOf(activity.myWebView).pushEntryToHistory(PAGE);
		shadowOf(activity.myWebView).pushEntryToHistory("file:///android_asset/next.html");
		Bundle state = new Bundle();
		// The saved bundle holds the shadow web view's history under this key, in push order.
		controller.saveInstanceState(state);
		assertEquals(Arrays.asList(PAGE, "file:///android_asset/next.html"),
				state.getStringArrayList("ShadowWebView.History"));

		// With two entries in the history, the first back goes back once in the web view and does
		// not finish.
		back();
		assertEquals(1, shadowOf(activity.myWebView).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		back();
		// The count stays at 1 while the activity finishes, so this press is not passed to the web
		// view.
		assertEquals(1, shadowOf(activity.myWebView).getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void homeFinishes() {
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		assertTrue(activity.isFinishing());
	}
}
