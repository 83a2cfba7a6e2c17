/*
 * Shows the details of one check-in, read from the inherited `bundle`, and lets the user ask the
 * server for a redeem code. onCreate inflates the layout, sets the menu from Data.typemenu, wires
 * the get-code button to startConnection and fills the views through Data_Details. startConnection
 * sends the device's Android ID and the bundle's checkin_id to the redeem endpoint with this
 * activity as listener. ServiceconnectionFinish passes the reply to getData, which stores
 * redeem_code in code_redeem and calls displayDiscount to show it. Closing that dialog with its
 * positive button disables the get-code button, and the back key returns to Checkin with the same
 * bundle.
 */
package com.obrinia.singhasamran;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinia.lib.ImageLoader;
import com.obrinia.lib.ServiceOperation;
import com.obrinia.lib.ServiceOperationListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinDetails extends RootActivity implements ServiceOperationListener{
	
	private Button button_get_code;
	/**
	 * Set by getData from the server reply just before displayDiscount reads it; null until the
	 * first redeem reply is parsed.
	 */
	private String code_redeem;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.checkin_details);
		super.onCreate(savedInstanceState);
		
		setMenu(Data.typemenu);
		
		button_get_code= (Button) findViewById(R.id.checkin_detail_button_getcode);
		// If the layout has no such view, no redeem request can start, so displayDiscount, which
		// uses button_get_code without a check, is never reached with a null button.
		if (button_get_code != null) {
            button_get_code.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                	 
                	
                	 startConnection();
         
                 }
            });
		}
		
		// Runs after setContentView, so its findViewById lookups find the views of the inflated
		// checkin_details layout.
		Data_Details();
		
		
	}
	
	public void displayDiscount (){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The code is padded with a newline on each side, so "ABC" shows as an empty line, ABC,
		// then an empty line; the dialog is not cancelable, so only its buttons close it.
		builder.setMessage("\n"+code_redeem+"\n")
		       .setTitle(null)
		       .setCancelable(false)
		       .setPositiveButton("ปิด", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   
		        	dialog.cancel();
		        	
		        	// Only this positive handler makes the button unclickable and swaps its
		        	// background, so once the code has been seen it cannot be requested again from
		        	// this screen instance.
		        	button_get_code.setClickable(false);
		        	button_get_code.setBackgroundResource(R.drawable.button_getcode_disable);
		        	
		        	
		           }
		       })
		       .setNegativeButton(null, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Copies named string entries of the bundle into the views; each image address goes to
	 * ImageLoader.DisplayImage with 0 as its second argument.
	 */
	private void Data_Details(){
		
		ImageView img_facebook =(ImageView) findViewById(R.id.checkin_detail_imageView_facebook);
		ImageView img_place =  (ImageView) findViewById(R.id.checkin_detail_imageView_place);
		ImageView img_privilege1 =(ImageView)findViewById(R.id.checkin_detail_imageView_privilege1);
		ImageView img_privilege2 =(ImageView)findViewById(R.id.checkin_detail_imageView_privilege2);
		
		TextView name_facebook =(TextView) findViewById(R.id.checkin_detail_TextView_namefacebook);
		TextView name_place_user =(TextView) findViewById(R.id.checkin_detail_textView_nameplaceuser);
		TextView time =(TextView) findViewById(R.id.checkin_detail_TextView_time);
		TextView time_check =(TextView) findViewById(R.id.checkin_detail_TextView_timecheck);
		TextView point =(TextView) findViewById(R.id.checkin_detail_textView_point);
		
		TextView place_name =(TextView) findViewById(R.id.checkin_detail_TextView_placename);
		TextView place_address1 =(TextView) findViewById(R.id.checkin_detail_TextView_adress1);
		TextView place_address2 =(TextView) findViewById(R.id.checkin_detail_TextView_adress2);
		TextView place_address3 =(TextView) findViewById(R.id.checkin_detail_TextView_adress3);
		
		TextView privilege_text1 =(TextView) findViewById(R.id.checkin_detail_TextView_privilege1);
		TextView privilege_text2 =(TextView) findViewById(R.id.checkin_detail_TextView_privilege2);
		TextView privilege_text3 =(TextView) findViewById(R.id.checkin_detail_TextView_privilege3);
		TextView privilege_text4 =(TextView) findViewById(R.id.checkin_detail_TextView_privilege4);
		TextView privilege_text5 =(TextView) findViewById(R.id.checkin_detail_TextView_privilege5);
		TextView privilege_text6 =(TextView) findViewById(R.id.checkin_detail_TextView_privilege6);
		
		
		// One try covers every lookup, so a missing view (a null TextView) or a null bundle stops
		// the filling at that point and is only printed; for example, if the place_name view is
		// absent, the address and privilege texts keep their layout values.
		try{
			ImageLoader imgLoader = new ImageLoader(getApplicationContext());
			imgLoader.DisplayImage(bundle.getString("fb_photo_src"), 0, img_facebook);
			imgLoader.DisplayImage(bundle.getString("place_photo"), 0, img_place);
			imgLoader.DisplayImage(bundle.getString("photo_src_0"), 0, img_privilege1);
			imgLoader.DisplayImage(bundle.getString("photo_src_1"), 0, img_privilege2);
			name_facebook.setText(bundle.getString("fbname"));
			name_place_user.setText(bundle.getString("place_name"));
			// The time label gets fixed text, while the actual check time comes from the
			// "timecheck" entry.
			time.setText("Time ****");
			time_check.setText(bundle.getString("timecheck"));
			point.setText(bundle.getString("point"));
			
			place_name.setText(bundle.getString("place_name"));
			place_address1.setText(bundle.getString("place_address1"));
			place_address2.setText(bundle.getString("place_address2"));
			place_address3.setText(bundle.getString("place_address3"));
			// The "_1" lines fill privilege texts 1 to 3 and the "_0" lines fill 4 to 6, while
			// photo_src_0 goes to the first privilege image.
			privilege_text1.setText(bundle.getString("line1_1"));
			privilege_text2.setText(bundle.getString("line2_1"));
			privilege_text3.setText(bundle.getString("line3_1"));
			privilege_text4.setText(bundle.getString("line1_0"));
			privilege_text5.setText(bundle.getString("line2_0"));
			privilege_text6.setText(bundle.getString("line3_0"));
			
			
		}catch(Exception E){
			E.printStackTrace();
		}
		
	}
	
	private void startConnection(){
		try{
			
			// Sent to the server with checkin_id; for a device id "a1" and checkin_id "42" the
			// request becomes the redeem URL plus "?device_udid=a1&checkin_id=42", and a missing
			// checkin_id turns into the text "null".
			String device_udid = Settings.Secure.getString(getBaseContext().getContentResolver(),
		            Settings.Secure.ANDROID_ID);
			
			String serviceURL = Data.URL_CHECKIN_REDEEM ;
			String checkin_id = bundle.getString("checkin_id");
			String httpGet = serviceURL + "?"+"device_udid="+device_udid + "&" +"checkin_id="+checkin_id;
			
			ServiceOperation operate = new ServiceOperation(httpGet);
			// The reply reaches ServiceconnectionFinish because this activity is registered as the
			// listener.
			operate.listener = this ;
			operate.ac = this;
			operate.beforeExcute("start");
		} catch( Exception E){
			E.printStackTrace();
		}
		
	}
	
	/**
	 * The tag is not checked, so every successful reply is parsed as a redeem reply.
	 */
	@Override
	public void ServiceconnectionFinish(String reply, String tag) {
		getData(reply);
	}
	
	@Override
	public void ServiceconnectionFail(String tag) {
		
	}
	
	/**
	 * Expects an object whose "data" member holds "redeem_code"; bad JSON or a missing key is only
	 * logged, no dialog appears, and the button stays clickable for another try.
	 */
	private void getData(String json) {
		try {
			
			JSONObject data = new JSONObject(json);
			JSONObject dt_server = data.getJSONObject("data");
			code_redeem = dt_server.getString("redeem_code");

			displayDiscount();
				
		} catch (JSONException e) {
			Log.d("debug", "Error parsing data "+ e.toString());
		} catch (Exception ex) {
			Log.d("debug", "Error Exception "+ ex.toString());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// FLAG_ACTIVITY_CLEAR_TOP reuses a Checkin instance already on the stack and clears
	    	// the activities above it; the bundle goes back under "singha_data" so Checkin keeps
	    	// its data, and returning true keeps the default back handling from also running.
	    	Intent myIntent = new Intent(getBaseContext(), Checkin.class);
	    	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	myIntent.putExtra("singha_data", bundle);
			startActivity(myIntent);	
			finish();
			return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sends a screen view named Page_GetCoupon on every resume, including a return from
		// another app.
		Tracker t = ((MyApplication)CheckinDetails.this.getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(google_anlytic.Page_GetCoupon);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
