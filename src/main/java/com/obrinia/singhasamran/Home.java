/*
 * Shows places near the device on a Google map and in a list, fetched as JSON from a web service,
 * and lets the user open a place, filter by zone or lifestyle, or switch to other tabs. onCreate
 * reads a last known fix through getLocation. Once latitude and longitude are non-zero,
 * startConnection sends the request chosen by type_connection, and the reply comes back through
 * ServiceconnectionFinish to getData. getData rebuilds the static array_sort list, binds it to the
 * ListView through OrderAdapter and plots the places as pins; after the first place reply it fires
 * one category request, whose reply fills the zone picker arrays. List rows, the popup select
 * button and the pickers read array_sort or the picker arrays by index, and pass data onward by
 * adding keys to the one bundle received in the launching intent.
 */
package com.obrinia.singhasamran;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinia.lib.ImageLoader;
import com.obrinia.lib.ServiceOperation;
import com.obrinia.lib.ServiceOperationListener;
import com.obrinia.map.MyItemizedOverlay;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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

public class Home extends MapActivity implements LocationListener,ServiceOperationListener {
	
	
	
	private Bundle bundle;
	/**
	 * Set to this activity in onCreate, so it holds whichever Home instance was created last.
	 */
	public static Context context;
	/**      const esay on reading **/
	static final int connect_all 				= 0;
	/**
	 * connect_* values select the URL and query in startConnection and the reply branch in
	 * getData.
	 */
	static final int connect_category 			= 1;
	static final int connect_search_nearby 		= 2;
	static final int connect_search_category 	= 3;
	/*** layout direction **/
	static final int showmap 					= 0;
	/**
	 * showmap and notmap select which panel getData shows beside the list: the map or the name
	 * bar.
	 */
	static final int notmap 					= 1;
	public static final int DIALOG_PLEASE_WAIT 		=   0;
	public static final int DIALOG_LOADING 			=   1; 
	public static final int DIALOG_SINGLE_SELECT_ZONE 	=   2;
	public static final int DIALOG_SINGLE_SELECT_LIFESTYLE =   3;

	private MapView mapView ;
	private MapController mapController ;
	private LocationManager myLocationManager ;
	private Drawable userPic , nearPic ;
	private MyItemizedOverlay userPicOverlay,nearPicOverlay;
	
	/**
	 * Fixed at 200 slots, so getData can plot at most 200 places from one reply.
	 */
	private OverlayItem[] nearItems = new OverlayItem[200] ;

	private GeoPoint geoPoint = null ;

	private String strLatitude , strLongitude ;

	LinearLayout layout_mainmenu;
	/**
	 * Static so the static showPopup can reach it without an instance; onCreate overwrites it each
	 * time.
	 */
	public static FrameLayout layout_popup;
	private FrameLayout layout_barname;
	private FrameLayout layout_map;
	private Button menu_button1,menu_button2,menu_button3,menu_button4,menu_button5;
	private Button button_close,button_select;
	private Button header_current;
	private int type_layout,type_connection;
	private ListView lv;
	boolean check_category;
	static TextView popup_uname;
	private int category_Array_ID;
	private Button home_button_zone,home_button_lifestyle;
	private String ZoneName[];
	private String ZoneID[];
	/**
	 * Set by the zone button to 0 and the lifestyle button to 1 just before their dialog opens,
	 * and read later by both dialog handlers.
	 */
	private int Select_type;
	/******Life style******/
	protected CharSequence[] _nameLifestyle ={"life style 0","life style 1","life style 2","life style 3"};
	/**
	 * Parallel to _nameLifestyle: the index of a picked name gives its id.
	 */
	protected CharSequence[] _idLifestyle = {"0","1","2","3"};
	

	/**
	 * 9999 marks the user's own location rather than an index into array_sort.
	 */
	private static int listID; //store ID of list
	/**
	 * An empty string means nothing has been picked yet in either picker.
	 */
	private String category_search_id = "";
	
	/******connetion support******/
	double  latitude;
	double longitude;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// The same Bundle object is passed along to every screen this activity opens; callPlace
		// and the dialog handler add keys to it before sending it.
		bundle = this.getIntent().getBundleExtra("singha_data");
		Home.context = this;
		layout_map = (FrameLayout) findViewById(R.id.home_layout_map);
		layout_barname = (FrameLayout) findViewById(R.id.home_layout_barname);
		// Must run before startConnection, which copies latitude and longitude into the first
		// request. Without any last known fix the request waits for the first update.
		getLocation();
		// Start state: map panel, a pending one-time category fetch, and a first request for all
		// places.
		type_layout = showmap;
		check_category = true;
		type_connection = connect_all;
		// Zero on both axes means getLocation found no fix; onLocationChanged then sends this
		// first request instead.
		if(latitude != 0 || longitude != 0){
			startConnection();
		}
		
		mapView = (MapView) findViewById(R.id.mapview) ;
		mapController = mapView.getController() ;
		
		myLocationManager = (LocationManager) 
				getSystemService(Context.LOCATION_SERVICE) ;
		
		
		
		layout_mainmenu = (LinearLayout) findViewById(R.id.LinearLayout_mainmenu);
		layout_popup = (FrameLayout) findViewById(R.id.popup_layout);
		menu_button1 = (Button) findViewById(R.id.menu_main_button1);
		menu_button2 = (Button) findViewById(R.id.menu_main_button2);
		menu_button3 = (Button) findViewById(R.id.menu_main_button3);
		menu_button4 = (Button) findViewById(R.id.menu_main_button4);
		menu_button5 = (Button) findViewById(R.id.menu_main_button5);
		button_close = (Button) findViewById(R.id.popup_button_close);
		button_select = (Button) findViewById(R.id.popup_button_select);
		header_current = (Button) findViewById(R.id.header_button_current);
		popup_uname = (TextView) findViewById(R.id.popup_uname);
		home_button_zone = (Button) findViewById(R.id.home_button_zone);
		home_button_lifestyle = (Button) findViewById(R.id.home_button_lifestyle);
		// The name bar stays hidden until getData picks a panel from type_layout.
		layout_barname.setVisibility(LinearLayout.GONE);
		lv = (ListView) findViewById(R.id.Home_listView);
		if(home_button_zone!=null){
			home_button_zone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Tracker t = (  (MyApplication)getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
					t.send(new HitBuilders.EventBuilder().setCategory("Touch").setAction(google_anlytic.Click_SelectZone).setLabel(google_anlytic.Click_SelectZone).build());
					Select_type = 0;
					// showDialog builds this dialog once through onCreateDialog and reuses it
					// until removeDialog is called.
					showDialog(DIALOG_SINGLE_SELECT_ZONE);
				}
			});
		}
		if(home_button_lifestyle!=null){
			home_button_lifestyle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Select_type = 1;
					showDialog(DIALOG_SINGLE_SELECT_LIFESTYLE);
				}
			});
		}
		if(menu_button1!=null){
			menu_button1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Tracker t = (  (MyApplication)getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
					t.send(new HitBuilders.EventBuilder().setCategory("touch_tab").setAction(google_anlytic.Click_MainMenu_Home).setLabel(google_anlytic.Click_MainMenu_Home).build());
					// Data.typemenu records the chosen tab so the next screen's setMenu can draw
					// the matching background.
					Data.typemenu = 1;
					Intent myIntent = new Intent(getBaseContext(),Home.class);
					// Reopens Home itself and finishes this one, so onCreate runs again and
					// fetches from the current fix.
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.putExtra("singha_data", bundle);
					startActivity(myIntent);
					finish();
				}
			});
		}
		if(menu_button2!=null){
			menu_button2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Tracker t = (  (MyApplication)getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
					t.send(new HitBuilders.EventBuilder().setCategory("touch_tab").setAction(google_anlytic.Click_MainMenu_Me).setLabel(google_anlytic.Click_MainMenu_Me).build());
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
				public void onClick(View v) {
					Tracker t = (  (MyApplication)getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
					t.send(new HitBuilders.EventBuilder().setCategory("touch_tab").setAction(google_anlytic.Click_MainMenu_Friends).setLabel(google_anlytic.Click_MainMenu_Friends).build());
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
				public void onClick(View v) {
					Tracker t = (  (MyApplication)getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
					t.send(new HitBuilders.EventBuilder().setCategory("touch_tab").setAction(google_anlytic.Click_MainMenu_Privilege).setLabel(google_anlytic.Click_MainMenu_Privilege).build());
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
				public void onClick(View v) {
					Tracker t = (  (MyApplication)getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
					t.send(new HitBuilders.EventBuilder().setCategory("touch_tab").setAction(google_anlytic.Click_MainMenu_Rules).setLabel(google_anlytic.Click_MainMenu_Rules).build());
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
				public void onClick(View v) {
					layout_popup.setVisibility(FrameLayout.GONE);
				}
			});
		}
		if(button_select!=null){
			button_select.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				if(listID!=9999){
					// The current-location popup has no place entry to open, so select does
					// nothing for it.
					callPlace(listID);
					}
				}
			});
		}
		if(header_current!=null){
			header_current.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent myIntent = new Intent(getBaseContext(),Checkin.class);
					myIntent.putExtra("singha_data", bundle);
					// Opens the check-in screen on top, without finishing Home.
					startActivity(myIntent);
				}
			});
		}
		// Draws the tab background for the tab chosen before this screen opened.
		setMenu(Data.typemenu);
		initMyMapView();
		// Creates myOverlay, which onResume and onPause call, so it has to be set up here in
		// onCreate.
		initMyLocation();
	}
	/******************************************************************/
	protected Dialog onCreateDialog(int id) {
		Dialog dialogs;
		switch (id) {
		// ZoneName is filled by the category reply in getData.
		case DIALOG_SINGLE_SELECT_ZONE:
		 		dialogs = new AlertDialog.Builder(this)
		 		.setTitle("เลือกโซนที่ซ่า")
		 		.setSingleChoiceItems(ZoneName, -1,new DialogSingleSelectionClickHandler())
		 		.setPositiveButton("เลือก",new DialogButtonClickHandler())
		 		.setCancelable(true)	
		 		.create();
		 		break;
		case DIALOG_SINGLE_SELECT_LIFESTYLE:
		 		dialogs = new AlertDialog.Builder(this)
		 		.setTitle("เลือกสไตล์ที่ใช่")
		 		.setSingleChoiceItems(_nameLifestyle, -1,new DialogSingleSelectionClickHandler())
		 		.setPositiveButton("เลือก",new DialogButtonClickHandler())
		 		.setCancelable(true)	
		 		.create();
		 		break;
		default:
			Log.i("CREATE DIALOG","DIALOG DEFAULT CREATE");
			// Other ids, such as DIALOG_PLEASE_WAIT and DIALOG_LOADING, are not built here and go
			// to the platform default.
			dialogs = super.onCreateDialog(id);
			break;
		}
		return dialogs;
	}
	public class DialogButtonClickHandler implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int clicked) {
			switch (clicked) {
			case DialogInterface.BUTTON_POSITIVE:
						try {
							// Pressing the button before picking any item leaves
							// category_search_id empty and does nothing.
							if(!category_search_id.equalsIgnoreCase("")){
								type_layout = notmap;
								type_connection = connect_search_category;
								
								Intent myIntent = new Intent(getBaseContext(),HomeZone.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								// String form of the current fix, e.g. 13.75 gives "13.75"; with
								// no fix it gives "0.0".
								String lat = latitude+"";
								String lng = longitude+"";
								// The name and category_search_id come from the same index and
								// picker, set together by the selection handler.
								bundle.putString("ZoneName", Select_type == 1 ? _nameLifestyle[category_Array_ID].toString() : ZoneName[category_Array_ID]);
								bundle.putString("category_search_id", category_search_id);
								bundle.putString("latitude", lat);
								bundle.putString("longitude",lng);
								myIntent.putExtra("singha_data", bundle);
								// HomeZone is opened on top of this screen; Home itself is not
								// finished.
								startActivity(myIntent);
							}
						} catch (Exception e) {
							// Any failure while building the extras is only printed, and no screen
							// opens.
							e.printStackTrace();
						}
						break;
			}
		}
	}
	/**
	 * Shared by both pickers; the clicked index reads the open picker's ids (Select_type 0 is the
	 * zones, 1 the lifestyles) and is kept to read its name later.
	 */
	public class DialogSingleSelectionClickHandler implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int clicked) {
			category_search_id  = Select_type == 1 ? _idLifestyle[clicked].toString() : ZoneID[clicked];
			// Kept so the positive button can look up the name at the same index later.
			category_Array_ID = clicked;
		}
	}
	/********************************************************/
	/*
	 * initial my location on map that can use tag my location.
	 */
	private MyLocationOverlay myOverlay;
	private void initMyLocation(){
		myOverlay = new MyLocationOverlay(this, mapView);
		myOverlay.enableMyLocation();
		// Runs once, on the first fix: zooms to level 13 and centres the map on the user.
		myOverlay.runOnFirstFix(new Runnable() {
			public void run() {
				mapController.setZoom(13);
				mapController.animateTo(myOverlay.getMyLocation());
				
			}
		});
		// Added to the map so the user's position is drawn on it.
		mapView.getOverlays().add(myOverlay);
	}
	
	/*
	 * initial mapview set UI ,set controller , set something.
	 */
	private void initMyMapView(){
		mapView = (MapView) findViewById(R.id.mapview) ;
		// The MapController is re-read here, replacing the one taken in onCreate.
		mapController = mapView.getController() ;
		mapView.setBuiltInZoomControls(false);
		mapView.setSatellite(false);
	}
	
	/*
	 * implement interface LocationListener connection with function onLocationChanged
	 * that function can know ,when we move our location that gave result.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Without an earlier fix the place list waits for this one.
		boolean waiting = latitude == 0 && longitude == 0;
		// Later fixes only refresh the coordinates used by the next request and by the dialog
		// handler.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		if(waiting){
			startConnection();
		}
	}
	
	/*
	 * sub class that function call when our application pause that not in focus
	 */
	@Override
    protected void onPause() {
    	super.onPause();
    	// Pairs with onResume: updates stop while hidden and restart on return.
    	myLocationManager.removeUpdates(this);
    	myOverlay.disableMyLocation();
    	
    }
	
	/*
	 * sub class that function call when our application start and resume your activity
	 */
	@Override
	protected void onResume(){
		super.onResume();
		Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(google_anlytic.Page_Home);
		t.send(new HitBuilders.ScreenViewBuilder().build());
		// Hides any popup left open, so a return from another screen shows no stale place.
		layout_popup.setVisibility(FrameLayout.GONE);
		myOverlay.enableMyLocation();
		// Network provider updates at most every 1500 ms and only after at least 1 m of movement,
		// delivered to onLocationChanged.
		myLocationManager.requestLocationUpdates(
			LocationManager.NETWORK_PROVIDER , 1500 , 1 , this) ;
	}
	
	
	@Override
	public void onProviderDisabled(String provider) {
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/*
	 * sub class that function can know that have route on map or not
	 */
	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity; no route is drawn on this map.
		return false;
	}
	
	public void setMenu(int menuID){
		// Values 1 to 5 map to the five tab backgrounds; any other value leaves the background as
		// it is.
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
	public static void showPopup(int positionId){
		try {
			listID = positionId;
			// The popup is made visible before the lookup, so a failing lookup leaves it shown
			// with its previous text.
			layout_popup.setVisibility(FrameLayout.VISIBLE);
			if(positionId == 9999){
				popup_uname.setText("Current Location");
			}else{
			// Indexes the static array_sort; an out-of-range index throws and is caught below.
			bundledata = array_sort.get(positionId);
			String name = bundledata.getString("name");
			popup_uname.setText(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	private static String[] placename_array ;
	
    /**
     * Place bundles in reply order. Row positions, popup ids and callPlace ids all index into this
     * list.
     */
    private static ArrayList<Bundle> array_sort = new ArrayList<Bundle>();
    /**
     * Shared scratch Bundle, overwritten by getData, getView, showPopup and callPlace.
     */
    private static Bundle bundledata;
	private void callPlace(int IDplace){	
		// IDplace must be a valid index into the current array_sort.
		bundledata = array_sort.get(IDplace);
		String place_name = bundledata.getString("name");
		String place_id = bundledata.getString("place_id");
		String place_address1 = bundledata.getString("address1");
		String place_address2 = bundledata.getString("address2");
		String place_address3 = bundledata.getString("address3");
		String place_description = bundledata.getString("description");
		String place_checkin = bundledata.getString("place_checkin");
		String privilege_text = bundledata.getString("privilege_text");
		String privilege_remark = bundledata.getString("privilege_remark");
		String badge_photo = bundledata.getString("badge_photo");
		String badge_text = bundledata.getString("badge_text");
		String place_photo = bundledata.getString("photo_src");
		String is_enable_checkin = bundledata.getString("is_enable_checkin");
		
		// Place fields go out under new keys, e.g. "name" becomes "place_name" and "photo_src"
		// becomes "place_photo".
		Intent myIntent = new Intent(getBaseContext(),PrivilegeDetails.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// These keys are written into the activity's shared bundle, so they also travel with any
		// later navigation that passes it.
		bundle.putString("place_name", place_name);
		bundle.putString("place_id", place_id);
		bundle.putString("place_address1", place_address1);
		bundle.putString("place_address2", place_address2);
		bundle.putString("place_address3", place_address3);
		bundle.putString("place_description", place_description);
		bundle.putString("place_checkin", place_checkin);
		bundle.putString("privilege_text", privilege_text);
		bundle.putString("privilege_remark", privilege_remark);
		bundle.putString("badge_photo", badge_photo);
		bundle.putString("badge_text", badge_text);
		bundle.putString("place_photo", place_photo);
		bundle.putString("is_enable_checkin", is_enable_checkin);
		myIntent.putExtra("singha_data", bundle);
		startActivity(myIntent);
	}
	/************************************************************************/
	private void startConnection() {
		try {
			// The device's ANDROID_ID is sent as device_udid in every request.
			String device_udid= Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			String serviceURL = null;
			String lat,lng,offset,limit;
			// Current fix in string form, e.g. 13.75 gives "13.75"; with no fix it gives "0.0".
			lat = latitude+"";
			lng = longitude+"";
			offset = Data.offset;
			limit =  Data.limit;
			String httpGet = null;
			if (type_connection == connect_all) {
				// The all-places request fixes limit at 25 instead of using Data.limit.
				serviceURL = Data.URL_LOCATION_ALL;
				httpGet = serviceURL + "?device_udid=" + device_udid
						+ "&lat=" + lat
						+ "&lng=" + lng
						+ "&offset=" + offset
						+ "&limit=" + 25;
			} else if (type_connection == connect_category) {
				serviceURL = Data.URL_LOCATION_CATEGORYLIST;
				// The category list needs only the device id, with no position or paging.
				httpGet = serviceURL + "?device_udid=" + device_udid;
			} else if (type_connection == connect_search_nearby) {
				serviceURL = Data.URL_LOCATION_SEARCH_NEARBY;
				httpGet = serviceURL + "?device_udid=" + device_udid
						+ "&lat=" + lat
						+ "&lng=" + lng
						+ "&offset=" + offset
						+ "&limit=" + limit;
				
			} else if(type_connection == connect_search_category){
				serviceURL = Data.URL_LOCATION_SEARCH_BY_CATAGORY;
				// The id comes from the last pick in the zone or lifestyle dialog.
				String category_id = category_search_id;
				httpGet = serviceURL + "?device_udid="+device_udid
						+ "&category_id="+category_id
						+ "&lat=" + lat
						+ "&lng=" + lng
						+ "&offset=" + offset
						+ "&limit=" + limit;
				
			}
			
			
			
			ServiceOperation operate = new ServiceOperation(httpGet);
			// The reply comes back to ServiceconnectionFinish on this activity, which hands it to
			// getData.
			operate.listener = this;
			if(type_connection!=connect_category){
				// ac is set for every request type except the category list.
				operate.ac = this;
			}
			// The "start" tag is ignored on return; getData picks its branch from type_connection
			// instead.
			operate.beforeExcute("start");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private String latitude_array[] , longitude_array[] ;
	private void getData(String dataServer) { 
		
		try {
			
			JSONObject jsonObj = new JSONObject(dataServer); 
			JSONObject jsondata = jsonObj.getJSONObject("data");
			// The branch is chosen by type_connection as it stands when the reply is parsed, not
			// when the request was sent.
			if(type_connection!=connect_category){
				if(array_sort!=null){
					// The list is replaced, not cleared, so an adapter still holding the previous
					// list keeps it unchanged.
					array_sort = new ArrayList<Bundle>();
				}
			JSONArray jsonarrayplace = jsondata.getJSONArray("place");
			
			String getlat = "";
			String getlng = "";
			String getname = "";
			for(int i = 0; i < jsonarrayplace.length(); i++)
			{
				/*** bundledata call pass 2layer ***/
				bundledata = new Bundle();
				// A missing key in any element makes getString throw; the catch below then drops
				// the rest of the reply, and neither the list view nor the pins are updated.
				JSONObject jsonplace = new JSONObject(jsonarrayplace.getString(i)); 
				/** Get Data and put in variable **/
				String name = jsonplace.getString("name").trim();
				String place_id = jsonplace.getString("place_id");
				String photo_src = jsonplace.getString("photo_src");
				String address1 = jsonplace.getString("address1");
				String address2 = jsonplace.getString("address2");
				String address3 = jsonplace.getString("address3");
				String description = jsonplace.getString("description");
				String place_checkin = jsonplace.getString("place_checkin_count");
				String lat = jsonplace.getString("lat");
				String lng = jsonplace.getString("lng");
				String distance = jsonplace.getString("distance");
				String privilege_text = jsonplace.getString("privilege_text");
				String privilege_remark = jsonplace.getString("privilege_remark");
				String is_enable_checkin = jsonplace.getString("is_enable_checkin");
				// Builds "/lat" segments for splitting later, e.g. two places give "/13.7/13.8".
				getlat += "/"+lat;
				getlng += "/"+lng;
				getname += "/"+name;
				/*** for badge ***/
					JSONArray jsonarraybadge = jsonplace.getJSONArray("badge"); 
					// Badges are joined, each prefixed with "#": two badges give "#a#b", and no
					// badges give "".
					String badge_photo = "";
					String badge_text = "";
					for(int j=0;j< jsonarraybadge.length();j++) {
							JSONObject jsonbadge = new JSONObject(jsonarraybadge.getString(j));
							badge_photo += "#"+jsonbadge.getString("photo_src");
							badge_text += "#"+jsonbadge.getString("badge_text");
					}
					bundledata.putString("badge_photo", badge_photo);
					bundledata.putString("badge_text", badge_text);
				/*** Store data in bundle ***/
				bundledata.putString("place_id", place_id);
				bundledata.putString("photo_src", photo_src);
				bundledata.putString("name", name);
				bundledata.putString("address1", address1);
				bundledata.putString("address2", address2);
				bundledata.putString("address3", address3);
				bundledata.putString("description", description);
				bundledata.putString("place_checkin", place_checkin);
				
				bundledata.putString("privilege_text", privilege_text);
				bundledata.putString("privilege_remark", privilege_remark);
				bundledata.putString("distance", distance);
				bundledata.putString("is_enable_checkin", is_enable_checkin);
				array_sort.add(bundledata);
			}
			
			if(type_layout == showmap){
				// Both layouts use the same adapter; they differ only in which panel is visible.
				lv.setAdapter(new OrderAdapter(this, R.layout.home_list, array_sort));
				layout_map.setVisibility(FrameLayout.VISIBLE);
				layout_barname.setVisibility(FrameLayout.GONE);
			}else if(type_layout == notmap){
				lv.setAdapter(new OrderAdapter(this, R.layout.home_list, array_sort));
				layout_map.setVisibility(FrameLayout.GONE);
				layout_barname.setVisibility(FrameLayout.VISIBLE);
			}
			
			
			/** get category data and reference to Interface Choose category of watch**/
			if(check_category){
				// Only the first place reply requests categories. It goes out before plotting, so
				// it is still sent if plotting below throws.
				check_category = false;
				type_connection = connect_category;
				startConnection();
				}
			
			// substring drops the leading "/": "/13.7/13.8" becomes ["13.7","13.8"]. An empty
			// place list makes substring throw, which is caught below, so no pins are plotted.
			getlat = getlat.substring(1);
			latitude_array = getlat.split("/");
			getlng = getlng.substring(1);
			longitude_array = getlng.split("/");
			nearPic = getResources().getDrawable(R.drawable.bigpin) ;
			nearPicOverlay = new MyItemizedOverlay(nearPic);
			nearPicOverlay.setClass("Home");
				/*** plot places ***/
				for(int i=0 ; i<latitude_array.length ; i++){
					/*** convert latitude and longitude to double ***/
					double latList = Double.parseDouble(latitude_array[i]);
					// latitude_array and longitude_array are built in the same loop, so index i is
					// the same place in both.
					double lngList = Double.parseDouble(longitude_array[i]);
					/*** create geoPoint ***/
					nearItems[i] = new OverlayItem(
							new GeoPoint((int)(latList*1E6),(int)(lngList*1E6)),
							"name" , null ) ; 
					// Each pin sits at the place's position in microdegrees, e.g. 13.7563 becomes
					// 13756300.
					nearPicOverlay.addOverlay(nearItems[i]);
				}
				mapView.getOverlays().add(nearPicOverlay);
				// Asks the map to redraw so the new pins appear.
				mapView.postInvalidate();

			}else if(type_connection== connect_category){		
				JSONArray jsonarraycategory = jsondata.getJSONArray("category");
				String dataName = "";
				String dataID = "";
				for(int i = 0; i < jsonarraycategory.length(); i++)
				{
						JSONObject jsonplace = new JSONObject(jsonarraycategory.getString(i));
						String category_id = jsonplace.getString("category_id");
						String category_name = jsonplace.getString("category_name");
						dataName+="/"+category_name;
						// Names and ids are built in the same loop, so ZoneName[i] and ZoneID[i]
						// describe the same zone.
						dataID+="/"+category_id;
				}
				// An empty category list makes substring throw, which is caught below, and the
				// previous zone arrays stay in place.
				dataName = dataName.substring(1);
				ZoneName = dataName.split("/");
				/** Get ZoneID **/
				dataID = dataID.substring(1);
				ZoneID = dataID.split("/");
				// A zone picker opened before this reply was built empty; the next one is built anew.
				removeDialog(DIALOG_SINGLE_SELECT_ZONE);
			}
		} catch (JSONException e) {
			// Failures are only logged; no request is retried.
			Log.d("debug", "Error parsing data "+e.toString());
		}
		catch (Exception ex) {
			Log.d("debug", "Error Exception "+ex.toString());
		}

	}
	private void getLocation() {
		
		try {
			
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// getLastKnownLocation can return null; getLatitude then throws, and the catch falls
			// back to the network provider.
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		} catch (Exception ex) {
			try {
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// If the network provider also has no fix, latitude and longitude stay 0, which
				// the rest of the class treats as no fix.
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			} catch (Exception e) {
				
			}
		}
	}

	private class OrderAdapter extends ArrayAdapter<Bundle> {
		/**
		 * One ImageLoader per adapter, used to load each row's place photo.
		 */
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		private ArrayList<Bundle> items;

		public OrderAdapter(Context context, int textViewResourceId, ArrayList<Bundle> items) {
			super(context, textViewResourceId, items);
			// Keeps the list it was built with; getData builds a new adapter with each new list.
			this.items = items;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Overwrites the static bundledata as a side effect.
			bundledata = items.get(position);
			// A recycled row is reused, and a new one is inflated only when none is given.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) Home.this.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.home_list, null);
				
			}
			ImageView place_logo = (ImageView) v.findViewById(R.id.home_list_imageView_placelogo);
			TextView place_name = (TextView) v.findViewById(R.id.home_list_textView_placename);
			TextView place_distance = (TextView) v.findViewById(R.id.home_list_textView_distance);
			TextView place_num = (TextView) v.findViewById(R.id.home_list_textView_numbercheckin);
			// Row shows photo, name, distance and check-in count from the place bundle.
			imgLoader.DisplayImage(bundledata.getString("photo_src") , 0, place_logo);
			place_name.setText(bundledata.getString("name"));
			place_distance.setText(bundledata.getString("distance"));
			place_num.setText(bundledata.getString("place_checkin"));
	        v.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// position indexes array_sort, which matches this adapter's list because
	            	// getData sets the list and the adapter together.
	            	callPlace(position);
	            }
	        });
	        
			return v;
		}
	}
	/**************************************************************************************************/
	public void dialogExit(String header,String msg){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must choose: OK finishes Home, Cancel just closes the
		// dialog.
		builder.setMessage(msg)
			   .setTitle(header)
		       .setCancelable(false)
		       .setPositiveButton("ตกลง",new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {								
		    		   
				   Home.this.finish();										
			            	}
			       }).setNegativeButton("ยกเลิก",new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                	
		                     dialog.cancel();
			                         }
			           	});							
		    AlertDialog alert = builder.create();
	    alert.show();						
		
	}
	
	private void killApp(){
		// Brings up the home screen in a new task; this activity is not finished.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			
			// Returning true consumes the back key, so Home closes only through the dialog's OK
			// button.
			dialogExit("","ท่านต้องการออกจากการใช้งานหรือไม่");
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void ServiceconnectionFinish(String reply, String tag) {
		// The tag is ignored; the request type is read from type_connection in getData.
		getData(reply);
	}
	@Override
	public void ServiceconnectionFail(String tag) {
		
	}
	
	
}
