package com.cyvirix.rockblaster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the display's part for the game's SurfaceView: its holder locks a Canvas over a Bitmap
 * the size of the view, and paces frames as a display would, about 60 a second.
 */
@Implements(SurfaceView.class)
public class GameSurface extends ShadowSurfaceView {
	private static final long FRAME_MILLIS = 16;

	private final Screen screen = new Screen();

	@Implementation
	protected SurfaceHolder getHolder() {
		return screen;
	}

	public class Screen extends FakeSurfaceHolder {
		public Bitmap bitmap;
		public volatile int frames;
		private long nextFrame;

		@Override
		public Canvas lockCanvas() {
			long wait = nextFrame - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			nextFrame = System.currentTimeMillis() + FRAME_MILLIS;
			if (bitmap == null) {
				bitmap = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
			}
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames++;
		}

		// Brings the surface up, as the display does once the view is laid out
		public void create() {
			for (Callback callback : getCallbacks()) {
				callback.surfaceCreated(this);
			}
		}

		public void destroy() {
			for (Callback callback : getCallbacks()) {
				callback.surfaceDestroyed(this);
			}
		}
	}
}
