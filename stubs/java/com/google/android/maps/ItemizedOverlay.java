// Stand-in for the Google Maps v1 add-on's ItemizedOverlay: draws one marker per item and finds the tapped item.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that its bottom centre sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 32;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 32;
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again through size() and createItem(int). */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	/** Called with the index of the tapped item; returns true if handled. */
	protected boolean onTap(int index) {
		return false;
	}

	// Items that are null or have no point are skipped when drawing and tapping.
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// No shadow pass here; the library draws each marker's shadow when shadow is true.
		if (shadow) {
			return;
		}
		Point pt = new Point();
		Rect bounds = new Rect(defaultMarker.getBounds());
		for (Item item : items) {
			if (item == null || item.getPoint() == null) {
				continue;
			}
			mapView.getProjection().toPixels(item.getPoint(), pt);
			defaultMarker.setBounds(bounds.left + pt.x, bounds.top + pt.y, bounds.right + pt.x, bounds.bottom + pt.y);
			// Every item gets the default marker; the library uses an item's own marker when one
			// was set.
			defaultMarker.draw(canvas);
		}
		defaultMarker.setBounds(bounds);
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point pt = new Point();
		Rect bounds = defaultMarker.getBounds();
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			if (item == null || item.getPoint() == null) {
				continue;
			}
			mapView.getProjection().toPixels(item.getPoint(), pt);
			int x = tap.x - pt.x;
			int y = tap.y - pt.y;
			// Edges count, so a tap right on the item's point (the marker's bottom edge) hits it.
			if (x >= bounds.left && x <= bounds.right && y >= bounds.top && y <= bounds.bottom) {
				return onTap(i);
			}
		}
		return false;
	}
}
