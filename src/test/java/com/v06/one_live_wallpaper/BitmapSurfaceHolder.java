/*
 * Lets a wallpaper engine paint as on a device while the test reads what it painted. handTo must
 * run first, in Android's order, so the engine has a sized surface before any frame. After that,
 * lockCanvas and unlockCanvasAndPost carry each frame, and frames() and pixel() read the results.
 * The remaining SurfaceHolder calls do nothing or return fixed values.
 */
package com.v06.one_live_wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Stand-in for the surface that Android hands a wallpaper engine: its canvas draws into a Bitmap, and it counts
 * the frames posted. Drawing and reading pixels both hold this object's monitor.
 */
class BitmapSurfaceHolder implements SurfaceHolder {
	/**
	 * Left visible so callers can write it out; readers hold this object's monitor, as pixel()
	 * does.
	 */
	final Bitmap bitmap;
	private int frames;

	BitmapSurfaceHolder(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Hands this surface to the engine as Android does: the engine is created on it, then the surface is created and
	 * given its size.
	 */
	void handTo(WallpaperService.Engine engine) {
		engine.onCreate(this);
		engine.onSurfaceCreated(this);
		engine.onSurfaceChanged(this, PixelFormat.RGBA_8888, bitmap.getWidth(), bitmap.getHeight());
	}

	synchronized int frames() {
		return frames;
	}

	synchronized int pixel(int x, int y) {
		return bitmap.getPixel(x, y);
	}

	@Override
	public Canvas lockCanvas() {
		// Every call wraps the same bitmap, so each frame paints over the last and anything not
		// repainted stays.
		return new Canvas(bitmap);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public synchronized void unlockCanvasAndPost(Canvas canvas) {
		// Only posted frames count; a canvas locked but never posted adds nothing.
		frames++;
	}

	@Override
	public Rect getSurfaceFrame() {
		// Always the bitmap's full size, matching the size reported in handTo.
		return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public Surface getSurface() {
		return null;
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}
}
