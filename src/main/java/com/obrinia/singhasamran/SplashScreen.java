/*
 * Shows the splash screen and decides which screen opens next. When there is no connection it only
 * shows an error dialog. Otherwise it sets up GCM push registration and records the screen's
 * shorter side at once. After 4 s it checks the location providers and asks the server for this
 * device's status. The reply arrives in ServiceconnectionFinish or ServiceconnectionFail, and
 * getData or getDataUpdate then starts the next activity and finishes this one. Values gathered
 * along the way go into the shared bundle, which each next activity receives as the "singha_data"
 * extra.
 */
package com.obrinia.singhasamran;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obrinia.lib.ServiceOperation;
import com.obrinia.lib.ServiceOperationListener;
import com.obrinia.receivenotification.AlertDialogManager;
import com.obrinia.receivenotification.ConnectionDetector;
import com.obrinia.receivenotification.WakeLocker;
import com.google.android.gcm.GCMRegistrar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets server replies through the ServiceOperationListener callbacks, which are routed by the tag
 * given to beforeExcute.
 */
public class SplashScreen extends Activity implements ServiceOperationListener{
	ConnectionDetector cd;
	 AlertDialogManager alert = new AlertDialogManager();
    /**
     * GCM registration id, which is empty when the device is not registered; getData passes it on
     * as regId_notification.
     */
    String regId;
    /**
     * Null until onCreate creates it; getData and getDataUpdate add keys to it before handing it
     * to the next activity.
     */
    private Bundle bundle;
    private Handler myHandler;
    /**
     * Non-null only while the task is running, so onDestroy cancels it only if it is still in
     * flight.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;
    String getRegistrationId;
    String EXTRA_MESSAGE = "message";
    /**
     * True only when this launch had to start GCM registration; getData then sends a "registered"
     * device to Regis instead of Home.
     */
    boolean UpdateregId;
    /**
     * firstStart stays true until a provider check finds GPS and network not both enabled; from
     * then on each onResume repeats the check, for example on return from the location settings
     * screen.
     */
    boolean checkGPS,firstStart;
    /**
     * Registered in onCreate only on the online path; on each DISPLAY_MESSAGE_ACTION broadcast it
     * briefly takes and releases a wake lock.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
		    new BroadcastReceiver() {
		        @Override
		        public void onReceive(Context context, Intent intent) {
		            intent.getExtras().getString(EXTRA_MESSAGE);
                    // Waking up mobile if it is sleeping
		            WakeLocker.acquire(getApplicationContext());
		            // Releasing wake lock
		            WakeLocker.release();
		        }
		    };
	/**
	 * The flags are reset on every creation, so a recreated activity starts the provider check and
	 * routing from scratch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		checkGPS = false;
		firstStart = true;
		UpdateregId = false;
		Data.checkTempImage = true;
		if (bundle == null) {
			bundle = new Bundle();
		}
		cd = new ConnectionDetector(getApplicationContext());
		// Offline path: nothing below runs, so no receiver is registered, no delayed check is
		// posted and the splash stays until the dialog is handled.
		if (!cd.isConnectingToInternet()) {
			alert.showAlertDialog(SplashScreen.this, "Internet Connection Error","Please connect to working Internet connection",false);
        } else { 
        	getIntent();
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
            registerReceiver(mHandleMessageReceiver, new IntentFilter(GCMIntentService.DISPLAY_MESSAGE_ACTION), RECEIVER_NOT_EXPORTED);
            regId = GCMRegistrar.getRegistrationId(this); 
            // Check if regid already presents
            if (regId.equals("")) {
                UpdateregId = true;
            	// Registration is not present, register now with GCM           
                GCMRegistrar.register(this, Data.SENDER_ID);
            } else {
                // Device is already registered on GCM
                if (!GCMRegistrar.isRegisteredOnServer(this)) {
                     mRegisterTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            return null;
                        }
 
                        @Override
                        protected void onPostExecute(Void result) {
                            mRegisterTask = null;
                        }
 
                    };
                    // execute AsyncTask
                    mRegisterTask.execute(null, null, null);
                }
            }
        	Data.typemenu = 1;
        	myHandler = new Handler();
    		// The Runnable runs on the main thread, which lets CheckNetworkProvider show dialogs
    		// and start activities.
    		myHandler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				CheckNetworkProvider();
    			}
    		}, 4000);
    		// Runs at once, before the delayed check, so Data.UseScreenWidth is set before any
    		// next screen opens.
    		GetScreen();
        }  
    }
	
	/**
	 * Stores the screen's shorter side in Data.UseScreenWidth, so it is the same in portrait and
	 * landscape. For example, 1080x1920 and 1920x1080 both give 1080.
	 */
	private void GetScreen()
	{
		try {
			PackageInfo info;
			info = getPackageManager().getPackageInfo("com.obrinia.singhasamran", PackageManager.GET_SIGNATURES);
			 
		    for (Signature signature : info.signatures) {
		        MessageDigest md;
		        md = MessageDigest.getInstance("SHA");
		        md.update(signature.toByteArray());
		    }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 
		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;
		
		// The default of 480 is kept only when height equals width.
		int PhoneSize = 480;
	
		if(screenHeight > screenWidth)  {
			PhoneSize = screenWidth;
		} else if (screenHeight < screenWidth)  {
			PhoneSize = screenHeight;
		}
	
		Data.UseScreenWidth = PhoneSize;

	}
	
	/**
	 * Builds a GET URL such as URL_AUTH_DEVICE_STATUS?device_udid=abc123&device_type=Android,
	 * where abc123 is the ANDROID_ID, which is also stored in Data.android_id. The "start" tag
	 * routes the reply to getData. An exception here is only printed.
	 */
	private void startConnection() {
    	try {
			String url = Data.URL_AUTH_DEVICE_STATUS;

			String android_id = Settings.Secure.getString(this.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			Data.android_id = android_id;
			String device_udid = android_id;
			String device_type = "Android";
			url = url + "?" + "device_udid="+device_udid+"&device_type="+device_type;
			
			ServiceOperation operate;
			operate = new ServiceOperation(url);
			operate.listener = SplashScreen.this;
			operate.ac = SplashScreen.this;
			operate.beforeExcute("start");
		} catch (java.lang.Exception ex) {
			ex.printStackTrace();
		}
    }
    
    
    /**
     * Routes on data.device_status. A "registered" device goes to Regis when UpdateregId is set,
     * otherwise to Home, or to Friends and Me when Data.msg_notice is not empty. "new_device" and
     * "expired" go to SinghaSamran. Any other status starts nothing and leaves the splash open. A
     * missing key throws JSONException, and the error is shown in a dialog.
     */
    private void getData(String dataServer) {
    	try {
    		// Covers both the null passed by ServiceconnectionFail and a reply whose body is the
    		// text "null".
    		if(dataServer == null || dataServer.equalsIgnoreCase("null")){
    			buildAlertWarning("ไม่สามารถรับข้อมูลจากระบบได้ ");	
    		} else {
    			JSONObject jsonObj = new JSONObject(dataServer);
    			String check_is_regis = ((JSONObject) jsonObj.get("data")).getString("device_status").trim();
    			bundle.putString("device_status", check_is_regis);
    			bundle.putString("regId_notification", regId);
    			if (check_is_regis.equalsIgnoreCase("registered")) {
    				String check_deviceid = ((JSONObject) jsonObj.get("data")).getString("device_id").trim();
    				bundle.putString("device_id", check_deviceid);

    				if(UpdateregId){
    					String check_access_token = ((JSONObject) jsonObj.get("data")).getString("access_token").trim();
    					bundle.putString("fb_actoken", check_access_token);
    					bundle.putString("device_id", check_deviceid);
    					Intent myIntent = new Intent(getApplicationContext(), Regis.class);		
    					myIntent.putExtra("singha_data", bundle);
    					startActivity(myIntent);
    					finish();
    				} else {
    					if(Data.msg_notice.equalsIgnoreCase("")){    
    						Intent myIntent = new Intent(getApplicationContext(), Home.class);		
    						myIntent.putExtra("singha_data", bundle);
    						startActivity(myIntent);
    						finish();   				
    					}else{
    						// Friends is started first and then Me. Only the Me intent is built
    						// after the three notice fields are put into the bundle.
    						Data.typemenu = 3;
    						Intent myIntent2 = new Intent(getApplicationContext(), Friends.class);		
    						myIntent2.putExtra("singha_data", bundle);
    						startActivity(myIntent2);   
    						Intent myIntent3 = new Intent(getApplicationContext(), Me.class);		
    						bundle.putString("profile_id_friends", Data.gp_notice);
    						bundle.putString("profile_gift", Data.en_notice);
    						bundle.putString("profile_invite", Data.invite_notice);   						
    						myIntent3.putExtra("singha_data", bundle);
    						startActivity(myIntent3);
    						finish();  
    					}
    				}

    			} else if (check_is_regis.equalsIgnoreCase("new_device")) {
    				Intent myIntent = new Intent(getApplicationContext(), SinghaSamran.class);		
    				myIntent.putExtra("singha_data", bundle);
    				startActivity(myIntent);
    				finish();
    			} else if (check_is_regis.equalsIgnoreCase("expired")) {
    				String device_id = ((JSONObject) jsonObj.get("data")).getString("device_id").trim();
    				bundle.putString("device_id", device_id);
    				Intent myIntent = new Intent(getApplicationContext(), SinghaSamran.class);		
    				myIntent.putExtra("singha_data", bundle);
    				startActivity(myIntent);	
    				finish();
    			}
    		}
    	} catch (JSONException e) {
    		Log.d("debug","Error parsing data " + e.toString());
    		buildAlertWarning(""+e);
    	} catch (Exception e) {
    		buildAlertWarning("Data : "+e);e.printStackTrace();
    	}
    }
    
    /**
     * Same status routing as getData but without the Regis and notice branches; a parse error here
     * is only logged, so no dialog appears and the splash stays open.
     */
    private void getDataUpdate(String dataServer) {
    	try {
    		JSONObject jsonObj = new JSONObject(dataServer);
			String check_is_regis = ((JSONObject) jsonObj.get("data")).getString("device_status").trim();
			bundle.putString("device_status", check_is_regis);


			if (check_is_regis.equalsIgnoreCase("registered")) {


				Intent myIntent = new Intent(getApplicationContext(), Home.class);		
				myIntent.putExtra("singha_data", bundle);
				startActivity(myIntent);
				finish();
			}  else if (check_is_regis.equalsIgnoreCase("new_device")) {
				Intent myIntent = new Intent(getApplicationContext(), SinghaSamran.class);		
				myIntent.putExtra("singha_data", bundle);
				startActivity(myIntent);	
				finish();
			} else if (check_is_regis.equalsIgnoreCase("expired")) {
				Intent myIntent = new Intent(getApplicationContext(), SinghaSamran.class);		
				myIntent.putExtra("singha_data", bundle);
				startActivity(myIntent);	
				finish();
			}
    	} catch (JSONException e) {
    		Log.d("debug","Error parsing data " + e.toString());
    	} catch (Exception e) {
    		buildAlertWarning("Data : "+e);e.printStackTrace();
    	}
    }
    
    /**
     * "Open settings" leaves this activity running; when the user comes back, onResume repeats the
     * provider check because firstStart is already false. Declining finishes the splash.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ตำแหน่งดาวเทียม GPS และ Google Location ได้ถูกปิดไว้ "+ "  คุณต้องการที่จะเปิดหรือไม่")
               .setCancelable(false)
               .setPositiveButton("ต้องการ", new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                       startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                   }
               })
               .setNegativeButton("ไม่ต้องการ", new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();   
                        finish();
                   }
               });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Every error dialog finishes the activity when closed, ending the launch flow.
     */
    private void buildAlertWarning(String strwarning) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(strwarning).setTitle("เกิดข้อผิดพลาด")
               .setCancelable(false)
               .setPositiveButton("ปิด", new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();   
                        finish();
                   }
               });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    
    
    /**
     * The try block covers the offline path, where the receiver was never registered and
     * unregisterReceiver throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
    	 if (mRegisterTask != null) {
             mRegisterTask.cancel(true);
         }
         // A splash left within its 4 s neither checks the providers nor opens a screen.
         if (myHandler != null) {
             myHandler.removeCallbacksAndMessages(null);
         }
         try {
             unregisterReceiver(mHandleMessageReceiver);
             GCMRegistrar.onDestroy(this);
         } catch (Exception e) {
             Log.e("UnRegister Receiver Error", "> " + e.getMessage());
         }
        super.onDestroy();
    }
    
    /**
     * Only the network provider decides: both on or network only proceeds to startConnection,
     * while GPS only or neither shows the settings prompt. Every outcome except both on clears
     * firstStart.
     */
    private void CheckNetworkProvider()
    {
    	LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if( lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
        	checkGPS = true;
        }else{
        	checkGPS = false;
        	firstStart = false;
        	if( lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            	checkGPS = true;
            }
        }
        
        if(checkGPS == false){
        	buildAlertMessageNoGps();
    	}else{	
    		startConnection();
    	}	
    }
    
    /**
     * Skipped on the first resume, because the delayed Runnable from onCreate does the first
     * check.
     */
    @Override
    protected void onResume() {
    	if(!firstStart){
    		CheckNetworkProvider();
    	}
    	super.onResume();
    }

	/**
	 * A tag other than "start" or "start_update" is ignored.
	 */
	@Override
	public void ServiceconnectionFinish(String reply, String tag) {
		if(tag.equalsIgnoreCase("start")){
			getData(reply);
		}else if(tag.equalsIgnoreCase("start_update")){
			getDataUpdate(reply);
		}
		
	}

	/**
	 * A failed "start_update" request gets no handling here.
	 */
	@Override
	public void ServiceconnectionFail(String tag) {
		// A failed request has no reply; getData shows the error dialog for it.
		if(tag.equalsIgnoreCase("start")){
			getData(null);
		}
	}
	
	
}
