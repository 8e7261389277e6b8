/*
 * Animation that turns a view about its vertical axis with 3D perspective, from one angle to
 * another. initialize must run before applyTransformation, because it sets the pivot and creates
 * the Camera.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation
{
	private final float fromDegrees;
	private final float toDegrees;
	private final float xOffsetFactor;
	private final float yOffsetFactor;
	private float pivotX;
	private float pivotY;
	private Camera camera;
	
	public FlipAnimation(
		float fromDegrees,
		float toDegrees,
		float xOffsetFactor,
		float yOffsetFactor)
	{
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.xOffsetFactor = xOffsetFactor;
		this.yOffsetFactor = yOffsetFactor;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		pivotX = width / 2;
		pivotY = height / 2;
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		// Width 200 gives pivotX 100, so a factor of 0 turns about x 100, a factor of 1 about x
		// 200 and a factor of -1 about x 0.
		final float offsetX = pivotX + xOffsetFactor * pivotX;
		final float offsetY = pivotY + yOffsetFactor * pivotY;
		final Camera camera = this.camera;
		final Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the pivot to the origin before the rotation and back after it makes the turn
		// happen about that point.
		matrix.preTranslate(-offsetX, -offsetY);
		matrix.postTranslate(offsetX, offsetY);
	}
}
