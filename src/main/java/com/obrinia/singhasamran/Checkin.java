/*
 * Shows places near the user as a list and as map markers, and hands a chosen place to the
 * check-in image screen. onCreate reads the last known fix and sends the nearby request at once if
 * it has one; otherwise the first onLocationChanged update sends it. The reply reaches
 * ServiceconnectionFinish, and getData turns it into the array_sort bundles that feed both
 * OrderAdapter and the marker overlay. A row tap, or the popup's select button, passes an
 * array_sort index to callPlace. The static fields let the static showPopup open the popup for a
 * position, and the bottom buttons switch screens through Data.typemenu.
 */
package com.obrinia.singhasamran;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinia.lib.ServiceOperation;
import com.obrinia.lib.ServiceOperationListener;
import com.obrinia.map.MyItemizedOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Checkin extends MapActivity implements LocationListener, ServiceOperationListener{
	
    private MapView mapView;
    private LocationManager myLocationManager;
    private String strLatitude, strLongitude;
    private GeoPoint geoPoint = null;
	private MapController mapController;
	/**
	 * Static so the static showPopup can read it. It is replaced on every server response, so
	 * positions always index the latest list.
	 */
	private static ArrayList<Bundle> array_sort = new ArrayList<Bundle>();
	/**
	 * Holds the place bundle read most recently. getData, getView, showPopup and callPlace all
	 * overwrite it, so it is only meaningful right after one of them sets it.
	 */
	private static Bundle bundledata;
	private MyItemizedOverlay nearPicOverlay;  //Reference to nearPic's overlay
	/**
	 * Fixed at 200 slots and indexed like array_sort. A reply with more places throws at index 200
	 * inside getData's try and is logged. By then the list adapter is already set, but the marker
	 * overlay is never added.
	 */
	private OverlayItem[] nearItems = new OverlayItem[200];
	private MyItemizedOverlay userPicOverlay; //Reference to user overlay
	private Drawable userPic; //Reference to user icon
	private Drawable nearPic; //Reference to place icon
	private MyLocationOverlay myOverlay;
	private ListView lv;
	/**
	 * The position the popup was opened for; 9999 marks the "Current Location" entry, which has no
	 * row in array_sort.
	 */
	private static int listID;

	public static FrameLayout layout_popup;
	static TextView popup_uname;
	
	LinearLayout layout_mainmenu;
	
	
	Button menu_button1;
	Button menu_button2;
	Button menu_button3;
	Button menu_button4;
	Button menu_button5;
	
    Button button_close;
    Button button_select;
    
	/**
	 * Filled by getData with one entry per place, in the same order as array_sort.
	 */
	private static String[] placename_array;
	private String[] latitude_array;
	private String[] longitude_array; 
	
	/**
	 * Both at 0.0 means no fix has been read yet; onCreate and onLocationChanged use this to
	 * decide when to send the nearby request.
	 */
	double latitude, longitude;
	public static Context context;
	/**
	 * The "singha_data" extras from the launching intent; forwarded to each menu screen and
	 * extended with place fields in callPlace.
	 */
	private Bundle bundle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin);
		
		bundle = getIntent().getBundleExtra("singha_data");
		context = this;
		lv = (ListView)this.findViewById(R.id.checkin_listview);
		// Must run before startConnection, which sends latitude and longitude. Without any last
		// known fix both stay 0.0 and the request waits for the first update (onLocationChanged).
		getLocation();
		if(latitude!=0 || longitude!=0){
			startConnection();
		}
		
		
		mapView = (MapView)findViewById(R.id.mapview);
		mapController = mapView.getController();
		// Kept for onResume and onPause, which request and remove network location updates on it.
		myLocationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		
		
		//Define InfomationView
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
		
		
		// The five menu buttons share one pattern: record the tab in Data.typemenu, open its
		// screen with the same bundle and CLEAR_TOP, then finish this one.
		if(menu_button1!=null){
			menu_button1.setOnClickListener(new View.OnClickListener() { 
            	@Override
            	public void onClick(View v) {
            		Data.typemenu = 1;
					Intent myIntent = new Intent(getBaseContext(),Home.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.putExtra("singha_data", bundle);
					startActivity(myIntent);	
					finish();
            	}
             });
		}
		
		if(menu_button2!=null){
			menu_button2.setOnClickListener(new View.OnClickListener() { 
            	@Override
            	public void onClick(View v) {
            		Data.typemenu = 2;
            		Intent myIntent = new Intent(getBaseContext(),Me.class);
            		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		myIntent.putExtra("singha_data", bundle);
					startActivity(myIntent);	
					finish();
            	}
             });
		}
		
		if(menu_button3!=null){
			menu_button3.setOnClickListener(new View.OnClickListener() { 
            	@Override
            	public void onClick(View v) {
            		Data.typemenu = 3;
            		Intent myIntent = new Intent(getBaseContext(),Friends.class);
            		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		myIntent.putExtra("singha_data", bundle);
					startActivity(myIntent);	
					finish();
            	}
             });
		}
		
		if(menu_button4!=null){
			menu_button4.setOnClickListener(new View.OnClickListener() { 
            	@Override
            	public void onClick(View v) {
            		Data.typemenu = 4;
            		Intent myIntent = new Intent(getBaseContext(),Privilege.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.putExtra("singha_data", bundle);
					startActivity(myIntent);	
					finish();
            	}
             });
		}
		
		if(menu_button5!=null){
			menu_button5.setOnClickListener(new View.OnClickListener() { 
            	@Override
            	public void onClick(View v) {
            		Data.typemenu = 5;
            		Intent myIntent = new Intent(getBaseContext(),Rules.class);
            		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		myIntent.putExtra("singha_data", bundle);
					startActivity(myIntent);	
					finish();
            	}
             });
		}
		
		if(button_close!=null){
			button_close.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		// Hides the popup only; listID keeps its last value.
            		layout_popup.setVisibility(View.GONE);
            	}
            });
        }
		
		if(button_select!=null) {
			button_select.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		// The "Current Location" entry has no place row, so select does nothing for
            		// it.
            		if(listID!=9999) {
            			callPlace(listID);
            		}
            	}
            });
        }
		
		// Values 1 to 5 pick the menu background; any other value leaves the layout's own
		// background.
		setMenu(Data.typemenu);
		initMyMapView();
		initMyLocation();
	}
	
	
	private void initMyLocation() {
		
        // Zooms to level 13 and pans to the first fix the overlay gets, independent of the
        // LocationManager fix used for the request.
        myOverlay = new MyLocationOverlay(this, mapView);
        myOverlay.enableMyLocation();
        myOverlay.runOnFirstFix(new Runnable(){
            public void run() {
            	mapController.setZoom(13);
            	mapController.animateTo(myOverlay.getMyLocation()); 
            }
        });
        mapView.getOverlays().add(myOverlay);
	}

	private void initMyMapView(){
		mapView = (MapView)findViewById(R.id.mapview);
		mapController = mapView.getController();

        mapView.setBuiltInZoomControls(false);
        mapView.setSatellite(false);
	}
	
	public void onLocationChanged(Location location) {
		//latitude and longitude received; without an earlier fix the nearby request waits for this one
		boolean waiting = latitude==0 && longitude==0;
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		if(waiting){
			startConnection();
		}
	}

	@Override
	protected void onPause() {
        super.onPause();
        // Paired with the request in onResume, so updates only flow while the screen is in front.
        myLocationManager.removeUpdates(this);
        myOverlay.disableMyLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// A popup left open is hidden each time the screen returns.
		layout_popup.setVisibility(View.GONE);
		
		myOverlay.enableMyLocation();
		// Network provider, at most every 1500 ms and only after at least 1 metre of movement.
		myLocationManager.requestLocationUpdates(
	        	LocationManager.NETWORK_PROVIDER,
	        	1500,
	            1,
	            this);
	}
	
	public void onProviderDisabled(String provider) {}
	public void onProviderEnabled(String provider) {}
	public void onStatusChanged(String provider, int status, Bundle extras){}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Builds a GET request from the device's ANDROID_ID, the current latitude and longitude, and
	 * the shared offset and limit. Any exception is printed and no request is sent. For example,
	 * latitude 13.75 is sent as "lat=13.75", the default double-to-string form.
	 */
	private void startConnection(){
		try {
			String device_udid = Settings.Secure.getString(getBaseContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID); 
			String serviceURL = Data.URL_CHECKIN_NEARBY;
			String lat = ""+latitude;
			String lng = ""+longitude;
			String httpGet = serviceURL+"?device_udid="+device_udid+"&lat="+lat+"&lng="+lng+"&offset="+Data.offset+"&limit="+Data.limit;
			ServiceOperation operate = new ServiceOperation(httpGet);
			// The reply comes back through ServiceconnectionFinish below, which hands it to
			// getData.
			operate.listener = this;
			operate.ac = this;
			operate.beforeExcute("start");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects {"data":{"place":[...]}} and reads every listed string field of each place; a
	 * missing key throws JSONException, which is logged, and nothing after it runs. Each place
	 * becomes one Bundle in a fresh array_sort, then the list adapter and a new marker overlay are
	 * built from it.
	 */
	private void getData(String dataServer){
		   try{
		    JSONObject jsonObj = new JSONObject(dataServer);
		    JSONObject jsondata = jsonObj.getJSONObject("data");
		    JSONArray jsonarrayplace = jsondata.getJSONArray("place");
		    String lat = "";
		    String lng = "";
		    String getname = "";
		    if(array_sort!=null){
		    	// Replaces the list instead of clearing it, so showPopup and callPlace only see
		    	// positions from this reply.
		    	array_sort = new ArrayList<Bundle>();
		    }
		    for(int i=0;i<jsonarrayplace.length();i++){
		     bundledata = new Bundle();	
		     JSONObject jsonplace = new JSONObject(jsonarrayplace.getString(i));
		     String name = jsonplace.getString("name");
		     String place_id = jsonplace.getString("place_id");
		     String photo_src = jsonplace.getString("photo_src");
		     String address1 = jsonplace.getString("address1");
		     String address2 = jsonplace.getString("address2");
		     String address3 = jsonplace.getString("address3");
		     String place_checkin = jsonplace.getString("place_checkin_count");
		     String is_enable_checkin = jsonplace.getString("is_enable_checkin");
		     String distance = jsonplace.getString("distance");
		     
		     // Builds "/lat1/lat2/...". The leading slash is removed after the loop. Each bundle
		     // below keeps the place's own "lat" and "lng".
		     lat = lat+"/"+jsonplace.getString("lat");
		     lng = lng+"/"+jsonplace.getString("lng");
		     getname = getname+"/"+name;
		     
		     bundledata.putString("name", name);
		     bundledata.putString("place_id", place_id);
		     bundledata.putString("address1", address1);
		     bundledata.putString("address2", address2);
		     bundledata.putString("address3", address3);
		     bundledata.putString("photo_src", photo_src);
		     bundledata.putString("place_checkin", place_checkin);
		     bundledata.putString("is_enable_checkin", is_enable_checkin);
		     bundledata.putString("lat", jsonplace.getString("lat"));
		     bundledata.putString("lng", jsonplace.getString("lng"));
		     bundledata.putString("distance", distance);
		     
		     array_sort.add(bundledata);
		    }
		    
		    // With an empty "place" array, lat is "" and substring(1) throws. The generic catch
		    // logs it, so the list and map keep their previous contents.
		    lat = lat.substring(1);
		    latitude_array = lat.split("/");
		    lng = lng.substring(1);
		    longitude_array = lng.split("/");
		    getname = getname.substring(1);
		    placename_array = getname.split("/");
		    
		    // The adapter shares the same array_sort list, so list positions equal array_sort
		    // indexes.
		    lv.setAdapter(new OrderAdapter(this,R.layout.checkin_list, array_sort));
		    
		    nearPic = this.getResources().getDrawable(R.drawable.bigpin);
			nearPicOverlay = new MyItemizedOverlay(nearPic);  
			nearPicOverlay.setClass("Checkin");
    		
			// The two arrays share one index per place, in the same order as array_sort, which
			// gives each marker its place's name (a name may hold a slash).
			for(int i=0;i<latitude_array.length;i++){
				double latList = Double.parseDouble(latitude_array[i]);
				double lngList = Double.parseDouble(longitude_array[i]);
				// GeoPoint takes microdegrees: "13.75" becomes 13750000. The int cast drops any
				// fraction beyond six decimal places.
				nearItems[i] = new OverlayItem(new GeoPoint((int)(latList*1000000),(int)(lngList*1000000)), array_sort.get(i).getString("name"), null);
				nearPicOverlay.addOverlay(nearItems[i]);	
			}
    		
	   		// Each reply adds a new overlay; overlays from earlier replies stay on the map.
	   		mapView.getOverlays().add(nearPicOverlay);	
	   		mapView.postInvalidate();
	   		
		   }
		   catch(JSONException e)        
		   {
		    Log.d("debug", "Error parsing data "+e.toString());
		   }
		   catch(Exception ex)   
		   {
		    Log.d("debug", "Error Exception "+ex.toString());
		   }
	}
	
	/**
	 * Tries GPS's last known fix, then the network's. A null location throws NullPointerException,
	 * which moves on to the next provider. If both fail, latitude and longitude keep their current
	 * values, 0.0 on first use.
	 */
	private void getLocation(){
		try{
			LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}catch(Exception e){
			try{
				LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}catch(Exception e1){}
		}
	}
	
	/**
	 * Only the background changes; the buttons and their listeners are the same for every menu ID.
	 */
	public void setMenu(int menuID){
		if(menuID==1){
			layout_mainmenu.setBackgroundResource(R.drawable.home);
		}else if(menuID==2){
			layout_mainmenu.setBackgroundResource(R.drawable.me);
		}else if(menuID==3){
			layout_mainmenu.setBackgroundResource(R.drawable.friends);
		}else if(menuID==4){
			layout_mainmenu.setBackgroundResource(R.drawable.priv);
		}else if(menuID==5){
			layout_mainmenu.setBackgroundResource(R.drawable.rules);
		}
	}
	
	 /**
	  * Static so it can be called without an instance; it relies on onCreate having set
	  * layout_popup and popup_uname. Position 9999 shows "Current Location". An out-of-range
	  * position throws after the popup is made visible, so it is printed and the popup keeps its
	  * previous name.
	  */
	 public static void showPopup(int positionId){
	    	try {
	    		listID = positionId;
				layout_popup.setVisibility(View.VISIBLE);
				if(positionId==9999){
					popup_uname.setText("Current Location");
				}else{
					bundledata = array_sort.get(positionId);
		    		String name = bundledata.getString("name");
		    		popup_uname.setText(name);	    		
				}		    		
			} catch (Exception e) {
				e.printStackTrace();
			}		 
	    }
	 
	 /**
	  * Copies the place at IDplace out of array_sort into the shared bundle under
	  * "place_"-prefixed keys. It adds the user's coordinates and starts the check-in image
	  * screen. This screen is not finished, unlike the menu buttons.
	  */
	 private void callPlace(int IDplace){
		 	bundledata = array_sort.get(IDplace);
		 	String place_name = bundledata.getString("name");
			String place_id = bundledata.getString("place_id");
	 		String place_address1 = bundledata.getString("address1");
	 		String place_address2 = bundledata.getString("address2");
	 		String place_address3 = bundledata.getString("address3");
	 		String place_checkin = bundledata.getString("place_checkin");
	 		String is_enable_checkin = bundledata.getString("is_enable_checkin");
	 		String place_lat = bundledata.getString("lat");
    		String place_lng = bundledata.getString("lng");
    		String place_photo = bundledata.getString("photo_src");
		    
    		
    		Intent myIntent = new Intent(getBaseContext(),CheckinCurrent_Image.class); 
    		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		// These puts go into the bundle received from the intent, so they stay in it. A later
    		// menu button forwards them too, and a second callPlace overwrites them.
    		bundle.putString("place_name", place_name);
    		bundle.putString("place_id", place_id);
    		bundle.putString("place_address1", place_address1);
    		bundle.putString("place_address2", place_address2);
    		bundle.putString("place_address3", place_address3);
    		bundle.putString("place_checkin", place_checkin);
    		bundle.putString("is_enable_checkin", is_enable_checkin);
    		bundle.putString("place_lat", place_lat);
    		bundle.putString("place_lng", place_lng);
    		// The user's coordinates as they are at the moment of the tap, in default
    		// double-to-string form.
    		bundle.putString("user_lat", ""+latitude);
    		bundle.putString("user_lng", ""+longitude);
    		bundle.putString("place_photo", place_photo);

    		myIntent.putExtra("singha_data", bundle);
    		startActivity(myIntent);
	 }
	 

		/**
		 * Renders each place bundle as a row with name, distance and check-in count; a row tap
		 * opens that place through callPlace.
		 */
		private class OrderAdapter extends ArrayAdapter<Bundle> {
			private ArrayList<Bundle> items;
			public OrderAdapter(Context context,int textViewResourceId,ArrayList<Bundle> items) {
				super(context, textViewResourceId,items);
				this.items = items;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View v = convertView;

				// Writes the shared static bundledata, which showPopup and callPlace also overwrite.
				bundledata = items.get(position);
				// Reuses a recycled row when one is given and inflates a new one otherwise. Every
				// field and the click listener are set again below, so a reused row shows no stale
				// data.
				if (v == null) {
					LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.checkin_list, null);
				}		
					TextView place_name = (TextView) v.findViewById(R.id.checkin_textView_placename);
					TextView place_distance = (TextView) v.findViewById(R.id.checkin_textView_distance);
					TextView place_num = (TextView) v.findViewById(R.id.checkin_textView_numcheckin);
					place_name.setText(bundledata.getString("name"));
					place_distance.setText(bundledata.getString("distance"));
					place_num.setText(bundledata.getString("place_checkin"));
					
					// A new listener is set on every bind, so the captured position always matches
					// the row being shown.
					v.setOnClickListener(new View.OnClickListener() {   
						@Override
						public void onClick(View v) {
			            	callPlace(position);
						}
				    });
				
				return v;
			}
		}

		@Override
		public void ServiceconnectionFinish(String reply, String tag) {
			// The tag is ignored; every successful reply is treated as a nearby-places response.
			getData(reply);
		}

		@Override
		public void ServiceconnectionFail(String tag) {
			
		}



}
