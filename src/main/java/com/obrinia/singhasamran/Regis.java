/*
 * Registers or re-authorizes this device with the server from the bundle passed in under
 * singha_data, then routes to the next screen by the status the server returns. onCreate reads
 * device_status and the notification key from that bundle. An expired device, or a known device
 * with an empty notification key, gets the update request at once, while a new device waits for
 * the form. Save checks that name and phone are filled before sending, and cancel clears them and
 * sends anyway. startConnection picks the URL from the same two values, and the reply comes back
 * through ServiceconnectionFinish into getData.
 */
package com.obrinia.singhasamran;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.obrinia.lib.ManageData;
import com.obrinia.lib.ServiceOperation;
import com.obrinia.lib.ServiceOperationListener;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Regis extends RootActivity implements ServiceOperationListener 
{	private FrameLayout layout_expire;
	private Button regis_button_cancel, regis_button_save;
	private EditText user_name, phone_number;	
	private Bundle bundle;
	/**
	 * Copied from the bundle once in onCreate and read again by startConnection to choose the
	 * request.
	 */
	private String device_status,notice_status;
	
		 @Override
		 public void onCreate(Bundle savedInstanceState) 
		 {
		    setContentView(R.layout.regis);
	        super.onCreate(savedInstanceState);
	        
	        layout_expire=(FrameLayout)findViewById(R.id.regis_layout_expire);
	        user_name=(EditText)findViewById(R.id.regis_editText_name);
	        phone_number=(EditText)findViewById(R.id.regis_editText_telephone);
	        regis_button_cancel=(Button) findViewById(R.id.regis_button_cancel);
	        regis_button_save=(Button) findViewById(R.id.regis_button_save);
	        
	        // The intent must carry singha_data with device_status set; otherwise the lines below
	        // throw.
	        bundle = getIntent().getBundleExtra("singha_data");
	        device_status = (bundle.getString("device_status"));
	        // Read before any request: startConnection uses it.
	        notice_status = (bundle.getString("regId_notification"));
	        // An expired device shows the expiry panel and sends the update request without
	        // waiting for the form.
	        if(device_status.equalsIgnoreCase("expired"))
	        {
	        	layout_expire.setVisibility(View.VISIBLE);
	        	startConnection();
	        }
	        // An empty notification key on a known device also triggers an immediate update
	        // request (once: an expired device has sent it above).
	        else if(notice_status.equalsIgnoreCase("") && !device_status.equalsIgnoreCase("new_device"))
	        {
	        	layout_expire.setVisibility(View.VISIBLE);
	        	startConnection();
	        }
	        
	        
	        if(regis_button_cancel != null)
	        {
	        	regis_button_cancel.setOnClickListener(new View.OnClickListener() 
	        	{
		 	           	@Override
		 	            public void onClick(View v) 
		 	           	{	        	
		 	           		// Cancel clears both fields and then sends the request for the current
		 	           		// status, so a new device sends empty name and phone values.
		 	           		user_name.setText("");	   
		 	           		phone_number.setText("");	
		 	           		startConnection();
				        }
	        	});
	        }
	        
	        if(regis_button_save != null)
	        {
	        	regis_button_save.setOnClickListener(new View.OnClickListener() 
	        	{
		 	           	@Override
		 	            public void onClick(View v) 
		 	           	{	        	
		 	           		// Name is checked before phone, so only one alert shows at a time. The
		 	           		// check is on the untrimmed text, so a field of spaces passes and is
		 	           		// sent empty after the trim in startConnection.
		 	           		if(user_name.getText().toString().equalsIgnoreCase(""))
		 	           		{
		 	           			showAlertBox("","\u0e01\u0e23\u0e38\u0e13\u0e32\u0e01\u0e23\u0e2d\u0e01\u0e0a\u0e37\u0e48\u0e2d");
		 	           		}
		 	           		else if(phone_number.getText().toString().equalsIgnoreCase(""))
		 	           		{
		 	           			showAlertBox("","\u0e01\u0e23\u0e38\u0e13\u0e32\u0e01\u0e23\u0e2d\u0e01\u0e40\u0e1a\u0e2d\u0e23\u0e4c\u0e42\u0e17\u0e23\u0e28\u0e31\u0e1e\u0e17\u0e4c");
		 	           		}
		 	           		else 
		 	           		{
		 	           			startConnection();
		 	           		}
				        }
	        	});
	        }
	    }
		
		/**
		 * Builds one GET URL. new_device goes to the register URL with the device and user values,
		 * and expired goes to the update URL with device_id. A known device with an empty
		 * notification key also gets the update URL, which replaces the expired URL with identical
		 * text. Any other status with a non-empty key leaves httpGet null.
		 */
		private void startConnection()
		{			
			String httpGet = null;
			try{
				   String device_udid = Data.android_id;
				   String device_type = "Android";				   
				   // Typed values are encoded so that spaces, Thai letters, '&' or '+' stay in their parameter.
				   String user_fullname = URLEncoder.encode(user_name.getText().toString().trim(), "UTF-8");
				   String device_mobile_no = URLEncoder.encode(phone_number.getText().toString().trim(), "UTF-8");
				   String access_token = (bundle.getString("fb_actoken"));
				   // The key sent comes from stored preferences, not from the notice_status read
				   // out of the bundle.
				   String regId_notification = ManageData.retrievePre(getApplicationContext(), "registrationId");
				   
				   if(device_status.equalsIgnoreCase("new_device"))
				   {
					   String serviceURL = Data.URL_AUTH_REGISTER;
					    httpGet = serviceURL+"?device_udid="+device_udid+"&device_type="+device_type+"&device_notification_key="+regId_notification+"&user_fullname="+user_fullname+"&device_mobile_no="+device_mobile_no+"&access_token="+access_token;
				   }
				   else if(device_status.equalsIgnoreCase("expired"))
				   {
					   String serviceURL = Data.URL_AUTH_UPDATE;
					   String device_id = (bundle.getString("device_id"));
				       httpGet = serviceURL+"?device_id="+device_id+"&device_udid="+device_udid+"&device_notification_key="+regId_notification+"&access_token="+access_token;
				   }
				   if(notice_status.equalsIgnoreCase("") && !device_status.equalsIgnoreCase("new_device"))
				   {
					   String serviceURL = Data.URL_AUTH_UPDATE;
					   String device_id = (bundle.getString("device_id"));
				       httpGet = serviceURL+"?device_id="+device_id+"&device_udid="+device_udid+"&device_notification_key="+regId_notification+"&access_token="+access_token;
				   }
				   
				   ServiceOperation operate = new ServiceOperation(httpGet);
					operate.listener = this;
					operate.ac = this;
					operate.beforeExcute("start");
				   
				   
				   }catch(Exception e){
				    e.printStackTrace();
				   }
			
		}
		/**
		 * Reads data.device_status from the reply, trims it, stores it back in the bundle and
		 * forwards that bundle. registered opens Home, while new_device and expired open
		 * SinghaSamran, and each of these finishes this screen. Any other status leaves the user
		 * here.
		 */
		private void getData(String dataServer) 
		{
			Intent myIntent = null;
			try 
	        {
				JSONObject jparse = new JSONObject(dataServer);
				JSONObject jobject = (JSONObject) jparse.get("data");
				String check_is_regis = jobject.getString("device_status");
				
				
				check_is_regis=check_is_regis.trim();
				
				bundle.putString("device_status", check_is_regis);
				
				if(check_is_regis.equalsIgnoreCase("registered"))
				{		
					myIntent = new Intent(getApplicationContext(), Home.class);
					myIntent.putExtra("singha_data", bundle);
					startActivity(myIntent);
					finish();
				}
				else if(check_is_regis.equalsIgnoreCase("new_device"))
				{
					myIntent = new Intent(getApplicationContext(), SinghaSamran.class);
					myIntent.putExtra("singha_data", bundle);
					startActivity(myIntent);
					finish();
				}
				else if(check_is_regis.equalsIgnoreCase("expired"))
				{
					myIntent = new Intent(getApplicationContext(), SinghaSamran.class);
					myIntent.putExtra("singha_data", bundle);
					startActivity(myIntent);
					finish();
				}
	        }catch (JSONException e) {
	            // Malformed JSON is only logged; any other exception also shows an alert with the
	            // exception text.
	            Log.d("debug", "Error parsing data " + e.toString());
	        }catch(Exception ex) {
	        	showAlertBox("Warning", ""+ex);
	            Log.d("debug", "Error Exception " + ex.toString());
	        } 
		}
		
		/**
		 * Resolves the string resource and shows it the same way as the text overload.
		 */
		public void showAlertBox(String title, int messageid)
		{
			showAlertBox(title, getString(messageid));
		}
		public void showAlertBox(String title, String message)
		{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setTitle(title);
			alertbox.setMessage(message);
			// The neutral button only dismisses the dialog.
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() 
			{
				@Override 
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			alertbox.show();
		}

		@Override
		public void ServiceconnectionFinish(String reply, String tag) 
		{
			 // Every reply is taken as the auth response; the tag is not checked.
			 getData(reply);			
		}

		/**
		 * A failed request shows nothing and leaves the form as it is.
		 */
		@Override
		public void ServiceconnectionFail(String tag) {
		}	
}
