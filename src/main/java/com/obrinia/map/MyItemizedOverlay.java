/*
 * Holds the pins of one map and routes a tap on a pin to a static popup method. addOverlay stores
 * items in a list that createItem and size expose to ItemizedOverlay. The public onTap(GeoPoint,
 * MapView) remembers the map, so the index-only onTap can check its context when no screen name
 * was set.
 */
package com.obrinia.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.obrinia.singhasamran.Checkin;
import com.obrinia.singhasamran.DrawMap;
import com.obrinia.singhasamran.Home;

import java.util.ArrayList;

/**
 * Map pins drawn with one marker. Tapping a pin opens the place popup of the screen named by
 * setClass: "Home" or "Checkin". Without a name, the popup of DrawMap opens, but only when the
 * map belongs to a DrawMap screen (ShowMapActivity has no popup, so its pins do nothing).
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private final ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private String screen;
	private MapView tappedMap;

	public MyItemizedOverlay(Drawable marker) {
		// boundCenterBottom sets the marker's bounds so its bottom centre, the pin's tip, sits on
		// the point.
		super(boundCenterBottom(marker));
	}

	public void addOverlay(OverlayItem item) {
		overlays.add(item);
		// populate has to run after each change so ItemizedOverlay reads size and createItem
		// again; without it new pins are neither drawn nor tappable.
		populate();
	}

	/** Names the screen whose popup a tap opens: "Home" or "Checkin". */
	public void setClass(String screen) {
		this.screen = screen;
	}

	@Override
	protected OverlayItem createItem(int i) {
		// i is the position in the order items were added, the same index later passed to
		// showPopup.
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		tappedMap = mapView;
		// The base class finds the pin that was hit and calls onTap(int) with its index.
		return super.onTap(p, mapView);
	}

	@Override
	protected boolean onTap(int index) {
		if ("Home".equals(screen)) {
			Home.showPopup(index);
		} else if ("Checkin".equals(screen)) {
			Checkin.showPopup(index);
		} else if (screen == null && tappedMap != null && tappedMap.getContext() instanceof DrawMap) {
			DrawMap.showPopup(index);
		} else {
			// False tells the map the tap was not used, so the tap passes on.
			return false;
		}
		return true;
	}
}
