package com.v06.one_live_wallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * <p>
 * This class is the entry point of this live wallpaper.
 * We check here if the application version has changed, and in that case we need to display the splash screen
 * that will handle with the news about the new version.
 * </p>
 * <p>
 * Draw code is in the MyPaintingThread class, driven by the engine inner class.
 * </p>
 * 
 */
public class Main extends WallpaperService {
	private static String TAG;
	private static String ENGINE_TAG;
	private static final boolean debug = false;

	private static int ID = 0;
	private static int ENGINE_ID = 0;

	/**
	 * Called when the wallpaper service is created.
	 */
	@Override
	public void onCreate() {
		TAG = "Main " + ID;
		ID++;
		super.onCreate();
	}

	/**
	 * Called when the wallpaper service is destroyed.
	 */

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called when wallpaper creates an engine. We check the recorded application version using the shared
	 * preferences and then create a new object of V06_One_LiveWallpaper_Thread_Engine class.
	 */
	@Override
	public Engine onCreateEngine() {
		/*
		 * Checks PackageInfo from the package:
		 *  - it contains the version information which the AndroidManifest.xml file
		 * Basically, we check if the installed application version is the same than the one which has been previously
		 * recorded in the shared preferences. 
		 * If not we record the installed version information in the preferences and display the splash screen with application news.
		 */		
		try {
			PackageInfo myPackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String installedVersion = myPackageInfo.versionName + "-" + myPackageInfo.versionCode;
			SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			String recordedVersion = mySharedPreferences.getString("version", "");
			// No recorded version, or a different one (for example "1.2-5" against "1.1-4"), means
			// an install or update. The splash shows once per version.
			if (!installedVersion.equals(recordedVersion)) {
				// commit() writes synchronously, so an engine created right after this one already
				// sees the new version and does not show the splash a second time.
				mySharedPreferences.edit().putString("version", installedVersion).commit();
				showSplash();
			}
		} catch (PackageManager.NameNotFoundException nnfe) {
			// A failed lookup only skips the version check. An engine is still returned, so the
			// wallpaper keeps running.
			Log.e(TAG, "Error during onCreateEngine\n" + nnfe.getMessage());
		}
		return new V06_One_LiveWallpaper_Thread_Engine();
	}
	
	/**
	 * Invokes AboutActivity activity that will display a dialog with what is new in the current version.
	 */	
	private void showSplash() {
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.setClassName("com.v06.one_live_wallpaper", //
				"com.v06.one_live_wallpaper.AboutActivity");
		// A service has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myIntent);
	}	

	/**
	 * This class sets up the engine and forwards the surface, visibility and touch events to the painting thread.
	 * It is not static so that it can access to fields and methods of its parent.
	 */
	public class V06_One_LiveWallpaper_Thread_Engine extends Engine {

		private MyPaintingThread mMyPaintingThread;

		/**
		 * Constructor of the class that just setup the engine tag.
		 */
		V06_One_LiveWallpaper_Thread_Engine() {
			// The tag is static, so each new engine renames it for all engines.
			ENGINE_TAG = "V06_One_LiveWallpaper_Thread_Engine " + ENGINE_ID;
			ENGINE_ID++;
		}

		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		}

		/**
		 * Called when wallpaper engine created. In our case we create the background painting thread that will
		 * run in background and handle all the graphical rendering, and we enable touch events.
		 */
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			mMyPaintingThread = new MyPaintingThread(surfaceHolder, getApplicationContext());
			// Without this the engine receives no onTouchEvent calls, and the day/night and
			// lunette touch areas would not respond.
			setTouchEventsEnabled(true);

		}

		/**
		 * Called when wallpaper engine destroyed. In our case we set the background painting thread variable to null.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			mMyPaintingThread = null;
		}

		/**
		 * Called when wallpaper SurfaceHolder is created by the system. We just start the background painting thread
		 * associated to the surface holder.
		 */
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			// A Thread can be started only once, so a surface created again for this engine gets a
			// new painting thread, which draws at once if the wallpaper is already visible.
			if (mMyPaintingThread.getState() != Thread.State.NEW) {
				mMyPaintingThread = new MyPaintingThread(holder, getApplicationContext());
				if (isVisible()) {
					mMyPaintingThread.resumePainting();
				}
			}
			mMyPaintingThread.start();
		}

		/**
		 * Called when wallpaper SurfaceHolder is destroyed by the system. We just stop the background painting thread
		 * associated to the surface holder.
		 */
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);

			boolean retry = true;
			mMyPaintingThread.stopPainting();
			// Retries the join after an interruption, so this returns only once the thread has
			// left run() and can no longer draw on the destroyed surface.
			while (retry) {
				try {
					mMyPaintingThread.join();
					retry = false;
				} catch (InterruptedException ie) {
					Log.e(TAG, "Error during onSurfaceDestroyed\n" + ie.getMessage());
				}
			}
		}

		/**
		 * Called when wallpaper visibility changes. When it becomes visible, we restart the background painting thread.
		 * And when it become invisible, we pause the background painting thread.
		 * 
		 * @param visible
		 *            a boolean indicating whether the visibility is true or false
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				mMyPaintingThread.resumePainting();
			} else {
				mMyPaintingThread.pausePainting();
			}
		}

		/**
		 * Called when the format or size of the wallpaper surface changes. In our case we call
		 * <code>setSurfaceSize</code>
		 * for the background painting thread to deal with these changes.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Recomputes the center, scale and touch areas from the new size.
			mMyPaintingThread.setSurfaceSize(holder, width, height);
		}

		/**
		 * Here we don't care because we don't move the wallpaper when user is sliding between screen of its launcher
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
		}

		/**
		 * Called to inform you of the wallpaper receiving a touch event. In fact we do nothing here, just forward this
		 * event to the thread using the MyPaintingThread.onTouchEvent(event) method.
		 * 
		 * @param event
		 *            The motion event.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			mMyPaintingThread.onTouchEvent(event);
		}
	}
}
