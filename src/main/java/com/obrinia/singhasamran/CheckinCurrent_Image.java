/*
 * Runs a check-in screen for one place: it shows the place's details from the inherited bundle,
 * lets the user add a comment and an optional photo, and posts the check-in to the server. Photos
 * are chosen through ImageCrop, launched for camera or gallery; the chosen file's path is read
 * from the "imgpost_path" preference, which this screen clears after an upload or on Back. Each
 * resume refreshes latitude and longitude from the last known location. The upload runs in
 * CheckinUploadTask, which stores the raw reply in dataServer and hands control back to getData on
 * the UI thread. getData parses the JSON reply and opens CheckinDetails with the results added to
 * the bundle.
 */
package com.obrinia.singhasamran;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinia.lib.HttpSSLSocket;
import com.obrinia.lib.ImageLoader;
import com.obrinia.lib.LoadResource;
import com.obrinia.lib.ManageData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * เป็นหน้า view สำหรับเช็คอินที่มีการระบุสถานที่
 */
public class CheckinCurrent_Image extends RootActivity{
	private Button checkin_button;
	private Button checkin_button_linkfacebook;
	private ImageView add_picture;
	private ImageView show_picture;
	private ImageView post_picture_facebook;
	
	private FrameLayout layout_checkin_social;
	private Button take_photo;
	private Button choose_photo;
	private Button cancel;
	private EditText get_comment;
	
	private TextView checkin_current_name;
	private TextView checkin_current_address1;
	private TextView checkin_current_address2;
	private TextView checkin_current_address3;
	private TextView checkin_current_checkin;
	private ImageView checkin_current_Image;
	
	/**
	 * Raw body of the upload reply. It is written by doInBackground on the worker thread and read
	 * by getData on the UI thread, and it stays null until a body has been read.
	 */
	private String dataServer;
	/**
	 * Shown by startConnectionUpload and cancelled at the start of getData, so each upload must go
	 * through both in that order.
	 */
	private ProgressDialog dialog;
	/**
	 * Holds the string "true" or "false" rather than a boolean. Only "true" lets a tap start an
	 * upload, and it becomes "false" once the server has replied.
	 */
	private String check_status;
	
	/**
	 * shareFB and shareFBID are always toggled together. shareFBID is sent as share_stat, either
	 * "0" or "1".
	 */
	boolean shareFB;
	int shareFBID;
	
	/**
	 * Filled by getLocation on every resume. If no location has ever been found they stay 0.0 and
	 * are sent as "0.0".
	 */
	double latitude; // latitude
    double longitude; // longitude
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.checkin_current_image); 
		super.onCreate(savedInstanceState);
		
		checkin_button = (Button) findViewById(R.id.checkin_current_button);
		checkin_button_linkfacebook = (Button) findViewById(R.id.check_current_button_link);
		show_picture = (ImageView) findViewById(R.id.checkin_Image_show_post);
		add_picture = (ImageView) findViewById(R.id.checkin_add_picture);
		post_picture_facebook = (ImageView) findViewById(R.id.checkin_post_facebook);
		
		take_photo = (Button) findViewById(R.id.social_takephoto_button);
		choose_photo = (Button) findViewById(R.id.social_choosephoto_button);
		cancel = (Button) findViewById(R.id.social_cancel_button);
		
		layout_checkin_social= (FrameLayout) findViewById(R.id.layout_privilege_checkin);
		
		setMenu(Data.typemenu);

		get_comment = (EditText) findViewById(R.id.checkin_current_editText_comment);
		
		checkin_current_name = (TextView) findViewById(R.id.check_current_textView_nameplace);
		checkin_current_address1 = (TextView) findViewById(R.id.check_current_textView_address1);
		checkin_current_address2 = (TextView) findViewById(R.id.check_current_textView_address2);
		checkin_current_address3 = (TextView) findViewById(R.id.check_current_textView_address3);
		checkin_current_checkin= (TextView) findViewById(R.id.check_current_textView_num_here);
		checkin_current_Image = (ImageView) findViewById(R.id.check_current_imageView_place);
		
		try {
    		// If the extra is missing, getString yields null, equalsIgnoreCase throws, and the
    		// catch below defaults to "true". A value other than true or false keeps the layout's
    		// background but still blocks check-in.
    		check_status=bundle.getString("is_enable_checkin"); 
    		if(check_status.equalsIgnoreCase("true")){
    			checkin_button.setBackgroundResource(R.drawable.button_checkin);
    		}else if(check_status.equalsIgnoreCase("false")){
    			checkin_button.setBackgroundResource(R.drawable.button_checkin_disabled);
    		}
    	} catch (Exception e) { 
    		Log.d("debug","check_status Exception "+e);
    	    check_status="true";
    	}
		
		try{
			// Shows any photo already picked through ImageCrop. Any failure here only prints a
			// stack trace and leaves the default image in place.
			String path=ManageData.retrievePre(getApplicationContext(), "imgpost_path");
			
			show_picture.setImageDrawable(LoadResource.getimage(path, show_picture));
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if (checkin_button != null) {			
			checkin_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A comment is required: "  " trims to "" and opens the prompt instead of
					// uploading.
					if (check_status.equalsIgnoreCase("true")) {
						if (!get_comment.getText().toString()
								.trim()
								.equalsIgnoreCase("")) {
							startConnectionUpload();
						} else {
							displayComment();
						}
					} else {
						buildAlertWarning("ไม่สามารถเช็คอินได้ เนื่องจากไม่อยู่ในรัศมีร้าน");
					}
					
				}
			});
		}
		
		if (checkin_button_linkfacebook != null) {
			checkin_button_linkfacebook.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					try{
						// Opens the place_address3 value, the same text shown in the third address
						// line, as a URI. Any failure, such as no app to handle it, is only
						// printed.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								   Uri.parse(bundle.getString("place_address3")));
								   startActivity(browserIntent);
					       
					        
			       }catch (Exception e) {
						e.printStackTrace();
					}
					}
			});
		}
		
		if (add_picture != null) {
			add_picture.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Reveals the overlay that holds the take-photo, choose-photo and cancel
					// buttons.
					layout_checkin_social.setVisibility(View.VISIBLE);
					
				}
			});
		}
		
		if (post_picture_facebook != null) {
			post_picture_facebook
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							// Each tap flips the flag and swaps the icon so it shows the current
							// share state.
							if(shareFB==false){
								post_picture_facebook.setImageResource(R.drawable.share_facebook_active);
								shareFB=true;
								shareFBID=1;
							}else if(shareFB==true){
								post_picture_facebook.setImageResource(R.drawable.share_facebook);
								shareFB=false;
								shareFBID=0;
							}
							
							
						}
					});
		}
		
		if (take_photo != null) {
			take_photo.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
					t.send(new HitBuilders.EventBuilder()
				    .setCategory("Touch")
				    .setAction(google_anlytic.Click_Photo_TakePhoto)
				    .setLabel(google_anlytic.Click_Photo_TakePhoto)
				    .build());
					// Writes type_image into the shared bundle before passing the whole bundle to
					// ImageCrop under "singha_data". The key therefore also remains in this
					// screen's bundle.
					try {
						Intent myIntent = new Intent(getBaseContext(),
								ImageCrop.class);
						bundle.putString("type_image", "camera");
						myIntent.putExtra("singha_data", bundle);
						startActivity(myIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				
			});
		}
		
		if (choose_photo != null) {
			choose_photo.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
					t.send(new HitBuilders.EventBuilder()
				    .setCategory("Touch")
				    .setAction(google_anlytic.Click_Photo_Library)
				    .setLabel(google_anlytic.Click_Photo_Library)
				    .build());
					try {
						Intent myIntent = new Intent(getBaseContext(),
								ImageCrop.class);
						// Same launch as the camera button, but with type_image set to "gallery".
						bundle.putString("type_image", "gallery");
						myIntent.putExtra("singha_data", bundle);
						startActivity(myIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				
			});
		}
		
		if (cancel != null) {
			cancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
					t.send(new HitBuilders.EventBuilder()
				    .setCategory("Touch")
				    .setAction(google_anlytic.Click_Photo_Cancel)
				    .setLabel(google_anlytic.Click_Photo_Cancel)
				    .build());
					// Only hides the overlay; a photo path already saved under imgpost_path is
					// kept.
					layout_checkin_social.setVisibility(View.GONE);
				}
			});
		}
		
		if (layout_checkin_social != null) {
			// Swallows touches so they don't reach the views underneath the overlay
			layout_checkin_social.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
				}
			});
		}
		
		// Fills in the place details after every listener has been attached.
		Data_Details();	
    }
    
    /**
     * Copies the place fields from the bundle into the header views and loads the place photo
     * asynchronously through ImageLoader. A failure stops the remaining steps and is only printed.
     */
    private void Data_Details(){
		try{
			checkin_current_name.setText(bundle.getString("place_name"));
			checkin_current_address1.setText(bundle.getString("place_address1"));
			checkin_current_address2.setText(bundle.getString("place_address2"));
			checkin_current_address3.setText(bundle.getString("place_address3"));
			checkin_current_checkin.setText(bundle.getString("place_checkin"));
			ImageLoader imgLoader = new ImageLoader(getApplicationContext());
			
			imgLoader.DisplayImage(bundle.getString("place_photo"), 0, checkin_current_Image);

			}catch(Exception e){
				e.printStackTrace();
		}
	}
	
    private void startConnectionUpload() {
		// The dialog is shown before the task starts and cannot be cancelled, so the user cannot
		// tap check-in again while the upload runs; getData dismisses it.
		dialog = drawProgressDialogs(this);
		/*
		 * Create an instance of the AsyncTask and start it; the parent page
		 * is handed over so the result can be passed back
		 */
		CheckinUploadTask operate = new CheckinUploadTask();
		operate.parentPage = this;
		operate.execute("start");
		/*
		 * When the upload is done the AsyncTask calls its
		 * onProgressUpdate() method
		 */
	}
	
	/** Formates the data to the HTTPPost and puts the file that will be 
	 * uploaded into the post.  If you have more data that needs to be added 
	 * extend the NameValuePair.
	 * @param url The path to the service on the server
	 * @param nameValuePairs The data to be passes to the server
	 * */
	public void post(String url, List<NameValuePair> nameValuePairs) {
		HttpClient httpClient = HttpSSLSocket.NewHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		try {
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// A pair named "image", in any letter case, is treated as a file path and sent as a
			// file part; every other pair is sent as text.
			for(int index=0; index < nameValuePairs.size(); index++) {

			    if(nameValuePairs.get(index).getName().equalsIgnoreCase("image")) {
			        // If the key equals to "image", we use FileBody to transfer the data
			        entity.addPart(nameValuePairs.get(index).getName(), new FileBody(new File (nameValuePairs.get(index).getValue())));
			    } else {
			        // Normal string data
			        entity.addPart(nameValuePairs.get(index).getName(), new StringBody(nameValuePairs.get(index).getValue()));
			    }
			}
			httpPost.setEntity(entity);
			
			// The response is not read, and only IOException is caught.
			httpClient.execute(httpPost, localContext);
	
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the dialog straight away and returns it so the caller can dismiss it later. Because it
	 * is not cancelable, Back does not close it.
	 */
	public static ProgressDialog drawProgressDialogs(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.app_name_thai);
		dialog.setIcon(R.drawable.ic_launcher);
		dialog.setMessage("Loading...");
		dialog.show();
		return dialog;
	}
	
	/**
	 * Because the alert is not cancelable, only its single button, which does nothing else, closes
	 * it.
	 */
	private void buildAlertWarning(String ErrorMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("การแจ้งเตือน");
		builder.setMessage(ErrorMsg)
		       .setCancelable(false)
		       .setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Async Task Class that uploads the check-in to the server 
	 */
	private class CheckinUploadTask extends AsyncTask<String, Void, String> {
		/**
		  * parentPage is the parent Activity of where the AsyncTask is called
		  */
		public CheckinCurrent_Image parentPage;
		protected void onPreExecute() {
			//do nothing
		}

		/**
		 * Builds a multipart form from device id, place id, comment, coordinates, share flag and
		 * the optional photo, posts it, and reads the whole reply into dataServer. Every error is
		 * logged or printed instead of thrown, so the task always reaches publishProgress.
		 */
		protected String doInBackground(String... params) {

			try {	
				String URL = Data.URL_CHECKIN_CURRENT; 
				// ANDROID_ID is the platform's per-device identifier string.
				String device_udid = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				String place_id = bundle.getString("place_id");
				String comment = get_comment.getText().toString().trim();
				// A double becomes its decimal text, so 13.75 is sent as "13.75".
				String lat = latitude+"";
				String lng = longitude+"";
				
				String pathIage=ManageData.retrievePre(getApplicationContext(), "imgpost_path");

				ArrayList<NameValuePair> nameValuePairs =
			            new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("device_udid", device_udid));
				nameValuePairs.add(new BasicNameValuePair("place_id", place_id));
				nameValuePairs.add(new BasicNameValuePair("comment", comment));
				nameValuePairs.add(new BasicNameValuePair("lat", lat));
				nameValuePairs.add(new BasicNameValuePair("lng", lng));
				nameValuePairs.add(new BasicNameValuePair("share_stat", shareFBID+""));
				
				// The "userfile" pair is added only when a photo path exists. Its empty value is
				// never sent, because the loop below replaces it with the file itself.
				if(!pathIage.equalsIgnoreCase("")){
					nameValuePairs.add(new BasicNameValuePair("userfile", ""));
				}				
				
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				File file = new File(pathIage);

				for(int index=0; index < nameValuePairs.size(); index++) {

				    if(nameValuePairs.get(index).getName().equalsIgnoreCase("userfile")) {
				        // If the key equals to "userfile", we use FileBody to transfer the data
				        entity.addPart(nameValuePairs.get(index).getName(), new FileBody(file));
				    } else {
				        // Normal string data
				        entity.addPart(nameValuePairs.get(index).getName(), new StringBody(nameValuePairs.get(index).getValue(), ContentType.create("text/plain", "UTF-8")));
				    }
				}

		        HttpClient httpClient = HttpSSLSocket.NewHttpClient();
				HttpContext localContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(URL);
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			    // setEntity replaces the form entity set on the previous line, so the body sent is
			    // the multipart entity.
			    httpPost.setEntity(entity);
			    
				try{
					HttpResponse response = httpClient.execute(httpPost,localContext);                            
				    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				    try{
				    	StringBuilder total = new StringBuilder();
				        String temp;				
						// Lines are joined with no separator, which is harmless for a JSON reply.
						while((temp = rd.readLine()) != null){
							total.append(temp);
					    }
						// Assigned only after the whole body has been read; a read error leaves
						// dataServer as it was.
						dataServer=total.toString();
				    }catch(Exception e){

					}finally{
						rd.close();
					}
					

				}catch(ClientProtocolException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}					
		       
			} catch (Exception e) {
				Log.d("debug","HttpStatus Exception:" +e);
			}
			// onProgressUpdate runs on the UI thread whether or not the request succeeded, so
			// getData always runs and always dismisses the dialog.
			publishProgress();
			return "Executed";
		}

		protected void onPostExecute(String result) {
			//do nothing
		}

		protected void onProgressUpdate(Void... values) {
			// The saved photo path is cleared even when the upload failed, so the next check-in
			// starts without a photo.
			ManageData.savePre(getApplicationContext(), "imgpost_path","");
			parentPage.getData();
		}
	}
	
    /**
	 * Reads the data returned by the server and opens the check-in details.
	 * Called from the AsyncTask once the upload is done.
	 */
	private void getData(){
		// The button is disabled and check_status set to "false" before parsing, so even an
		// unparsable response blocks a second check-in from this screen.
		dialog.cancel();
		// No reply at all (no connection, or the reply could not be read): nothing was checked
		// in, so the user is told and the button stays as it was.
		if(dataServer == null){
			// Shows a warning and returns while check_status and the button are left unchanged, so
			// the user can retry.
			buildAlertWarning("ไม่สามารถรับข้อมูลจากระบบได้ ");
			return;
		}

		checkin_button.setBackgroundResource(R.drawable.button_checkin_disabled);
		check_status="false";	
			try {			
				// dataServer is only assigned after a response body is read; a failed request
				// leaves it null, handled above.
				JSONObject jsonObj = new JSONObject(dataServer);
				// Expects data to contain checkin_privilege, an array of at least two objects with
				// photo_src and line1 to line3, plus user_info with fb_photo_src, fbname,
				// timecheck and point, plus checkin_id and checkin_time. Any missing key throws
				// JSONException.
				JSONObject jsondata = jsonObj.getJSONObject("data");

				JSONArray jsonarraycheckin = jsondata.getJSONArray("checkin_privilege");
				JSONObject jsonuser_info = jsondata.getJSONObject("user_info");
				// Each array element is read as a string and rebuilt as an object, so elements
				// that are objects and elements that are JSON-encoded strings both parse.
				JSONObject jsoncheckin0 = new JSONObject(jsonarraycheckin.getString(0));
				
				String photo_src_0 = jsoncheckin0.getString("photo_src");
				String line1_0 = jsoncheckin0.getString("line1");
				String line2_0 = jsoncheckin0.getString("line2");
				String line3_0 = jsoncheckin0.getString("line3");
				
				
				// A reply whose array has only one entry fails here, and the user gets an alert
				// instead of the details screen.
				JSONObject jsoncheckin1 = new JSONObject(jsonarraycheckin.getString(1));
				
				String photo_src_1 = jsoncheckin1.getString("photo_src");
				String line1_1 = jsoncheckin1.getString("line1");
				String line2_1 = jsoncheckin1.getString("line2");
				String line3_1 = jsoncheckin1.getString("line3");
				
				
				String fb_photo_src = jsonuser_info.getString("fb_photo_src");
				String fbname = jsonuser_info.getString("fbname");
				String timecheck = jsonuser_info.getString("timecheck");
				String point = jsonuser_info.getString("point");
				
				
				String checkin_id = jsondata.getString("checkin_id");
				String checkin_time = jsondata.getString("checkin_time");
				
			
				//SET REDIRECT
				Intent myIntent;
				myIntent = new Intent(getBaseContext(),CheckinDetails.class);
				// If CheckinDetails is already in the task, the activities above it are closed
				// rather than a second copy being stacked.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.putExtra("singha_data", bundle);
				
				bundle.putString("photo_src_0", photo_src_0);
				bundle.putString("line1_0", line1_0);
				bundle.putString("line2_0", line2_0);
				bundle.putString("line3_0", line3_0);
				bundle.putString("photo_src_1", photo_src_1);
				bundle.putString("line1_1", line1_1);
				bundle.putString("line2_1", line2_1);
				bundle.putString("line3_1", line3_1);
				bundle.putString("fb_photo_src", fb_photo_src);
				bundle.putString("fbname", fbname);
				bundle.putString("timecheck", timecheck);
				bundle.putString("point", point);
				
				bundle.putString("checkin_id", checkin_id);
				bundle.putString("checkin_time", checkin_time);
				
				// The bundle is put again after the new keys are added, so the extra carries them
				// to CheckinDetails.
				myIntent.putExtra("singha_data", bundle); 
				startActivity(myIntent);
				
			} catch (JSONException e) {
				Log.d("debug","Error parsing data "+e.toString());
				// The alert shows the raw exception text.
				buildAlertWarning(""+e);
			}catch(Exception e){
				e.printStackTrace();
			}
			

	}
    
    /**
     * Prompts for a comment when check-in is tapped with a blank one. Its button only closes the
     * alert.
     */
    private void displayComment()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(CheckinCurrent_Image.this);
		builder.setMessage(
				"กรุณากรอกข้อความก่อนทำการเช็คอิน"
		       )
		       .setTitle(null)
		       .setCancelable(false)
		       .setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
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
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back discards the picked photo path so it does not carry over to a later check-in; the
		// key event still goes to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			ManageData.savePre(getApplicationContext(), "imgpost_path","");
		}
				
		return super.onKeyDown(keyCode, event);
	}
	
    /**
     * Starts the given activity with no extras.
     */
    private void startActivity(Class<?> class1) {
		Intent myIntent = new Intent(this, class1);
		startActivity(myIntent);
	}
    
    /**
     * Tries the GPS provider's last fix first. If none is stored, getLatitude on null throws and
     * the network provider is tried. If both fail, the previous coordinates are kept, which is 0.0
     * on first use.
     */
    private void getLocation(){
    	try {
        	LocationManager mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            Location myLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            latitude = myLocation.getLatitude();
            longitude = myLocation.getLongitude();
        } catch (Exception e) {
			try {
				LocationManager mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				Location myLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                latitude = myLocation.getLatitude();
                longitude = myLocation.getLongitude();
			} catch (Exception ex) {
				
			}
		}
    }
    
    @Override
    protected void onResume() {
    	// Runs on first display and also on return from ImageCrop.
    	super.onResume();
    	Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(google_anlytic.Page_Shop_Checkin);
		 t.send(new HitBuilders.ScreenViewBuilder().build());
		// Clears the comment and hides the overlay on every resume, so text typed before picking a
		// photo is lost on return. Refreshing the location here means the upload uses the fix from
		// the latest resume.
		get_comment.setText("");
		layout_checkin_social.setVisibility(View.GONE);
		getLocation();

    }
}
