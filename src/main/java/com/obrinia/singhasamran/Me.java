/*
 * Shows a user profile screen, either the device owner's own or a friend's, chosen from
 * Data.typemenu when the screen is created. onCreate hides the profile views and starts a request.
 * The reply is parsed by getData, which fills the profile fields and two lists of Bundles.
 * Data_Profile then reveals the views and showLatest fills the ListView. The type_connect field is
 * shared state: startConnection reads it to pick the URL and getData reads it again to decide how
 * to parse the reply, so it must be set before each request and left alone until that reply is
 * handled.
 */
package com.obrinia.singhasamran;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.obrinia.singhasamran.MyApplication.TrackerName;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Me extends RootActivity implements ServiceOperationListener {

	private Button pro_button_latest,pro_button_badge,pro_button_invite,pro_button_gift;
	private ImageView profile_img;
	private TextView profile_name,profile_latest_place,profile_point,profile_rank;
	private ListView lv;
	private FrameLayout layout_button_menu;
	private LinearLayout layout_invite_give;
	/**
	 * Rows for the two tabs, filled only by the default profile reply and wrapped by OrderAdapter;
	 * each Bundle holds one check-in or badge entry as string values.
	 */
	private ArrayList<Bundle> array_sort_latest = new ArrayList<Bundle>();
	private ArrayList<Bundle> array_sort_badge = new ArrayList<Bundle>();
	private Bundle bundlelatest,bundlebadge;
	private String profile_id,profile_id_friends,fb_photo_src,fbid,fbname,lastcheck_place_name,timecheck,point,rating,badge_count,
	status,notification_id;
	/**
	 * type_tab selects the row layout and binding in OrderAdapter.getView; type_profile holds
	 * Data.typemenu; type_connect selects the request kind.
	 */
	private int type_tab,type_profile,type_connect;
	private final int tablatest = 1;
	private final int tabbadge = 2;
	/**
	 * Compared against Data.typemenu, so these values must match the menu codes set there; a value
	 * matching neither leaves the screen in neither mode and skips the analytics screen hit.
	 */
	private final int profile_me = 2;
	private final int profile_friends = 3;
	/**
	 * Request kinds for type_connect; startConnection maps each one to a URL and getData maps each
	 * one to a parsing rule.
	 */
	private int connect_default = 0;
	private int connect_invite = 1;
	private int connect_gift = 2;
	private int connect_delete = 3;
	
	 public void onCreate(Bundle savedInstanceState) {
		 
		setContentView(R.layout.friends_profile);
		super.onCreate(savedInstanceState);
		/*
		 *  Get value ui from XML
		 */
		layout_invite_give = (LinearLayout) findViewById(R.id.friendsprofile_linearlayout_give);
		layout_button_menu = (FrameLayout) findViewById(R.id.friendsprofile_tab_menu);
		lv = (ListView) findViewById(R.id.friends_profile_listView);
		/* Button */
		pro_button_latest = (Button) findViewById(R.id.profile_button_latest);
		pro_button_badge = (Button) findViewById(R.id.profile_button_badge);
		pro_button_invite = (Button) findViewById(R.id.profile_button_zaza);
		pro_button_gift = (Button) findViewById(R.id.profile_button_givepoint);
		profile_img = (ImageView) findViewById(R.id.profile_imageView_user);
		profile_name = (TextView) findViewById(R.id.profile_textView_name);
		profile_latest_place = (TextView) findViewById(R.id.profile_textView_latest_place);
		profile_point = (TextView) findViewById(R.id.profile_textView_point);
		profile_rank = (TextView) findViewById(R.id.profile_textView_rank);
		/*
		 * Set menu bottom
		 */
		setMenu(Data.typemenu);
		/*
		 * Check type profile
		 */
		type_profile = Data.typemenu;
		type_connect = connect_default;
		
		// The profile views stay hidden until Data_Profile runs after a successful default reply,
		// so empty fields never show while loading.
		profile_img.setVisibility(View.INVISIBLE);
		profile_name.setVisibility(View.INVISIBLE);
		profile_latest_place.setVisibility(View.INVISIBLE);
		profile_point.setVisibility(View.INVISIBLE);
		profile_rank.setVisibility(View.INVISIBLE);
		// Only friend mode shows the invite/gift row and reads profile_id_friends from the
		// inherited bundle; that id is appended to the friend profile, invite and gift URLs.
		if(type_profile==profile_me){
			layout_invite_give.setVisibility(View.GONE);
			Tracker t = ((MyApplication) getApplication())
					.getTracker(TrackerName.GLOBAL_TRACKER);
			t.setScreenName(google_anlytic.Page_MyProfile);
			t.send(new HitBuilders.ScreenViewBuilder().build());
		} else if(type_profile==profile_friends){
			layout_invite_give.setVisibility(View.VISIBLE);
			profile_id_friends = bundle.getString("profile_id_friends");
			Tracker t = ((MyApplication) getApplication())
					.getTracker(TrackerName.GLOBAL_TRACKER);
			t.setScreenName(google_anlytic.Page_Friends_Details);
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}
		/*
		 * Click My Profile bottom
		 */
		if (pro_button_latest != null) {
			// Each tab swaps the tab strip background to the matching image and sets a new adapter
			// over the list already parsed; no request is made.
			pro_button_latest.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	layout_button_menu.setBackgroundResource(R.drawable.tab_recent);
                	showLatest();
                	
                }
            });
        }
		if (pro_button_badge != null) {
			pro_button_badge.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	layout_button_menu.setBackgroundResource(R.drawable.tab_badge);
                	showBadge();
                }
            });
        }
		/*
		 * Click Friends Profile bottom
		 */
		if (pro_button_invite != null) {
			pro_button_invite.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	// type_connect must be set before startConnection, because both the URL and
                	// the later parsing of the reply read it.
                	type_connect = connect_invite;
                	startConnection();
                	
                	Tracker t = ((MyApplication) getApplication())
					.getTracker(TrackerName.GLOBAL_TRACKER);
			
			t.send(new HitBuilders.EventBuilder()
                    .setCategory("Touch")
                    .setAction(google_anlytic.Click_Friends_InviteFriend)
                    .setLabel(google_anlytic.Click_Friends_InviteFriend)
                    .build());
                	
                }
            });
        }
		/*
		 * Give gift
		 */
		if (pro_button_gift != null) {
			pro_button_gift.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	// Same ordering as invite; when the reply parses, getData disables this button
                	// and raises the shown points.
                	type_connect = connect_gift;
                	startConnection();
                	
                	Tracker t = ((MyApplication) getApplication())
					.getTracker(TrackerName.GLOBAL_TRACKER);
			
			t.send(new HitBuilders.EventBuilder()
                    .setCategory("Touch")
                    .setAction(google_anlytic.Click_Friends_GiveScore)
                    .setLabel(google_anlytic.Click_Friends_GiveScore)
                    .build());
                	
                }
            });
        }
		
		// Initial load: type_connect is still connect_default here, so this fetches either the own
		// profile or the friend's profile.
		startConnection();
	 }
	
	 /*
	  * Show the loaded profile
	  */
	 private void Data_Profile(){
		 
		 // Called only from getData after the whole default reply has parsed, so every profile
		 // field shown here holds a server value.
		 profile_img.setVisibility(View.VISIBLE);
		 profile_name.setVisibility(View.VISIBLE);
		 profile_latest_place.setVisibility(View.VISIBLE);
		 profile_point.setVisibility(View.VISIBLE);
		 profile_rank.setVisibility(View.VISIBLE);
		 
		 ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		 imgLoader.DisplayImage(fb_photo_src, 0, profile_img);
		 profile_name.setText(fbname);
		 profile_latest_place.setText(lastcheck_place_name);
		 profile_point.setText(point);
		 profile_rank.setText(rating);
		 // The invite and gift flags come from the incoming bundle. A value
		 // of "true" means the action was already done, so the button is made unclickable and
		 // greyed.
		 if(type_profile==profile_friends){
			 String check_invite = bundle.getString("profile_invite");
			 String check_gift = bundle.getString("profile_gift");
			 if(check_invite.equalsIgnoreCase("true")){
				 pro_button_invite.setClickable(false);
				 pro_button_invite.setBackgroundResource(R.drawable.button_inviteza_disabled);
			 }
			 
			 if(check_gift.equalsIgnoreCase("true")){
				 pro_button_gift.setClickable(false);
				 pro_button_gift.setBackgroundResource(R.drawable.button_giftpoint_disabled);
			 }
		 }
		 /*  Close Notice   */
		 if(!Data.msg_notice.equalsIgnoreCase("")){
			type_connect = connect_delete;
			startConnection();
			Data.msg_notice= "";
		 }
	 }
	 
	 /**
	  * Sets type_tab before creating the adapter so that getView inflates and binds the check-in
	  * row layout.
	  */
	 private void showLatest(){
		 type_tab = tablatest;
		 lv.setAdapter(new OrderAdapter(this, R.layout.friendprofile_latest_list,array_sort_latest));
	 }
	 
	 private void showBadge(){
		 type_tab = tabbadge;
		 lv.setAdapter(new OrderAdapter(this, R.layout.friendprofile_badge_list,array_sort_badge));
	 }
	
	/**
	 * The device's ANDROID_ID identifies the caller in every URL. Branches are tried in order: the
	 * two default loads depend on type_profile, while invite, gift and delete depend only on
	 * type_connect. Example: type_profile 3 with connect_gift builds
	 * URL_FRIENDS_GIFTPOINT?device_udid=<id>&profile_id=<friend id>.
	 */
	private void startConnection() {
		try {
			String device_udid = android.provider.Settings.Secure.getString(
		            this.getBaseContext().getContentResolver(),
		            android.provider.Settings.Secure.ANDROID_ID);
			String url = null;
			if(type_profile==profile_me && type_connect ==connect_default){
				url = Data.URL_USER_ME+"?device_udid="+device_udid;
			} else if(type_profile==profile_friends && type_connect ==connect_default){
				url = Data.URL_FRIENDS_PROFILE+"?device_udid="+device_udid+"&profile_id="+profile_id_friends;
			} else if(type_connect ==connect_invite){
				url = Data.URL_FRIENDS_INVITEZA+"?device_udid="+device_udid+"&profile_id="+profile_id_friends;
			} else if(type_connect ==connect_gift){
				url = Data.URL_FRIENDS_GIFTPOINT+"?device_udid="+device_udid+"&profile_id="+profile_id_friends;
			} else if(type_connect ==connect_delete){
				url = Data.URL_NOTICE_DELETE+"?device_udid="+device_udid;
			}
			
			// This activity is set as the listener, and its ServiceconnectionFinish hands the
			// reply to getData; any exception while building the request is printed and the
			// request is dropped.
			ServiceOperation operate = new ServiceOperation(url);
			operate.listener = this;
			operate.ac = Me.this;
			operate.beforeExcute("start");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Each reply must be a JSON object holding a "data" object. A failure at any point is logged
	  * and the rest of the method is skipped, so after a failed default load the profile stays
	  * hidden.
	  */
	 private void getData(String dataServer) {
		 try {
			 JSONObject jsonObj = new JSONObject(dataServer);
			 JSONObject jsondata = jsonObj.getJSONObject("data");
			 if(type_connect ==connect_invite){
				 // Only the status string is kept; the invite button is left as it was.
				 status = jsondata.getString("status");
			 } else if(type_connect ==connect_gift){
				 status = jsondata.getString("status");
				 notification_id = jsondata.getString("notification_id");
				 
				 // The gift button is disabled as soon as the reply parses, without checking the
				 // status value.
				 pro_button_gift.setClickable(false);
				 pro_button_gift.setBackgroundResource(R.drawable.button_giftpoint_disabled);
				 try {
					// Only the displayed text changes: with point "12" the view shows "13" while
					// point keeps "12". A non-numeric point is logged and the text is left
					// unchanged.
					int newpoint = Integer.parseInt(point)+1;
					profile_point.setText(newpoint+"");
				} catch (NumberFormatException nfe) {
					Log.d("debug", "Could not parse " + nfe);
				}
				 
			 } else if(type_connect ==connect_default){
				JSONObject jsonuser = jsondata.getJSONObject("user_info");
					profile_id = jsonuser.getString("profile_id");
					fb_photo_src = jsonuser.getString("fb_photo_src");
					fbid = jsonuser.getString("fbid");
					fbname = jsonuser.getString("fbname");
					lastcheck_place_name = jsonuser.getString("lastcheck_place_name");
					timecheck = jsonuser.getString("timecheck");
					point = jsonuser.getString("point");
					rating = jsonuser.getString("rating");
				/*	Get data from checkin_log	*/
				JSONArray jsonarraylatest = jsondata.getJSONArray("checkin_logs");
				// Each check-in log becomes one Bundle; every element is re-parsed from its string
				// form into a JSONObject.
				for(int i=0;i<jsonarraylatest.length();i++){
					bundlelatest = new Bundle();
					JSONObject jsonlatest = new JSONObject(jsonarraylatest.getString(i));
						String lastest_checkin_date = jsonlatest.getString("lastest_checkin_date");
						String checkin_count = jsonlatest.getString("checkin_count");
					bundlelatest.putString("lastest_checkin_date", lastest_checkin_date);
					bundlelatest.putString("checkin_count", checkin_count);
				// The privilege block has its own catch. All of its values are read before any is
				// stored, so one missing key leaves every place key out of the Bundle while the
				// row is still added.
				try{
					JSONObject jsonprivilege = jsonlatest.getJSONObject("privilege");
						String place_id = jsonprivilege.getString("place_id");
						String photo_src = jsonprivilege.getString("photo_src");
						String name = jsonprivilege.getString("name");
						String address1 = jsonprivilege.getString("address1");
						String address2 = jsonprivilege.getString("address2");
						String address3 = jsonprivilege.getString("address3");
						String description = jsonprivilege.getString("description");
						String place_checkin = jsonprivilege.getString("place_checkin_count");
					bundlelatest.putString("place_id", place_id);
					bundlelatest.putString("photo_src", photo_src);
					bundlelatest.putString("name", name);
					bundlelatest.putString("address1", address1);
					bundlelatest.putString("address2", address2);
					bundlelatest.putString("address3", address3);
					bundlelatest.putString("description", description);
					bundlelatest.putString("place_checkin", place_checkin);
					} catch (Exception e) {
					e.printStackTrace();
					}
				 // The entry's badges are joined into two strings, each item prefixed with "#":
				 // photos a and b give "#a#b", and an empty array gives "". A missing
				 // checkin_badge array throws to the outer catch and stops the whole parse.
				 JSONArray jsonarraybadge = jsonlatest.getJSONArray("checkin_badge");
				 		String badge_photo="";
				 		String badge_text="";
				 for(int j=0;j<jsonarraybadge.length();j++){
					JSONObject jsonbadge = new JSONObject(jsonarraybadge.getString(j));
					badge_photo+="#"+jsonbadge.getString("photo_src");
					badge_text+="#"+jsonbadge.getString("badge_text");
				 }
				 bundlelatest.putString("badge_photo", badge_photo);
				 bundlelatest.putString("badge_text", badge_text);
				 array_sort_latest.add(bundlelatest);
				}
				/*	Get data from badge	*/
				 JSONArray jsonarraybadge = jsondata.getJSONArray("badge");
					// Badge entries have the same shape as check-in logs plus mayor_id and badge;
					// the badge value is later shown as an image in the badge tab.
					for(int i=0;i<jsonarraybadge.length();i++){
						bundlebadge = new Bundle();
					JSONObject jsonbadge = new JSONObject(jsonarraybadge.getString(i));
						String mayor_id = jsonbadge.getString("mayor_id");
						String lastest_checkin_date = jsonbadge.getString("lastest_checkin_date");
						String checkin_count = jsonbadge.getString("checkin_count");
						String badge = jsonbadge.getString("badge");
						bundlebadge.putString("mayor_id", mayor_id);
						bundlebadge.putString("lastest_checkin_date", lastest_checkin_date);
						bundlebadge.putString("checkin_count", checkin_count);
						bundlebadge.putString("badge", badge);
						
				try{
						JSONObject jsonprivilege = jsonbadge.getJSONObject("privilege");
						String place_id = jsonprivilege.getString("place_id");
						String photo_src = jsonprivilege.getString("photo_src");
						String name = jsonprivilege.getString("name");
						String address1 = jsonprivilege.getString("address1");
						String address2 = jsonprivilege.getString("address2");
						String address3 = jsonprivilege.getString("address3");
						String description = jsonprivilege.getString("description");
						String place_checkin = jsonprivilege.getString("place_checkin_count");
						bundlebadge.putString("place_id", place_id);
						bundlebadge.putString("photo_src", photo_src);
						bundlebadge.putString("name", name);
						bundlebadge.putString("address1", address1);
						bundlebadge.putString("address2", address2);
						bundlebadge.putString("address3", address3);
						bundlebadge.putString("description", description);
						bundlebadge.putString("place_checkin", place_checkin);
					}catch (Exception e) {
							e.printStackTrace();
						}
					 JSONArray jsonarray_badge = jsonbadge.getJSONArray("checkin_badge");
					 		String badge_photo="";
					 		String badge_text="";
					 	for(int j=0;j<jsonarray_badge.length();j++){
							JSONObject json_badge = new JSONObject(jsonarray_badge.getString(j));
							badge_photo+="#"+json_badge.getString("photo_src");
							badge_text+="#"+json_badge.getString("badge_text");
						 }
					 	bundlebadge.putString("badge_photo", badge_photo);
					 	bundlebadge.putString("badge_text", badge_text);
					array_sort_badge.add(bundlebadge);
					}
				 // Runs only after both arrays have parsed; the latest tab is the one shown after
				 // loading.
				 Data_Profile();
				 showLatest();
			 } 
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			Log.d("debug", "Error Exception " + ex.toString());
		}
	 }
     
	/**
	 * Back is consumed in both modes. A friend profile returns to Friends; any other mode resets
	 * the menu with changeMenu(1) and returns to Home. Both pass the inherited bundle on under
	 * "singha_data" and finish this activity, while other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(type_profile==profile_friends){
        		 Intent myIntent = new Intent(getBaseContext(),Friends.class);
				 myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 myIntent.putExtra("singha_data", bundle);
				 startActivity(myIntent);
				 finish();
        	} else {
        		changeMenu(1);
        		Intent myIntent = new Intent(getBaseContext(),Home.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.putExtra("singha_data", bundle);
	       	 	startActivity(myIntent);
	       	 	finish();
        	}
	        	
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void ServiceconnectionFinish(String reply, String tag) {
		getData(reply);
	}

	/**
	 * A failed request leaves the screen as it is: after a failed load the profile views stay
	 * hidden and no retry is made.
	 */
	@Override
	public void ServiceconnectionFail(String tag) {
		
	}
	
    /**
     * Serves both tabs; the row layout and binding follow type_tab at the moment getView runs.
     */
    private class OrderAdapter extends ArrayAdapter<Bundle> {
        private ArrayList<Bundle> items;
        ImageLoader imgLoader = new ImageLoader(getApplicationContext());
        public OrderAdapter(Context context, int textViewResourceId, ArrayList<Bundle> items) {
        	super(context, textViewResourceId, items);
        	this.items = items;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row is reused as is; only a new row is inflated, using the layout for
                // the current tab.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if(type_tab == tablatest){
                    	v = vi.inflate(R.layout.friendprofile_latest_list, null);
                	}
                	else if(type_tab == tabbadge){
                		v = vi.inflate(R.layout.friendprofile_badge_list, null);
                	}
                }
                // Stores the row into the activity's bundlelatest or bundlebadge field, the same
                // fields getData writes while parsing.
                if(type_tab == tablatest){
                	bundlelatest= items.get(position);
	                TextView friends_latets_name = (TextView) v.findViewById(R.id.friends_latest_textView_name);
	                TextView friends_latets_date = (TextView) v.findViewById(R.id.friends_latest_textView_date);
	                TextView friends_latets_numcheck = (TextView) v.findViewById(R.id.friends_latest_textView_checkin);
	                friends_latets_name.setText(bundlelatest.getString("name"));
					friends_latets_date.setText(bundlelatest.getString("lastest_checkin_date"));
					friends_latets_numcheck.setText(bundlelatest.getString("checkin_count"));
                }  else if(type_tab == tabbadge){
                	bundlebadge= items.get(position);
	                TextView friends_badge_name = (TextView) v.findViewById(R.id.friends_badge_textView_name);
	                TextView friends_badge_numcheck = (TextView) v.findViewById(R.id.friends_badge_textView_numcheck);
	                ImageView badge_logo = (ImageView) v.findViewById(R.id.friends_badge_imageView_badge);
	                friends_badge_name.setText(bundlebadge.getString("name"));
					friends_badge_numcheck.setText(bundlebadge.getString("checkin_count"));
					// The server's badge value is passed to ImageLoader as the image source.
					imgLoader.DisplayImage(bundlebadge.getString("badge"), 0, badge_logo);
                } 
			
                // Place values are copied from the row's Bundle when the row is bound. On click
                // they are written into the inherited bundle under place_ keys (name becomes
                // place_name, photo_src becomes place_photo) and sent to PrivilegeDetails as
                // "singha_data". Keys absent from the row's Bundle, such as after a failed
                // privilege block, give null.
                v.setOnClickListener(new OnClickListener(){
                	final String place_name=items.get(position).getString("name");
                	final String place_address1=items.get(position).getString("address1");
                	final String place_address2=items.get(position).getString("address2");
                	final String place_address3=items.get(position).getString("address3");
                	final String place_description=items.get(position).getString("description");
                	final String place_checkin=items.get(position).getString("place_checkin");
                	final String place_id=items.get(position).getString("place_id");  
                	final String badge_photo=items.get(position).getString("badge_photo");
                	final String badge_text=items.get(position).getString("badge_text");
                	final String place_photo=items.get(position).getString("photo_src");
                	@Override
                	public void onClick(View v) {
                		Intent myIntent = new Intent(getBaseContext(),PrivilegeDetails.class);
    					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					bundle.putString("place_name", place_name);
    					bundle.putString("place_address1", place_address1);
    					bundle.putString("place_address2", place_address2);
    					bundle.putString("place_address3", place_address3);
    					bundle.putString("place_description", place_description);
    					bundle.putString("place_checkin", place_checkin);
    					bundle.putString("badge_photo", badge_photo);
    					bundle.putString("badge_text", badge_text);
    					bundle.putString("place_id", place_id);
    					bundle.putString("place_photo", place_photo);
    					myIntent.putExtra("singha_data", bundle);
    					startActivity(myIntent);
    					}
                });
                return v;
        }
    } 
}
