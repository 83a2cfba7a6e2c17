// Stand-in for the Google Maps v1 add-on's MapController: moves and zooms a MapView.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Returns the zoom level actually set (1 to 22). */
	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	/** Centres the map on the point at once; a null point is ignored. */
	public void animateTo(GeoPoint point) {
		if (point != null) {
			mapView.setCenter(point);
		}
	}
}
