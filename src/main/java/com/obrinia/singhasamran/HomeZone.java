/*
 * Shows the places of one category near a given point as a list, and opens a place's details when
 * its row is tapped. onCreate reads the incoming bundle, sends a search request, and makes the
 * header open the check-in screen. The server's reply arrives through ServiceconnectionFinish,
 * which hands it to getData. getData turns each place in the JSON into a Bundle in array_sort and
 * binds that list to the ListView through OrderAdapter. The activity's bundle is shared: it
 * supplies the search values, travels to Checkin, and gets a place's fields written into it on a
 * row tap before going to PrivilegeDetails.
 */
package com.obrinia.singhasamran;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinia.lib.ImageLoader;
import com.obrinia.lib.ServiceOperation;
import com.obrinia.lib.ServiceOperationListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeZone extends RootActivity implements ServiceOperationListener{
	private ListView lv;
	/**
	 * Holds one Bundle per parsed place, in server order. Nothing clears it, so a second reply
	 * would add its places after the first ones.
	 */
	private ArrayList<Bundle> array_sort = new ArrayList<Bundle>();
	/**
	 * Scratch reference to the place Bundle that getData is filling or getView is drawing. Both
	 * write it, so its value means nothing between calls.
	 */
	private Bundle bundledata;
	private TextView nameCategory;
	// Called when the activity is first created.
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.homezone);
		super.onCreate(savedInstanceState);
		// bundle is inherited and is filled here from the singha_data extra. It must be read
		// before startConnection, which takes its search values from it.
		bundle = getIntent().getBundleExtra("singha_data");
		startConnection();
		
		nameCategory = (TextView) findViewById(R.id.home_textView_barname);
		nameCategory.setText(bundle.getString("ZoneName"));
		lv = (ListView) findViewById(R.id.Home_Zone_listView);
		
		// header_current comes from the parent class and may be null. When it is present, a tap
		// opens Checkin with the same bundle, including any place fields a row tap has already
		// written into it.
		if (header_current != null) {
			header_current.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {						
					Intent myIntent = new Intent(HomeZone.this.getBaseContext(), Checkin.class);
					myIntent.putExtra("singha_data", bundle);
		        	startActivity(myIntent);
				}
			});
		}		
		setMenu(Data.typemenu);
	}

	private void startConnection() {
		try {
			// ANDROID_ID identifies the device in the request.
			final String device_udid = Settings.Secure.getString(this.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			// Prefixing an empty string turns a missing latitude or longitude into the text null
			// instead of throwing.
			String lat = ""+bundle.getString("latitude");
			String lng = ""+bundle.getString("longitude");
			String category_id = bundle.getString("category_search_id");
			
			
			final String serviceURL = Data.URL_LOCATION_SEARCH_BY_CATAGORY;
			
			// For example, category 5 at 13.7,100.5 gives
			// ?device_udid=<id>&category_id=5&lat=13.7&lng=100.5, followed by offset and limit
			// taken from Data.
			String httpGet = serviceURL+"?device_udid="+device_udid+"&category_id="+category_id+"&lat="+lat+"&lng="+lng+"&offset="+Data.offset+"&limit="+Data.limit;
			ServiceOperation operate = new ServiceOperation(httpGet);
			// The result comes back through this activity's ServiceconnectionFinish or
			// ServiceconnectionFail.
			operate.listener = this;
			operate.ac = this;
			operate.beforeExcute("start");
			
		} catch (Exception e) {
			// Any failure while building the request is only printed, and the list stays empty.
			e.printStackTrace();
		}
	}

	
	
	private void getData(String dataServer) {
		try {
			// Expects {"data":{"place":[...]}}. Each place needs every key read below plus a badge
			// array, because getString and getJSONArray throw on a missing key.
			JSONObject jsonObj = new JSONObject(dataServer);
			JSONObject jsondata = jsonObj.getJSONObject("data");
			JSONArray jsonarrayplace = jsondata.getJSONArray("place");
			String getlat = "";
			String getlng = "";
			String getname = "";
			// A JSONException in any place ends the loop before the adapter is set. The list then
			// shows nothing, even though earlier places were already added to array_sort.
			for (int i = 0; i < jsonarrayplace.length(); i++) {
				// 1. create a bundle to hold the data of one place
				bundledata = new Bundle();
				
				JSONObject jsonplace = new JSONObject(
						jsonarrayplace.getString(i));
				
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
				
				getlat += "/"+lat;
				getlng += "/"+lng;
				getname += "/"+name;
				JSONArray jsonarraybadge = jsonplace.getJSONArray("badge");
				String badge_photo = "";
				String badge_text = "";
				
				for (int j = 0; j < jsonarraybadge.length(); j++) {
					JSONObject jsonbadge = new JSONObject(jsonarraybadge.getString(j));
					// Each badge is prefixed with #, so badges a and b give #a#b and no badges
					// give an empty string. Photos and texts line up by index.
					badge_photo += "#"+jsonbadge.getString("photo_src");
					badge_text += "#"+jsonbadge.getString("badge_text");
				}
				
				bundledata.putString("badge_photo", badge_photo);
				bundledata.putString("badge_text", badge_text);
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
				
				// 3. add bundledata to the list
				array_sort.add(bundledata);
			}
			// 2. Construct an adapter to bind
			OrderAdapter adapter = new OrderAdapter(this,R.layout.home_list, array_sort);
			// The adapter holds array_sort itself, so the rows follow that list.
			lv.setAdapter(adapter);
			
		} catch (JSONException e) {
			// Parse errors are only logged, with no message to the user.
			Log.d("debug", "Error parsing data " + e.toString());
		} catch (Exception ex) {
			Log.d("debug", "Error Exception " + ex.toString());
		}
	}
	
	
	@Override
	public void ServiceconnectionFinish(String reply, String tag) {
			// The whole reply goes to getData, and the tag is not used.
			getData(reply);
	}

	@Override
	public void ServiceconnectionFail(String tag) {

	}
	
	/**
	 * Binds each place Bundle to a home_list row that shows the logo, name, distance and check-in
	 * count, and makes the row open PrivilegeDetails.
	 */
	private class OrderAdapter extends ArrayAdapter<Bundle> {
		// implement extend to your class
		private ArrayList<Bundle> items;
		/**
		 * One ImageLoader per adapter, built with the application context and shared by all rows.
		 */
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());

		public OrderAdapter(Context context, int textViewResourceId,
				ArrayList<Bundle> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			bundledata = items.get(position);
			// A recycled row view is reused, and a layout is inflated only when there is none to
			// reuse.
			if (v == null) {
				LayoutInflater vi2 = (LayoutInflater) getSystemService(HomeZone.LAYOUT_INFLATER_SERVICE);
				v = vi2.inflate(R.layout.home_list, null);
			}
			
			ImageView place_logo = (ImageView) v.findViewById(R.id.home_list_imageView_placelogo);
			TextView place_name = (TextView) v.findViewById(R.id.home_list_textView_placename);
			TextView place_distance = (TextView) v.findViewById(R.id.home_list_textView_distance);
			TextView place_num = (TextView) v.findViewById(R.id.home_list_textView_numbercheckin);
			
			imgLoader.DisplayImage(bundledata.getString("photo_src"), 0, place_logo);
			place_name.setText(bundledata.getString("name"));
			place_distance.setText(bundledata.getString("distance"));
			place_num.setText(bundledata.getString("place_checkin"));
					
				// Each call sets a new listener, which replaces the one from the view's earlier
				// use. The listener's fields copy this position's values when it is created, so a
				// recycled view opens the place it now shows.
				v.setOnClickListener(new View.OnClickListener(){
					String place_name = items.get(position).getString("name");
					String	place_id = items.get(position).getString("place_id");
					String place_address1 = items.get(position).getString("address1");
					String place_address2 = items.get(position).getString("address2");
					String place_address3 = items.get(position).getString("address3");
					String place_description = items.get(position).getString("description");
					String place_checkin = items.get(position).getString("place_checkin");
					String is_enable_checkin = items.get(position).getString("is_enable_checkin");
					String privilege_text = items.get(position).getString("privilege_text");
					String privilege_remark = items.get(position).getString("privilege_remark");
					String badge_photo = items.get(position).getString("badge_photo");
					String badge_text = items.get(position).getString("badge_text");
					String place_photo = items.get(position).getString("photo_src");
					
					public void onClick(View v){
				Intent myIntent = new Intent(HomeZone.this.getBaseContext(),
						PrivilegeDetails.class);
				
				// CLEAR_TOP reuses a PrivilegeDetails already in the back stack and finishes the
				// activities above it.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Writes into the activity's shared bundle under place_ keys, with photo_src
				// stored as place_photo. The next tap overwrites the same keys, and the bundle
				// keeps them afterwards.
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
				HomeZone.this.startActivity(myIntent);
				}
			});
			return v;
		}

	}
	
}
