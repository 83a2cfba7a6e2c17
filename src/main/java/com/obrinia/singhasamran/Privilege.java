/*
 * Shows a list of privileges and a banner, all taken from one server reply. startConnection builds
 * a request URL from the device id and paging values. The reply comes back through
 * ServiceconnectionFinish to getData, which turns its JSON into one Bundle per privilege and binds
 * them to the list through OrderAdapter. Tapping the banner opens its link in another app. Tapping
 * a row copies that row's values into the inherited bundle and opens PrivilegeDetails, and the
 * back key returns to Home with the same bundle.
 */
package com.obrinia.singhasamran;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings.Secure;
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
import android.widget.ListView;
import android.widget.TextView;

import com.obrinia.lib.ImageLoader;
import com.obrinia.lib.ServiceOperation;
import com.obrinia.lib.ServiceOperationListener;
import com.obrinia.singhasamran.MyApplication.TrackerName;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Privilege extends RootActivity implements ServiceOperationListener {

	private ListView lv;
	private ImageView banner_image;
	private FrameLayout banner_layout;

	private Button pri_button_linkbanner;
	/**
	 * Stays null until getData parses a reply, so it is only usable once a reply has arrived.
	 */
	private String banner_link;
	/**
	 * Scratch reference shared by the parse loop in getData and by OrderAdapter.getView; each of
	 * them overwrites it before reading it.
	 */
	private Bundle bundleprivilege;
	/**
	 * Backs the list adapter. Nothing here clears it, so each successful reply appends its rows to
	 * those already held.
	 */
	private ArrayList<Bundle> array_sort_privilege = new ArrayList<Bundle>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.privillege);
		
		super.onCreate(savedInstanceState);
		
		setMenu(Data.typemenu);

		banner_image = (ImageView)this.findViewById(R.id.privillege_imageView_banner);
		banner_layout= (FrameLayout)this.findViewById(R.id.privillege_layout_banner);
		pri_button_linkbanner = (Button)this.findViewById(R.id.privilege_banner_button);
		lv = (ListView) this.findViewById(R.id.Privillage_listView);
		
		// Called before the banner listener is attached; the reply is handled later in
		// ServiceconnectionFinish.
		startConnection();
		
		// The button may not exist in the layout, so the listener is only attached when it is
		// found.
		if(pri_button_linkbanner != null)
			pri_button_linkbanner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Logs the banner touch before leaving the screen, so the event is sent even if
				// the link then fails to open.
				Tracker t = ((MyApplication) getApplication()).getTracker(TrackerName.GLOBAL_TRACKER);

				t.send(new EventBuilder()
			        .setCategory("Touch")
			        .setAction(google_anlytic.Click_Privilege_Banner)
			        .setLabel(google_anlytic.Click_Privilege_Banner)
			        .build());
								
				// If the link is still null or no app can handle it, the exception is caught and
				// only printed.
				try {
					Intent browserIntent = new Intent("android.intent.action.VIEW",Uri.parse(banner_link));
					startActivity(browserIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		

	}
	
	private void startConnection() {
		try{
			
			// ANDROID_ID identifies this device to the server.
			String device_udid = Secure.getString(getBaseContext().getContentResolver(), Secure.ANDROID_ID);
			
			// For example, with offset 0 and limit 20 this gives the base URL followed by
			// "?device_udid=<id>&offset=0&limit=20".
			String URL = Data.URL_PRIVILEGE_ALL +"?device_udid="+device_udid+"&offset="+Data.offset+"&limit="+Data.limit;
			ServiceOperation operate = new ServiceOperation(URL);
			// Both the listener and the activity are set before the request starts, so the reply
			// can be delivered back to this screen.
			operate.listener=this;
			operate.ac=this;
			operate.beforeExcute("start");
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getData(String dataServer){
		try{
			
			// The expected shape is {"data":{"banner":..., "banner_link":..., "privilege":[...]}}.
			// Any missing key throws JSONException, which is logged, and every step after it is
			// skipped, including setting the adapter.
			JSONObject jsonObj = new JSONObject(dataServer);
			JSONObject jsondata = jsonObj.getJSONObject("data");
			
			String banner = jsondata.getString("banner");
			banner_link = jsondata.getString("banner_link");
			
			JSONArray jsonarrayprivilege = jsondata.getJSONArray("privilege");
			for (int i = 0; i < jsonarrayprivilege.length(); i++) {
	
		    	bundleprivilege = new Bundle();
				// Each element is read as a string and parsed again into its own object.
				JSONObject jsonprivilege = new JSONObject(jsonarrayprivilege.getString(i));
				
				String place_id = jsonprivilege.getString("place_id");
				String photo_src = jsonprivilege.getString("photo_src");
				String name = 	jsonprivilege.getString("name").trim();
				String address1 = jsonprivilege.getString("address1");
				String address2 = jsonprivilege.getString("address2");
				String address3 = jsonprivilege.getString("address3");
				String description = jsonprivilege.getString("description");
				String place_checkin  =jsonprivilege.getString("place_checkin_count");
				// The values are thrown away, but getString still throws when a key is absent, so
				// lat and lng must be present in each entry.
				jsonprivilege.getString("lat");
				jsonprivilege.getString("lng");
				String privilege_text = jsonprivilege.getString("privilege_text");
				String privilege_remark = jsonprivilege.getString("privilege_remark");
				String is_enable_checkin = jsonprivilege.getString("is_enable_checkin");
		    	
				JSONArray jsonarraybadge = jsonprivilege.getJSONArray("badge");
				String badge_photo = "";
				String badge_text = "";
				
				// Badge values are joined with a leading '#'. For example, two badges with photos
				// a.png and b.png give "#a.png#b.png", and an empty array leaves "".
				for (int j = 0; j < jsonarraybadge.length(); j++) {
					JSONObject jsonbadge = new JSONObject(jsonarraybadge.getString(j));
					badge_photo = badge_photo+"#"+jsonbadge.getString("photo_src");
					badge_text  = badge_text+"#"+jsonbadge.getString("badge_text");
				}
				
				bundleprivilege.putString("badge_photo", badge_photo);
				bundleprivilege.putString("badge_text", badge_text);
				
				bundleprivilege.putString("place_id", place_id);
				bundleprivilege.putString("photo_src", photo_src);
				bundleprivilege.putString("name", name);
				bundleprivilege.putString("address1", address1);
				bundleprivilege.putString("address2", address2);
				bundleprivilege.putString("address3", address3);
				bundleprivilege.putString("description", description);
				bundleprivilege.putString("place_checkin", place_checkin);
				bundleprivilege.putString("privilege_text", privilege_text);
				bundleprivilege.putString("privilege_remark", privilege_remark);
				bundleprivilege.putString("is_enable_checkin", is_enable_checkin);
				
				array_sort_privilege.add(bundleprivilege);
				
			}
			
			// The banner is made visible once its image load has been requested.
			ImageLoader imgLoader = new ImageLoader(getApplicationContext());
				imgLoader.DisplayImage(banner, 0, banner_image);
				banner_image.setVisibility(View.VISIBLE);
		
			// A new adapter is set over the whole list after each parsed reply.
			lv.setAdapter(new OrderAdapter(this,R.layout.prillage_list, array_sort_privilege));
            
		}catch (JSONException e) {
			Log.d("debug", "Error parsing data "+ e.toString());		
		}catch (Exception ex) {
			Log.d("debug", "Error Exception "+ ex.toString());
		}
	}
	
@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result ;
		// Back goes to Home with CLEAR_TOP, passing the shared bundle, and finishes this screen.
		// Returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			changeMenu(1);
			Intent myIntent = new Intent(getBaseContext(), Home.class); 
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			myIntent.putExtra("singha_data", bundle);
			startActivity(myIntent);
			finish();
			result = true;
        }else{
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
	}
	
	@Override
	protected void onResume() {
	    // A screen view is sent on every resume, not only the first.
	    super.onResume();
	    //Get tracker.
	    Tracker t = ((MyApplication) getApplication()).getTracker(TrackerName.GLOBAL_TRACKER);
	    //Set screen name.
	    t.setScreenName(google_anlytic.Page_Privilege);
	    //Send a screen view.
	    t.send(new ScreenViewBuilder().build());
	}

	@Override
	public void ServiceconnectionFinish(String reply, String tag) {
		// The tag is ignored, so every reply is parsed the same way.
		getData(reply);
	}

	/**
	 * A failed request does nothing: no retry and no message, so the list stays as it was.
	 */
	@Override
	public void ServiceconnectionFail(String tag) {
		
	}
	private class OrderAdapter extends ArrayAdapter<Bundle> {
		
		/**
		 * One loader is created per adapter and serves every row's logo.
		 */
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
        private ArrayList<Bundle> items;

        public OrderAdapter(Context context, int textViewResourceId, ArrayList<Bundle> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	View v = convertView;
        	// Writes the activity's bundleprivilege field, not a local variable.
        	bundleprivilege = items.get(position);
	         // A recycled row view is reused and only a new one is inflated.
	         if (v == null) {
	             LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	             v = vi.inflate(R.layout.prillage_list, null);
	         }
	         		ImageView place_logo = (ImageView) v.findViewById(R.id.pri_main_list_imageView_place);
	         	    TextView place_name =  (TextView) v.findViewById(R.id.pri_main_list_textView_nameplace);
	         	    TextView place_detail1 = (TextView) v.findViewById(R.id.pri_main_list_textView_detail1);
	         	    TextView place_detail2 = (TextView) v.findViewById(R.id.pri_main_list_textView_detail2);
	         	    
				 	//logo 
					imgLoader.DisplayImage(bundleprivilege.getString("photo_src"), 0, place_logo);
					place_name.setText(bundleprivilege.getString("name"));
					place_detail1.setText(bundleprivilege.getString("privilege_text"));
					place_detail2.setText(bundleprivilege.getString("privilege_remark"));

					
					// A fresh listener is attached on every bind. Its fields copy the row's values
					// at bind time, so a recycled view always opens the row it was last bound to.
					v.setOnClickListener(new OnClickListener() {
						
						private String 	place_name = 	(items.get(position)).getString("name");
						
						private String place_id=(items.get(position)).getString("place_id");
						private String place_address1=(items.get(position)).getString("address1");
						private String place_address2=(items.get(position)).getString("address2");
						private String place_address3=(items.get(position)).getString("address3");
						private String place_description=(items.get(position)).getString("description");
						private String place_checkin=(items.get(position)).getString("place_checkin");
						private String is_enable_checkin =(items.get(position)).getString("is_enable_checkin");
						private String privilege_text =(items.get(position)).getString("privilege_text");
						private String privilege_remark =(items.get(position)).getString("privilege_remark");
						private String badge_photo =(items.get(position)).getString("badge_photo");
						private String badge_text = (items.get(position)).getString("badge_text");
						private String place_photo = (items.get(position)).getString("photo_src");
						
						@Override
						public void onClick(View arg0) {

							Intent myIntent = new Intent(getBaseContext(), PrivilegeDetails.class); 
							myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
							// Writes into the inherited bundle, so keys from earlier screens go
							// along too. Several keys are renamed here, for example photo_src
							// becomes place_photo and name becomes place_name.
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
							
							// The same bundle object is passed on, so the values set here are
							// still there when the back key later sends it to Home.
							myIntent.putExtra("singha_data", bundle);
							startActivity(myIntent);
						}
					});
	         return v;
        }
	}
}
