/*
 * Paints its shape twice per draw: first with the ShapeDrawable's own paint in the given colour,
 * then with a second paint whose shader tiles the bitmap.
 */
package com.igaworks.coupon.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * A shape filled with a colour and, over it, the bitmap repeated in both directions, shifted by
 * (offsetX, offsetY).
 */
public class RoundedRepeatShapDrawable extends ShapeDrawable {
	private final Paint patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedRepeatShapDrawable(Shape shape, int color, int offsetX, int offsetY, Bitmap bitmap) {
		super(shape);
		getPaint().setColor(color);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		Matrix shift = new Matrix();
		shift.setTranslate(offsetX, offsetY);
		// The translation moves the whole tile grid. An offset of (5, 0) shifts every tile 5
		// pixels right, still clipped to the shape.
		shader.setLocalMatrix(shift);
		patternPaint.setShader(shader);
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		// The colour goes first so it shows through the bitmap's transparent pixels.
		shape.draw(canvas, paint);
		shape.draw(canvas, patternPaint);
	}
}
