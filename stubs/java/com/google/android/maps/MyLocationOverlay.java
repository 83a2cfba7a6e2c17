// Stand-in for the Google Maps v1 add-on's MyLocationOverlay: shows the device's location from LocationManager.
// The first fix is the last known GPS or network location, or the first update after enableMyLocation.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay {
	private final Context context;
	private final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Runnable> onFirstFix = new ArrayList<Runnable>();
	private GeoPoint myLocation;

	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			setFix(location);
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	/** Starts listening to the GPS and network providers; returns true if either could be used. */
	public boolean enableMyLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean any = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
				any = true;
				if (myLocation == null) {
					setFix(lm.getLastKnownLocation(provider));
				}
			} catch (RuntimeException e) {
				// provider missing or permission refused
			}
		}
		return any;
	}

	/** Stops listening; enableMyLocation starts again. */
	public void disableMyLocation() {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
	}

	/** Runs r on the main thread as soon as a fix is known (at once if one already is). */
	public boolean runOnFirstFix(Runnable r) {
		if (myLocation != null) {
			// The runnable is posted to the main thread here; the library runs it on a separate
			// thread.
			handler.post(r);
			return true;
		}
		onFirstFix.add(r);
		return false;
	}

	/** The latest fix, or null before the first one. */
	public GeoPoint getMyLocation() {
		return myLocation;
	}

	private void setFix(Location location) {
		if (location == null) {
			return;
		}
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		for (Runnable r : onFirstFix) {
			handler.post(r);
		}
		onFirstFix.clear();
		mapView.postInvalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (myLocation == null || shadow) {
			return;
		}
		Point p = mapView.getProjection().toPixels(myLocation, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		// A fixed 8-pixel dot without an accuracy circle, unlike the library's marker.
		canvas.drawCircle(p.x, p.y, 8, paint);
	}
}
