/*
 * Runs the frame loop on its own thread. While running and not paused, each pass locks the panel's
 * surface canvas and does three things under the holder's monitor: physics, the end-of-game check
 * and drawing. It then posts the canvas.
 */
package com.cyvirix.rockblaster;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The game loop: each pass moves the sprites, checks for the end of the game and draws a frame.
 */
public class GameThread extends Thread {
	private static final int PAUSED_SLEEP = 50;

	private final GamePanel _panel;
	private final SurfaceHolder _surfaceHolder;
	private volatile boolean _run = false;
	private volatile boolean _paused = false;

	public GameThread(GamePanel panel) {
		_panel = panel;
		_surfaceHolder = panel.getHolder();
	}

	public void setRunning(boolean run) {
		_run = run;
	}

	public void Pause(boolean pause) {
		_paused = pause;
	}

	@Override
	public void run() {
		while (_run) {
			if (_paused) {
				_panel.sleep(PAUSED_SLEEP);
				continue;
			}
			Canvas c = _surfaceHolder.lockCanvas();
			// lockCanvas gives null while the surface isn't ready, so the loop waits and retries.
			if (c == null) {
				_panel.sleep(PAUSED_SLEEP);
				continue;
			}
			try {
				synchronized (_surfaceHolder) {
					_panel.UpdatePhysics();
					_panel.CheckForWinners();
					_panel.onDraw(c);
				}
			} finally {
				// In finally, so a throwing update still releases the canvas.
				_surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}
}
