/*
 * Shows a legacy Google Maps (v1) view centred on the device's last network-derived location at
 * zoom 16. It places one marker for the user and adds any non-null entries among the first ten
 * slots of nearItems as nearby markers with a badge icon. Setup runs once from onCreate after the
 * layout is set. Failures are printed and not reported to the user.
 */
package com.obrinia.singhasamran;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.obrinia.map.MyItemizedOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public class ShowMapActivity extends MapActivity 
{
	private  MapController   mapControll;
	private  MapView        mapview;		
	private  MyItemizedOverlay      nearPicOverlay;
	private  MyItemizedOverlay      userPicOverlay;
	private  Drawable       nearPic;
	private Drawable                userPic;
	/**
	 * Static reference to the application context, assigned in onCreate so it is available outside
	 * this instance.
	 */
	public  static  Context context;
	double latitude;
	double longitude;
	private GeoPoint geoPoint=null;
	/**
	 * All 50 slots start as null; only markers placed here before showMap runs are drawn.
	 */
	private OverlayItem[]	nearItems = new OverlayItem[50];		
	@Override
	protected void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		context=getApplicationContext();		
		setContentView(R.layout.checkin_pin);
		showMap();			
	}
	
	@Override
	protected boolean isRouteDisplayed() 
	{
		// Required by MapActivity; returning false declares that no route is shown.
		return false;
	}
	
	@SuppressWarnings("deprecation")
	public void showMap(){
		try{
			try{	

				LocationManager locationManager = (LocationManager)
						this.getSystemService(Context.LOCATION_SERVICE);
				// The result is null when the network provider has no cached fix. The getLatitude
				// call then throws into the inner catch, which leaves latitude and longitude at
				// their previous values, 0.0 on a fresh instance, so the map centres on 0,0.
				Location last = locationManager.getLastKnownLocation(
						LocationManager.NETWORK_PROVIDER);

				latitude = last.getLatitude();
				longitude = last.getLongitude();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
            
            // GeoPoint takes integer microdegrees; for example, a latitude of 13.7563 becomes
            // 13756300. The cast truncates toward zero.
            geoPoint = new GeoPoint( (int)(latitude *1E6), (int)(longitude *1E6));
            mapview =  (MapView) findViewById(R.id.mapview);
            mapControll  = mapview.getController();
            mapview.setBuiltInZoomControls(true);		 
            mapview.setStreetView(true);
                      
            mapControll.setZoom(16);		 
            mapControll.animateTo(geoPoint); 
            userPic =  getResources().getDrawable(R.drawable.location_point);
            userPicOverlay =  new MyItemizedOverlay(userPic);
            
            OverlayItem  overlayitem = new OverlayItem(geoPoint,"I'm Here!!!",null);
            userPicOverlay.addOverlay(overlayitem);
            mapview.getOverlays().add(userPicOverlay);
            nearPic = getResources().getDrawable(R.drawable.badge_logo);
            
            nearPicOverlay =  new MyItemizedOverlay(nearPic);
            // Only slots 0 to 9 of the 50-slot array are added, and only those that hold a marker.
            for(int i=0;i<10;i++)
            {
            	if(nearItems[i] != null)
            		nearPicOverlay.addOverlay(nearItems[i]);
            }
            mapview.getOverlays().add(nearPicOverlay);
            
            // Requests a redraw so the newly added overlays appear.
            mapview.postInvalidate();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
