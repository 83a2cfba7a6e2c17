/*
 * Callers pass every MotionEvent of a view to update and then read positions by slot. getPoint and
 * getPreviousPoint return copies, while moveDelta, getVector and getPreviousVector compare
 * positions. ids, points and previousPoints are parallel arrays indexed by slot, and only the
 * first pressCount slots are live. update must see every event of a gesture in order, because
 * slots are added only on down events and removed only on up events.
 */
package com.obrinia.sticker;

import android.view.MotionEvent;

/**
 * Follows up to maxPoints fingers across MotionEvents. Fingers are kept by pointer id in the order
 * they went down, so point 0 stays the same finger while it is pressed even if the event's
 * pointer indexes shift. Each update first keeps the current points as the previous ones, so
 * moveDelta is the movement since the last event.
 */
public class TouchManager {
	
	private final int maxPoints;
	private final int[] ids;
	private final Vector2D[] points;
	private final Vector2D[] previousPoints;
	/**
	 * Number of live slots, always between 0 and maxPoints.
	 */
	private int pressCount = 0;
	
	public TouchManager(int maxPoints) {
		this.maxPoints = maxPoints;
		ids = new int[maxPoints];
		points = new Vector2D[maxPoints];
		previousPoints = new Vector2D[maxPoints];
		for (int i = 0; i < maxPoints; i++) {
			points[i] = new Vector2D();
			previousPoints[i] = new Vector2D();
		}
	}
	
	public void update(MotionEvent event) {
		int action = event.getActionMasked();
		
		// Copied before any slot changes, so a finger that stays still has a delta of zero, and a
		// slot that shifts keeps its own previous point.
		for (int i = 0; i < pressCount; i++) {
			previousPoints[i].set(points[i].getX(), points[i].getY());
		}
		
		if (action == MotionEvent.ACTION_DOWN) {
			// A new gesture; anything left from one that never ended is dropped.
			pressCount = 0;
			track(event, event.getActionIndex());
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			track(event, event.getActionIndex());
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			int upIndex = event.getActionIndex();
			// On ACTION_POINTER_UP the lifted pointer is still in the event, so its id can be read
			// by index.
			untrack(event.getPointerId(upIndex));
			// A finger that was not followed because all places were taken takes the free place.
			for (int i = 0; i < event.getPointerCount() && pressCount < maxPoints; i++) {
				if (i != upIndex && slotOf(event.getPointerId(i)) < 0)
					track(event, i);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Returning before the position loop leaves points at their last values, which callers
			// may still read.
			pressCount = 0;
			return;
		}
		
		for (int i = 0; i < pressCount; i++) {
			// findPointerIndex gives -1 when the id is not in this event, and that slot then keeps
			// its old position.
			int index = event.findPointerIndex(ids[i]);
			if (index >= 0)
				points[i].set(event.getX(index), event.getY(index));
		}
	}
	
	// Starts following the pointer at this index, with no movement yet.
	private void track(MotionEvent event, int index) {
		// Fingers beyond maxPoints are ignored until a place frees up.
		if (pressCount >= maxPoints)
			return;
		ids[pressCount] = event.getPointerId(index);
		points[pressCount].set(event.getX(index), event.getY(index));
		// Previous equals current, so a new finger's first moveDelta is zero instead of a jump.
		previousPoints[pressCount].set(event.getX(index), event.getY(index));
		pressCount++;
	}
	
	// Stops following the pointer with this id; later fingers move down one place.
	private void untrack(int id) {
		int slot = slotOf(id);
		if (slot < 0)
			return;
		// The removed slot's objects go to the end rather than being dropped. With ids [4, 7, 9],
		// untrack(7) leaves [4, 9] and pressCount 2, and the old objects of 7 sit in slot 2. No
		// two slots ever share a Vector2D.
		Vector2D point = points[slot];
		Vector2D previous = previousPoints[slot];
		for (int i = slot; i < pressCount - 1; i++) {
			ids[i] = ids[i + 1];
			points[i] = points[i + 1];
			previousPoints[i] = previousPoints[i + 1];
		}
		pressCount--;
		points[pressCount] = point;
		previousPoints[pressCount] = previous;
	}
	
	private int slotOf(int id) {
		for (int i = 0; i < pressCount; i++) {
			if (ids[i] == id)
				return i;
		}
		return -1;
	}
	
	public int getPressCount() {
		return pressCount;
	}
	
	public Vector2D getPoint(int index) {
		// A copy, so callers cannot move the tracked point.
		return new Vector2D(points[index]);
	}
	
	public Vector2D getPreviousPoint(int index) {
		return new Vector2D(previousPoints[index]);
	}
	
	// The movement of point index since the previous update.
	public Vector2D moveDelta(int index) {
		// For example, a finger going from (10, 20) to (13, 24) gives (3, 4).
		return Vector2D.subtract(points[index], previousPoints[index]);
	}
	
	// The vector from point a to point b.
	public Vector2D getVector(int a, int b) {
		// With a at (0, 0) and b at (3, 4) this is (3, 4), of length 5.
		return Vector2D.subtract(points[b], points[a]);
	}
	
	public Vector2D getPreviousVector(int a, int b) {
		// Compared with getVector, this shows how the pair of fingers turned or stretched since
		// the last update.
		return Vector2D.subtract(previousPoints[b], previousPoints[a]);
	}
}
