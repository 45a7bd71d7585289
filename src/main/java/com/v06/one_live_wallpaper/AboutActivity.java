package com.v06.one_live_wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * <p>
 * This activity displays current news about the application in a dialog box
 * </p>
 * 
 */
public class AboutActivity extends Activity {
	private static String TAG;
	private static final boolean debug = false;
	private static int ID = 0;
	View myView;
	WebView myWebView;

	/**
	 * Called when we create this activity. Basically, it invokes the
	 * showNews method that display a dialog box with current application news.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The tag is static, so each new instance renames it for all instances.
		TAG = "AboutActivity " + ID;
		ID++;
		showNews();
	}

	/**
	 * This method display a dialog box with current application news.
	 * News (currently in about.html file) are displayed in the webview that itself is located in layout file.
	 * OK button just finish the activity.
	 */
	private void showNews() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		myView = getLayoutInflater().inflate(R.layout.about, null);
		myWebView = myView.findViewById(R.id.webview);
		myWebView.setWebChromeClient(new WebChromeClient());
		myWebView.loadUrl("file:///android_asset/about.html");
		// The dialog cannot be cancelled, so Ok is the only way to close it, and Ok always
		// finishes the activity too. A cancel would close the dialog but leave the activity open.
		builder.setView(myView).setCancelable(false).setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				}).setNegativeButton(null, null).setTitle("What's new").setOnKeyListener(
				new DialogInterface.OnKeyListener() {
					// The dialog has the focus, so its key presses are handed to onKeyDown.
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return event.getAction() == KeyEvent.ACTION_DOWN && onKeyDown(keyCode, event);
					}
				}).show();
	}

	/**
	 * Called when we resumes this activity. Basically, it just calls superclass
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Called when we need to save the activity's state. In here the webview needs to save its state so we invoke webview
	 * saveState method storing its state in the Bundle which is passed in as the argument
	 */
	@Override
	protected void onSaveInstanceState(Bundle state) {
		// Stores the WebView's page and history in the bundle so they can be restored with the
		// activity.
		myWebView.saveState(state);
	}

	/**
	 * Sets a onKeyDown method handling to change webview behaviour.
	 * If the back key is touched and the web page has an history, the webview goes to the previous page.
	 * If the home key is touched, the activity is finished.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If this is the BACK key, if the WebView has history to move back,
			// we return true so that we'll
			// stay in this Activity when hitting Back.
			if (myWebView.canGoBack()) {
				// Back walks the WebView history first. Only when there is none does the default
				// handling run.
				myWebView.goBack();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// If this is the HOME key, we just finish this activity
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
