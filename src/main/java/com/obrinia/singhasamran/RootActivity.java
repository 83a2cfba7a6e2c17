/*
 * Serves as the base screen for a five-tab main menu plus a header button, and subclasses such as
 * Rules call setContentView before super.onCreate so that the view lookups here find their
 * layout's widgets. Each menu button records its tab number in the shared static Data.typemenu and
 * sends an analytics event. It then starts the tab's screen with the "singha_data" bundle it
 * received and finishes itself. The header button instead opens Checkin on top of the current
 * screen. setMenu lets a subclass show the active tab by swapping the menu bar's background image.
 */
package com.obrinia.singhasamran;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RootActivity extends Activity
{	
	Bundle bundle;
	
	Button header_current;
	
	LinearLayout layout_mainmenu;
	Button menu_button1;
	Button menu_button2;
	Button menu_button3;
	Button menu_button4;
	Button menu_button5;
	
	/**
	 * Set to this activity in onCreate.
	 */
	public RootActivity root;	
	public static int switchID;
	public boolean activityActive;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		root = this;
		
		// getBundleExtra gives null when the starting intent has no "singha_data" extra, and that
		// null is then passed on unchanged to every screen opened from here.
		bundle = getIntent().getBundleExtra("singha_data");
		
		// findViewById returns null until a content view is set, so these lookups depend on the
		// subclass having called setContentView first.
		layout_mainmenu = (LinearLayout)findViewById(R.id.LinearLayout_mainmenu);
		menu_button1 = (Button)findViewById(R.id.menu_main_button1);
		menu_button2 = (Button)findViewById(R.id.menu_main_button2);
		menu_button3 = (Button)findViewById(R.id.menu_main_button3);
		menu_button4 = (Button)findViewById(R.id.menu_main_button4);
		menu_button5 = (Button)findViewById(R.id.menu_main_button5);
		
		header_current = (Button)this.findViewById(R.id.header_button_current);
		
		// Each listener is attached only when the current layout contains that button, so a layout
		// without some menu buttons does not crash here.
		if (menu_button1 != null)
			menu_button1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{		
					changeMenu(1);
					
					Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
	                t.send(new HitBuilders.EventBuilder()
	                		.setCategory("touch_tab")
	                		.setAction(google_anlytic.Click_MainMenu_Home)
	                		.setLabel(google_anlytic.Click_MainMenu_Home)
	                		.build());
	                
	                Data.typemenu = 1;					
					Intent myIntent = new Intent(getBaseContext(), Home.class);
					// CLEAR_TOP brings an existing instance of the target forward and removes
					// anything above it, and the finish() call drops this screen too, so switching
					// tabs does not build up a back stack of menu screens.
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.putExtra("singha_data", bundle);
					startActivity(myIntent);
					finish();
				}
			});
		
		if (menu_button2 != null)
			menu_button2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					changeMenu(2);
					
					Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
	                t.send(new HitBuilders.EventBuilder()
	                		.setCategory("touch_tab")
	                		.setAction(google_anlytic.Click_MainMenu_Me)
	                		.setLabel(google_anlytic.Click_MainMenu_Me)
	                		.build());
	                
	                Data.typemenu = 2;
					Intent myIntent = new Intent(getBaseContext(), Me.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.putExtra("singha_data", bundle);
					startActivity(myIntent);
					finish();
				}
			});
		
		if (menu_button3 != null)
			menu_button3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					changeMenu(3);
					
					Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
	                t.send(new HitBuilders.EventBuilder()
	                		.setCategory("touch_tab")
	                		.setAction(google_anlytic.Click_MainMenu_Friends)
	                		.setLabel(google_anlytic.Click_MainMenu_Friends)
	                		.build());
	                
	                Data.typemenu = 3;
					Intent myIntent = new Intent(getBaseContext(), Friends.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.putExtra("singha_data", bundle);
					startActivity(myIntent);
					finish();
				}
			});
		
		if (menu_button4 != null)
			menu_button4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					changeMenu(4);
					
					Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
	                t.send(new HitBuilders.EventBuilder()
	                		.setCategory("touch_tab")
	                		.setAction(google_anlytic.Click_MainMenu_Privilege)
	                		.setLabel(google_anlytic.Click_MainMenu_Privilege)
	                		.build());
	                
	                Data.typemenu = 4;
					Intent myIntent = new Intent(getBaseContext(), Privilege.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.putExtra("singha_data", bundle);
					startActivity(myIntent);
					finish();
				}
			});
		
		if (menu_button5 != null)
			menu_button5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					changeMenu(5);
					
					Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
	                t.send(new HitBuilders.EventBuilder()
	                		.setCategory("touch_tab")
	                		.setAction(google_anlytic.Click_MainMenu_Rules)
	                		.setLabel(google_anlytic.Click_MainMenu_Rules)
	                		.build());
	                
	                Data.typemenu = 5;
					Intent myIntent = new Intent(getBaseContext(), Rules.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.putExtra("singha_data", bundle);
					startActivity(myIntent);
					finish();
				}
			});
		
		// Unlike the tab buttons, this starts Checkin without CLEAR_TOP and without finish(), so
		// pressing back in Checkin returns to this screen.
		if (header_current != null)
			this.header_current.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{					
					Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
	                t.send(new HitBuilders.EventBuilder().setCategory("Touch").setAction(google_anlytic.Click_SelectNearbyZone).setLabel(google_anlytic.Click_SelectNearbyZone).build());
			    	
					Intent myIntent = new Intent(getBaseContext(), Checkin.class);
					myIntent.putExtra("singha_data", bundle);
					startActivity(myIntent);
			    }		    	
		    });
    }
	
	protected void onPause() 
	{ 
		super.onPause();
	}
	
	protected void onResume() 
	{ 
		super.onResume();
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
	}
	
	/**
	 * Only updates the shared tab number; the background is changed by setMenu, which the target
	 * screen calls in its own onCreate.
	 */
	public void changeMenu(int menuID)
	{
		Data.typemenu = menuID;		
	}
	
	/**
	 * Requires onCreate to have run so layout_mainmenu is found; for example, 4 selects the priv
	 * drawable, while any value outside 1 to 5 leaves the background unchanged.
	 */
	public void setMenu(int menuID)
	{
		if (menuID == 1)
			layout_mainmenu.setBackgroundResource(R.drawable.home);
		else if (menuID == 2)
			layout_mainmenu.setBackgroundResource(R.drawable.me);
		else if (menuID == 3)
			layout_mainmenu.setBackgroundResource(R.drawable.friends);
		else if (menuID == 4)
			layout_mainmenu.setBackgroundResource(R.drawable.priv);
		else if (menuID == 5)
			layout_mainmenu.setBackgroundResource(R.drawable.rules);
	}
	
	@SuppressLint("SimpleDateFormat") 
	private String getDate(String date){
		Date gettime = null;
		String word = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
			SimpleDateFormat df1 = new SimpleDateFormat("E/MMM");
			gettime = df.parse(date);
			word = df1.format(gettime);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return word;
	}
	
	/**
	 * Builds a dialog that the back key cannot dismiss. The positive button only closes the
	 * dialog, and the negative button finishes this activity.
	 */
	public void dialogExit(String header, String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(msg)
	    	.setTitle(header)
	    	.setCancelable(false)
	    	.setPositiveButton("ยกเลิก", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
		           }
	    	})
		   	.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) 
	           {
	        	   finish();
	           }
		   	});
	    AlertDialog alert = builder.create();
	    alert.show();
	}
}
