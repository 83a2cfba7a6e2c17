/*
 * Shows a map centred on the device's last known position, with ten fixed pins from a coordinate
 * table and a live my-location overlay, under a five-button menu bar and a popup panel. onCreate
 * wires the menu and popup buttons, reads a position from GPS and then the network provider,
 * centres the map, sets up the controller and location overlay, then adds the pin overlay. Each
 * menu button records its number in Data.typemenu, passes the "singha_data" bundle on to the next
 * screen and finishes this one. The static showPopup depends on static view fields filled in by
 * onCreate, so an instance must have been created first.
 */
package com.obrinia.singhasamran;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinia.lib.ImageLoader;
import com.obrinia.map.MyItemizedOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class DrawMap extends MapActivity {
		
    private Drawable nearPic;

    private GeoPoint geoPoint = null;
    private MyItemizedOverlay userPicOverlay;
    private MyItemizedOverlay nearPicOverlay;
    /**
     * Holds up to 50 pins, but only the first locationmap_fix.length slots (ten here) are filled;
     * a table longer than 50 rows would throw ArrayIndexOutOfBoundsException in onCreate.
     */
    private OverlayItem[] nearItems = new OverlayItem[50];
    
    /**
     * Set by initMyMapView and read later by the first-fix runnable in initMyLocation, so
     * initMyMapView must run first.
     */
    private MapController mapController;
    MapOverlay mapOverlay;  
    /**
     * Centre point computed in onCreate from latitude and longitude; MapOverlay.draw projects it
     * to screen pixels.
     */
    GeoPoint p;  
    
    private MapView mapView;
    private Drawable userPic;
    List<Overlay> listOfOverlays;
    
    LinearLayout layout_mainmenu;
    Button menu_button1,menu_button2,menu_button3,menu_button4,menu_button5;
    Button button_close,button_select;
    /**
     * Static fields hold the views of the most recently created instance, so the static
     * showPopup(int) can reach them without a reference to the activity.
     */
    public static FrameLayout layout_popup;
    public static TextView popup_uname;
    public static Context context ;

	/**
	 * Degrees; both stay 0.0 when neither provider returns a location.
	 */
	double latitude, longitude;
	/**
	 * Each row is {latitude, longitude} in decimal degrees, kept as strings and parsed with
	 * Double.parseDouble in onCreate.
	 */
	String[][] locationmap_fix = {
			{"13.79036","100.60236"},
			{"13.79007","100.60526"},
			{"13.78990","100.60694"},
			{"13.78970","100.60925"},
			{"13.79501","100.60829"},
			{"13.79309","100.60889"},
			{"13.78740","100.60771"},
			{"13.79480","100.61189"},
			{"13.78449","100.61535"},
			{"13.78703","100.62069"}
	};
	
	/**
	 * Taken from the "singha_data" extra and handed unchanged to whichever screen is opened next.
	 */
	Bundle bundle;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.checkin_pin);
        bundle =  this.getIntent().getBundleExtra("singha_data");
        
        // Filled before the views so that showPopup has a context once this instance exists.
        context = this;

		layout_mainmenu = (LinearLayout)findViewById(R.id.LinearLayout_mainmenu);	
		layout_popup = (FrameLayout)findViewById(R.id.popup_layout);
		menu_button1 = (Button)findViewById(R.id.menu_main_button1);
		menu_button2 = (Button)findViewById(R.id.menu_main_button2);
		menu_button3 = (Button)findViewById(R.id.menu_main_button3);
		menu_button4 = (Button)findViewById(R.id.menu_main_button4);
		menu_button5 = (Button)findViewById(R.id.menu_main_button5);
		
		button_close = (Button)findViewById(R.id.popup_button_close);
		button_select = (Button)findViewById(R.id.popup_button_select);
		
		popup_uname = (TextView)findViewById(R.id.popup_uname);
       
		// Each listener is attached only if its button exists in the inflated layout.
		if(menu_button1 != null){
			menu_button1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Data.typemenu=1;
					
					Intent myIntent                                = new Intent(DrawMap.this.getBaseContext(), Home.class);
					// CLEAR_TOP drops any activities above an existing instance of the target;
					// finish() then removes this screen as well.
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.putExtra("singha_data",bundle);
					startActivity(myIntent);
					finish();
				}
			});
		}
		if(menu_button2 != null){
			menu_button2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Data.typemenu=2;
					Intent myIntent                                = new Intent(DrawMap.this.getBaseContext(), Me.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.putExtra("singha_data",bundle);
					startActivity(myIntent);
					finish();
				}
			});
		}
		if(menu_button3 != null){
			menu_button3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Data.typemenu=3;
					Intent myIntent                                = new Intent(DrawMap.this.getBaseContext(), Friends.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.putExtra("singha_data",bundle);
					startActivity(myIntent);
					finish();
				}
			});
		}
		if(menu_button4 != null){
			menu_button4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Data.typemenu=4;
					Intent myIntent                                = new Intent(DrawMap.this.getBaseContext(), Privilege.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.putExtra("singha_data",bundle);
					startActivity(myIntent);
					finish();
				}
			});
		}
		if(menu_button5 != null){
			menu_button5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Data.typemenu=5;
					Intent myIntent                                = new Intent(DrawMap.this.getBaseContext(), Rules.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.putExtra("singha_data",bundle);
					startActivity(myIntent);
					finish();
				}
			});
		}
		if(button_close != null){
			button_close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Hiding the panel is all close does; the shown name is replaced on the next
					// showPopup.
					layout_popup.setVisibility(View.GONE);
				}
			});
		}	
		if(button_select != null){
			button_select.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// go to page HOME
					Intent myIntent                                = new Intent(DrawMap.this.getBaseContext(), Home.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.putExtra("singha_data",bundle);
					startActivity(myIntent);
					finish();
				}
			});
		}	
		
        // Highlights the tab recorded in Data.typemenu; a value outside 1 to 5 leaves the
        // background as it is.
        setMenu(Data.typemenu);		
        
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.setSatellite(false);		
        
    	try{		    		
	        // ----- Get Current Location ----- //
	        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	        // getLastKnownLocation returns null when GPS has no stored fix, so the next line
	        // throws NullPointerException and control moves to the catch block.
	        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);	
	        latitude = location.getLatitude();
	        longitude = location.getLongitude();
    	}catch(Exception e){
    		e.printStackTrace();
    		// fall back to the network provider when no GPS fix is available
    		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	        Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        // If the network provider has no location either, latitude and longitude keep their
	        // previous values.
	        if (location != null) {
	        	latitude = location.getLatitude();
	        	longitude = location.getLongitude();
	        }
    	}
    	
		MapController mc = mapView.getController();  
  
        // Converts degrees to microdegrees, for example 13.79036 * 1E6 = 13790360; the int cast
        // truncates toward zero.
        p = new GeoPoint(  
        (int) (latitude * 1E6),   
        (int) (longitude * 1E6));    
  
        mc.animateTo(p);  
        // This zoom is temporary, since setZoom(16) further down overrides it.
        mc.setZoom(22); 

        // Order matters: initMyMapView sets mapController, which the runnable registered by
        // initMyLocation uses.
        initMyMapView();
        initMyLocation();   
        
        // Same point as p, since 1000000 equals 1E6.
        geoPoint = new GeoPoint((int)(latitude * 1000000), (int)(longitude * 1000000));
        mapView = (MapView) findViewById(R.id.mapview);    
        mc = mapView.getController();    
        mapView.setBuiltInZoomControls(true);	        
        // The map stays at zoom 16 until the first location fix raises it to 17.
        mc.setZoom(16);        
        mc.animateTo(geoPoint);   
        nearPic = getResources().getDrawable(R.drawable.location_point);
        nearPicOverlay  = new MyItemizedOverlay(nearPic);       
        
        // Rows are added in table order, so the index into nearItems matches the row index.
        for(int i=0;i<locationmap_fix.length;i++){      
            // add list fix location map.
            double latList = Double.parseDouble(locationmap_fix[i][0]);  
            double lngList = Double.parseDouble(locationmap_fix[i][1]);  
            // The title is "Name lat" plus the raw latitude string, for example "Name
            // lat13.79036"; the snippet is null.
            nearItems[i] = new OverlayItem(new GeoPoint( (int) (latList * 1E6), (int) (lngList * 1E6)), "Name lat"+locationmap_fix[i][0], null);    
            nearPicOverlay.addOverlay(nearItems[i]);        	
        }
        
        mapView.getOverlays().add(nearPicOverlay);
        // Schedules a redraw so the pin overlay just added appears.
        mapView.postInvalidate(); 
    }

	// The location overlay listens only while the screen shows.
	@Override
	protected void onPause() {
		super.onPause();
		// myOverlay exists here because onCreate always runs before onPause.
		myOverlay.disableMyLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		myOverlay.enableMyLocation();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map.
		return false;
	}
	
	// set main menu bar
	  public void setMenu(int menuID){
	  	// Maps the values 1 to 5 to their tab backgrounds; any other value makes no change.
	  	if(menuID == 1){
	  		layout_mainmenu.setBackgroundResource(R.drawable.home);
	  	}else if(menuID == 2){
	  		layout_mainmenu.setBackgroundResource(R.drawable.me);
	  	}else if(menuID == 3){
	  		layout_mainmenu.setBackgroundResource(R.drawable.friends);
	  	}else if(menuID == 4){
	  		layout_mainmenu.setBackgroundResource(R.drawable.priv);
	  	}else if(menuID == 5){
	  		layout_mainmenu.setBackgroundResource(R.drawable.rules);
	  	}
	  }	
  
    /**
     * Uses the static views from the latest onCreate and throws NullPointerException if no
     * instance has been created yet; for positionId 3 the text reads "name 3".
     */
    public static void showPopup(int positionId){
    	layout_popup.setVisibility(View.VISIBLE);
		new ImageLoader(context);
		popup_uname.setText("name "+positionId);
    }
    
    
    private MyLocationOverlay myOverlay;
    /**
     * Requires mapView and mapController to be set already.
     */
    private void initMyLocation() {      
        myOverlay = new MyLocationOverlay(this, mapView);    
        myOverlay.enableMyLocation();   
        // The runnable runs once, when the first fix arrives, zooming to 17 and moving to the
        // device's position.
        myOverlay.runOnFirstFix(new Runnable() {     
            public void run() {      
                mapController.setZoom(17);      
                // zoom to my location.        
                mapController.animateTo(myOverlay.getMyLocation());     
            }    
        });    
        mapView.getOverlays().add(myOverlay);   
    }  
      
    /**
     * Fetches the map view and its controller, turns on zoom controls and sets street view.
     */
    private void initMyMapView(){     
        mapView = (MapView) findViewById(R.id.mapview);   
        mapController = mapView.getController();
        mapView.setBuiltInZoomControls(true); 
        mapView.setSatellite(false);
    } 
    
    /**
     * Draws the location_point bitmap at the centre point p on every draw pass.
     */
    class MapOverlay extends com.google.android.maps.Overlay  
    {  
        @SuppressWarnings("null")  
        @Override  
        public boolean draw(Canvas canvas, MapView mapView,   
        boolean shadow, long when)   
        {  
            super.draw(canvas, mapView, shadow);                    
 
            Point screenPts = new Point();  
            // Projects p again on each draw, so the marker follows panning and zooming.
            mapView.getProjection().toPixels(p, screenPts); 
  
            // The bitmap is decoded again each time the overlay draws.
            Bitmap bmp = BitmapFactory.decodeResource(DrawMap.this.getResources(), R.drawable.location_point);           
            // The left edge sits at p's x and the top sits 48 pixels above p's y, so a
            // 48-pixel-tall image ends exactly at the point.
            canvas.drawBitmap(bmp, screenPts.x, screenPts.y-48, null);        
            return true;  
        }

		@Override
		public boolean onTouchEvent(MotionEvent e, MapView mapView) 
		{   
		    // The toast appears once per tap, on release.
		    if (e.getAction() == MotionEvent.ACTION_UP) {           
		        // Converts the tap's pixel position back to a map point; the toast shows it in
		        // degrees, for example 13790360 / 1E6 gives 13.79036.
		        GeoPoint p = mapView.getProjection().fromPixels(               
		        (int) e.getX(),               
		        (int) e.getY());              
		       Toast.makeText(getBaseContext(),                 
		        p.getLatitudeE6() / 1E6 + "," +                  
		        p.getLongitudeE6() /1E6 ,                 
		        Toast.LENGTH_SHORT).show();          
		    }            
		        // Returning false leaves the event unconsumed, so the map still pans and zooms on
		        // the same gesture.
		        return false;    
		    }
    } 
 
        
}
