/*
 * Small mutable float vector used by TouchManager. set and add change the instance and return it,
 * while subtract and the copy constructor make new objects.
 */
package com.obrinia.sticker;

/**
 * A point or direction on the screen, in pixels. Y grows downwards as in view coordinates.
 */
public class Vector2D {
	
	private float x;
	private float y;
	
	public Vector2D() {
	}
	
	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public Vector2D(Vector2D v) {
		this.x = v.x;
		this.y = v.y;
	}
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
	
	public Vector2D set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}
	
	/**
	 * Changes this vector, unlike subtract.
	 */
	public Vector2D add(Vector2D v) {
		x += v.x;
		y += v.y;
		return this;
	}
	
	public float getLength() {
		// For example, (3, 4) gives 5.
		return (float) Math.sqrt(x * x + y * y);
	}
	
	// Returns a new vector a - b; neither argument is changed.
	public static Vector2D subtract(Vector2D a, Vector2D b) {
		return new Vector2D(a.x - b.x, a.y - b.y);
	}
	
	/**
	 * The angle in radians, between -PI and PI, that turns a onto b. On the screen a positive
	 * angle is clockwise, e.g. from (1,0) to (0,1) gives PI/2. Gives 0 if either vector is zero.
	 */
	public static float getSignedAngleBetween(Vector2D a, Vector2D b) {
		float cross = a.x * b.y - a.y * b.x;
		float dot = a.x * b.x + a.y * b.y;
		// cross is |a||b| sin and dot is |a||b| cos of the angle, so atan2 of the pair gives the
		// angle without normalising either vector.
		return (float) Math.atan2(cross, dot);
	}
}
