/*
 * Evaluates a curve through stored points. pointAt picks the segment and its local position, and
 * interpolate blends four neighbouring points for x and y separately.
 */
package com.PrileNex.mosaicplayer;

import java.util.ArrayList;

/**
 * Smooth curve through a list of points (uniform Catmull-Rom). The points are taken as evenly
 * spaced along the curve; pointAt(0) is the first point and pointAt(1) the last.
 */
class CatmullRomSpline {
	private ArrayList<FloatPair> points = new ArrayList<FloatPair>();

	public void clear() {
		points.clear();
	}

	public void addPoint(FloatPair point) {
		points.add(point);
	}

	/**
	 * t runs from 0 to 1 over the whole curve and is clamped to that range. Each of the n - 1
	 * segments takes an equal share of t; the end segments repeat the end points as their outer
	 * neighbours. With no points the result is (0, 0).
	 */
	public FloatPair pointAt(float t) {
		FloatPair result = new FloatPair();
		int n = points.size();
		if (n == 0) {
			return result;
		}
		if (n == 1) {
			result.x = points.get(0).x;
			result.y = points.get(0).y;
			return result;
		}
		if (t < 0) t = 0;
		if (t > 1) t = 1;
		// Example with 5 points and t = 0.6: f = 2.4, so segment i = 2 with u = 0.4, blending
		// points 1, 2, 3 and 4.
		float f = t * (n - 1);
		int i = (int) f;
		// At t = 1, f equals n - 1. Clamping i to n - 2 gives u = 1, which yields exactly the last
		// point.
		if (i > n - 2) i = n - 2;
		float u = f - i;
		FloatPair p0 = points.get(i > 0 ? i - 1 : 0);
		FloatPair p1 = points.get(i);
		FloatPair p2 = points.get(i + 1);
		FloatPair p3 = points.get(i + 2 < n ? i + 2 : n - 1);
		result.x = interpolate(p0.x, p1.x, p2.x, p3.x, u);
		result.y = interpolate(p0.y, p1.y, p2.y, p3.y, u);
		return result;
	}

	/**
	 * Returns p1 at u = 0 and p2 at u = 1, so the curve passes through every stored point.
	 */
	private static float interpolate(float p0, float p1, float p2, float p3, float u) {
		float u2 = u * u;
		float u3 = u2 * u;
		return 0.5f * (2 * p1 + (p2 - p0) * u + (2 * p0 - 5 * p1 + 4 * p2 - p3) * u2
				+ (3 * p1 - p0 - 3 * p2 + p3) * u3);
	}
}
