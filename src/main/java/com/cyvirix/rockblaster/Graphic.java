package com.cyvirix.rockblaster;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A sprite: its bitmap, where it is, how far it moves each physics step, and when it expires.
 * width and height are those of the bitmap it was created with.
 */
public class Graphic {
	public Bitmap bitmap;
	public float locationX;
	public float locationY;
	public float speedX;
	public float speedY;
	public int width;
	public int height;
	public long displayTime;
	public Matrix matrix = new Matrix();
	private float angle;

	public Graphic(Bitmap bitmap) {
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	// Turns the sprite a further step about its centre and places it at its location
	public void Spin(float degrees) {
		angle = (angle + degrees) % 360;
		matrix.setRotate(angle, width / 2f, height / 2f);
		matrix.postTranslate(locationX, locationY);
	}
}
