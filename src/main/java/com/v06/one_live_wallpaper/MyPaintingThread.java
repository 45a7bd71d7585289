package com.v06.one_live_wallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * <p>
 * This class performs all of the actual work for this service.
 * In our case is is mainly a painting thread that deals with all the graphics rendering, draw
 * and animation within a wallpaper.
 * </p>
 * 
 */
public class MyPaintingThread extends Thread {
	private static String TAG;
	private static int id = 0;
	private static final boolean debug = false;

	private SurfaceHolder surfaceHolder;
	private int width;
	private int height;
	private boolean run;
	private boolean wait;
	private Context context;

	int centerX;
	int centerY;
	int bitmapWidth;
	int bitmapHeight;

	private long previousTime;
	private long currentTime;

	private boolean nightTime = false;
	private Bitmap dialBM;
	private Bitmap lunetteBM;
	private Bitmap hoursBM;
	private Bitmap minutesBM;
	private Bitmap secondsBM;

	boolean scaled = false;

	float density = 1;
	float scale = 1;

	float bottomTouchCenterX = 240f;
	float bottomTouchCenterY = 565f;

	float bottomTouchDeltaX = 50f;
	float bottomTouchDeltaY = 30f;

	float rightTouchCenterX = 425f;
	float rightTouchCenterY = 300f;

	float rightTouchDeltaX = 30f;
	float rightTouchDeltaY = 50f;

	private float lunetteAngle = 0f;
	private float lunetteAngleOld = 0f;

	public MyPaintingThread(SurfaceHolder surfaceHolder, Context context) {
		TAG = "MyPaintingThread " + id;
		id++;
		this.surfaceHolder = surfaceHolder;
		this.context = context;
		myVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		density = context.getResources().getDisplayMetrics().density;

		// The touch areas are given in dp and converted to pixels. At density 1.5 the bottom area
		// spans x 285-435 and y 802.5-892.5.
		bottomTouchXmin = (bottomTouchCenterX - bottomTouchDeltaX) * density;
		bottomTouchXmax = (bottomTouchCenterX + bottomTouchDeltaX) * density;
		bottomTouchYmin = (bottomTouchCenterY - bottomTouchDeltaY) * density;
		bottomTouchYmax = (bottomTouchCenterY + bottomTouchDeltaY) * density;
		rightTouchXmin = (rightTouchCenterX - rightTouchDeltaX) * density;
		rightTouchXmax = (rightTouchCenterX + rightTouchDeltaX) * density;
		rightTouchYmin = (rightTouchCenterY - rightTouchDeltaY) * density;
		rightTouchYmax = (rightTouchCenterY + rightTouchDeltaY) * density;

		getBitmaps();

		// The thread starts paused and draws nothing until the wallpaper becomes visible.
		wait = true;
		// the lunette and the hands are drawn 100dp above the screen center
		centerOffsetY = -100f * density;
	}

	/**
	 * Pauses the painting thread
	 */
	public void pausePainting() {
		wait = true;
	}

	/**
	 * Resume the painting thread
	 */
	public void resumePainting() {
		wait = false;
		synchronized (this) {
			this.notify();
		}
	}

	/**
	 * This is the method that contains all the work for the thread. Called when thread starts, it loops until
	 * <code>stopPainting</code> is called.
	 */
	@Override
	public void run() {
		run = true;
		previousTime = System.currentTimeMillis();
		currentTime = System.currentTimeMillis();
		while (run) {
			synchronized (this) {
				if (!wait) {
					// Sleeps in 250 ms steps until at least 931 ms have passed, which takes four
					// steps, so the dial redraws about once a second. The loop holds this object's
					// monitor, so resumePainting and stopPainting wait for the current cycle to
					// end before their notify runs.
					while (currentTime < previousTime + 931L) {
						try {
							sleep(250);
						} catch (Exception ex) {
							Log.e(TAG, "Error during run\n" + ex.getMessage());
						}
						currentTime = System.currentTimeMillis();
					}
					updateUI();
					previousTime = currentTime;
				} else {
					try {
						// A paused thread parks here until resumePainting or stopPainting notifies
						// it. pausePainting only sets the flag, so it takes effect at the start of
						// the next cycle.
						wait();
					} catch (Exception ex) {
						Log.e(TAG, "Error during run\n" + ex.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Stop the painting thread
	 */
	public void stopPainting() {
		this.run = false;
		synchronized (this) {
			this.notify();
		}
	}

	/**
	 * Setup the surfaceholder size
	 * 
	 * @param surfaceHolder
	 * @param width
	 * @param height
	 */
	public void setSurfaceSize(SurfaceHolder surfaceHolder, int width, int height) {
		if (this.surfaceHolder != surfaceHolder) {
			this.surfaceHolder = surfaceHolder;
		}
		this.width = width;
		this.height = height;
		centerX = this.width / 2;
		centerY = this.height / 2;
		// The dial bitmap must already be decoded here, which the getBitmaps call in the
		// constructor ensures.
		bitmapWidth = dialBM.getWidth();
		bitmapHeight = dialBM.getHeight();

		// start again from the unscaled touch areas so repeated size changes don't accumulate
		bottomTouchXmin = (bottomTouchCenterX - bottomTouchDeltaX) * density;
		bottomTouchXmax = (bottomTouchCenterX + bottomTouchDeltaX) * density;
		bottomTouchYmin = (bottomTouchCenterY - bottomTouchDeltaY) * density;
		bottomTouchYmax = (bottomTouchCenterY + bottomTouchDeltaY) * density;
		rightTouchXmin = (rightTouchCenterX - rightTouchDeltaX) * density;
		rightTouchXmax = (rightTouchCenterX + rightTouchDeltaX) * density;
		rightTouchYmin = (rightTouchCenterY - rightTouchDeltaY) * density;
		rightTouchYmax = (rightTouchCenterY + rightTouchDeltaY) * density;

		if ((this.width < bitmapWidth) || (this.height < bitmapHeight)) {
			// The surface is smaller than the dial, so the whole drawing shrinks to fit and keeps
			// its proportions. A 480x800 surface with a 600x900 dial gives min(0.8, 0.889) = 0.8.
			// The dial then fills the width, and the touch areas move down by the (800 - 720) / 2
			// = 40 px margin, already in pixels.
			scale = Math.min((float) this.width / (float) bitmapWidth, (float) this.height / (float) bitmapHeight);
			bottomTouchXmin = bottomTouchXmin * scale;
			bottomTouchXmax = bottomTouchXmax * scale;
			bottomTouchYmin = bottomTouchYmin * scale;
			bottomTouchYmax = bottomTouchYmax * scale;
			rightTouchXmin = rightTouchXmin * scale;
			rightTouchXmax = rightTouchXmax * scale;
			rightTouchYmin = rightTouchYmin * scale;
			rightTouchYmax = rightTouchYmax * scale;

			if (bitmapWidth * scale < this.width) {
				bottomTouchXmin += ((this.width - bitmapWidth * scale) / 2.0f);
				bottomTouchXmax += ((this.width - bitmapWidth * scale) / 2.0f);
				rightTouchXmin += ((this.width - bitmapWidth * scale) / 2.0f);
				rightTouchXmax += ((this.width - bitmapWidth * scale) / 2.0f);
			} else {
				bottomTouchYmin += ((this.height - bitmapHeight * scale) / 2.0f);
				bottomTouchYmax += ((this.height - bitmapHeight * scale) / 2.0f);
				rightTouchYmin += ((this.height - bitmapHeight * scale) / 2.0f);
				rightTouchYmax += ((this.height - bitmapHeight * scale) / 2.0f);
			}
			scaled = true;
		} else {
			scaled = false;
		}
	}

	boolean moveLunette = false;
	float touchDownX;
	float touchDownY;
	float bottomTouchXmin;
	float bottomTouchXmax;
	float bottomTouchYmin;
	float bottomTouchYmax;
	float rightTouchXmin;
	float rightTouchXmax;
	float rightTouchYmin;
	float rightTouchYmax;
	
	Vibrator myVibrator;

	/**
	 * Method called by the wallpaper to inform you of an new screen touch.
	 * A touch in the bottom area switches between day and night bitmaps; a touch in the right area
	 * starts rotating the lunette, which then follows the vertical moves of the finger.
	 * 
	 * @param event
	 *            the value of motionEvent
	 */
	public void onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			float touchX = event.getX();
			float touchY = event.getY();
			if (touchX > bottomTouchXmin &&
			    touchX < bottomTouchXmax &&
			    touchY > bottomTouchYmin &&
			    touchY < bottomTouchYmax) {
				nightTime = !nightTime;
				// Decodes the other bitmap set and redraws at once, without waiting for the next
				// cycle. The set is swapped under the lock doDraw holds, so no frame mixes the two.
				synchronized (surfaceHolder) {
					getBitmaps();
				}
				updateUI();
			} else if (touchX > rightTouchXmin &&
			           touchX < rightTouchXmax &&
			           touchY > rightTouchYmin &&
			           touchY < rightTouchYmax) {
				touchDownY = event.getY();
				lunetteAngleOld = lunetteAngle;
				moveLunette = true;
			}
		}
		break;
		case MotionEvent.ACTION_UP: {
			if (moveLunette) {
				moveLunette = false;
			}
		}
		break;
		case MotionEvent.ACTION_MOVE: {
			if (moveLunette) {
				float deltaY = touchDownY - event.getY();
				// Three pixels of vertical drag turn the lunette one degree from its angle at
				// touch down. Dragging up 90 px from 45° gives 45 - 30 = 15°. The result is
				// wrapped once in each direction.
				lunetteAngle = lunetteAngleOld - deltaY / 3f;
				if (lunetteAngle > 360f) {
					lunetteAngle -= 360f;				
				}
				if (lunetteAngle < 0f) {
					lunetteAngle += 360f;				
				}
				if (myVibrator != null) {
					myVibrator.vibrate(10);
				}
				updateUI();
			}
		}
		break;
		}
	}

	/**
	 * This method lock the canvas associated to the surfaceHolder when the canvas is ready, calls <code>doDraw</code>
	 * method
	 * to do all drawing on that canvas. Once completed it unlock the canvas to keep surfaceHolder in sync with
	 * changes.
	 */
	private void updateUI() {
		Canvas myCanvas = null;
		try {
			myCanvas = surfaceHolder.lockCanvas();
			// Both this thread and touch handling call updateUI, so drawing is serialized on the
			// holder. If lockCanvas returns null, doDraw fails, the exception is logged and
			// nothing is posted.
			synchronized (surfaceHolder) {
				doDraw(myCanvas);
			}
		} catch (Exception ex) {
				Log.e(TAG, "Error during run\n" + ex.getMessage());
		} finally {
			if (myCanvas != null) {
				surfaceHolder.unlockCanvasAndPost(myCanvas);
			}
		}
	}

	/**
	 * This method draws the dial, the lunette and the hours, minutes and seconds hands.
	 * This is this method that do the actual drawing work.
	 * 
	 * @param canvas
	 *            the canvas to draw on
	 */
	private void doDraw(Canvas canvas) {
		Time myTime = new Time();
		Paint p = new Paint();
		myTime.setToNow();
		// Folds the 0-23 hour onto the 12-hour dial, so 15 becomes 3.
		int myHour = myTime.hour % 12;
		int myMinute = myTime.minute;
		int mySecond = myTime.second;

		if (scaled) {
			// Scales about the surface center so the dial stays centered. The matching restore is
			// at the end of the method.
			canvas.save();
			canvas.scale(scale, scale, centerX, centerY); //center canvas
		}

		bitmapWidth = dialBM.getWidth();
		bitmapHeight = dialBM.getHeight();

		float drawX = centerX - bitmapWidth / 2;
		float drawY = centerY - bitmapHeight / 2;
	
		canvas.drawBitmap(dialBM, drawX, drawY, p);
		
		bitmapWidth = lunetteBM.getWidth();
		bitmapHeight = lunetteBM.getHeight();

		drawX = centerX - bitmapWidth / 2;
		drawY = centerY - bitmapHeight / 2 + centerOffsetY; //move the lunette up by the center offset
		
		// Each rotation is wrapped in save/restore so angles do not add up across the lunette and
		// the hands.
		canvas.save();
		canvas.rotate(lunetteAngle, bitmapWidth / 2 + drawX, bitmapHeight / 2 + drawY);
		canvas.drawBitmap(lunetteBM, drawX, drawY, p);
		canvas.restore();

		bitmapWidth = hoursBM.getWidth();
		bitmapHeight = hoursBM.getHeight();

		drawX = centerX - bitmapWidth / 2;
		drawY = centerY - bitmapHeight / 2 + centerOffsetY; //move the hands up by the center offset

		canvas.save();
		// 30° per hour, 0.5° per minute and 1/120° per second, so 3:30:00 gives 90 + 15 = 105°.
		float rotateAngle = myHour * 30.0f + myMinute * 0.5f + mySecond / 120.0f;
		canvas.rotate(rotateAngle, bitmapWidth / 2 + drawX, bitmapHeight / 2 + drawY);
		canvas.drawBitmap(hoursBM, drawX, drawY, p);
		canvas.restore();

		// 6° per minute plus 0.1° per second, so 15 min 30 s gives 90 + 3 = 93°.
		rotateAngle = myMinute * 6.0f + mySecond / 10.0f;
		canvas.save();
		canvas.rotate(rotateAngle, bitmapWidth / 2 + drawX, bitmapHeight / 2 + drawY);
		canvas.drawBitmap(minutesBM, drawX, drawY, p);
		canvas.restore();

		rotateAngle = mySecond * 6.0f;
		canvas.save();
		canvas.rotate(rotateAngle, bitmapWidth / 2 + drawX, bitmapHeight / 2 + drawY);
		canvas.drawBitmap(secondsBM, drawX, drawY, p);
		canvas.restore();
		
		if (scaled) {
			canvas.restore();
		}
	}
	
	private float centerOffsetY;
	private void getBitmaps() {
		
		Resources r = context.getResources();
		
		if (nightTime) {
			dialBM = BitmapFactory.decodeResource(r, R.drawable.dial_night);
			lunetteBM = BitmapFactory.decodeResource(r, R.drawable.lunette_night);
			hoursBM = BitmapFactory.decodeResource(r, R.drawable.hours_night);
			minutesBM = BitmapFactory.decodeResource(r, R.drawable.minutes_night);
			secondsBM = BitmapFactory.decodeResource(r, R.drawable.seconds_night);		
		} else {
			dialBM = BitmapFactory.decodeResource(r, R.drawable.dial_day);
			lunetteBM = BitmapFactory.decodeResource(r, R.drawable.lunette_day);
			hoursBM = BitmapFactory.decodeResource(r, R.drawable.hours_day);
			minutesBM = BitmapFactory.decodeResource(r, R.drawable.minutes_day);
			secondsBM = BitmapFactory.decodeResource(r, R.drawable.seconds_day);	
		}	
	}
}
