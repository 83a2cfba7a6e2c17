// Stand-in for the Google Maps v1 add-on's Projection: converts between GeoPoints and screen pixels.
// This one is linear around the map centre: 256 * 2^zoom pixels span 360 degrees.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double pixelsPerE6() {
		return 256.0 * Math.pow(2, mapView.getZoomLevel()) / 360e6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = mapView.getMapCenter();
		double s = pixelsPerE6();
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - c.getLongitudeE6()) * s);
		// Latitude uses the same linear factor as longitude here, while the real Google Maps
		// projection is Mercator.
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - c.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.getMapCenter();
		double s = pixelsPerE6();
		int lng = (int) Math.round(c.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / s);
		int lat = (int) Math.round(c.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / s);
		return new GeoPoint(lat, lng);
	}
}
