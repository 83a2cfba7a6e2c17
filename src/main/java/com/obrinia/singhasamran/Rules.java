/*
 * Shows the rules tab, built on the shared menu and header wiring of RootActivity, and logs a
 * screen view on each resume. The back key sends the user to the Home tab instead of just closing
 * this screen.
 */
package com.obrinia.singhasamran;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Rules extends RootActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Must come before super.onCreate, because the base class looks up the menu buttons in
		// this layout.
		setContentView(R.layout.rules);
		super.onCreate(savedInstanceState);
		
		// Highlights whichever tab number the previous screen stored.
		setMenu(Data.typemenu);
	}
	
	@Override
	protected void onResume() 
	{ 
		super.onResume();
		
		Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(google_anlytic.Page_Rules);
		t.send(new HitBuilders.ScreenViewBuilder().build());		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean flag;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{		
			// Selects tab 1 before opening Home, so Home's setMenu shows the home background;
			// returning true stops the default back handling.
			changeMenu(1);
			Intent myIntent = new Intent(getBaseContext(), Home.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			myIntent.putExtra("singha_data", bundle);
			startActivity(myIntent);
			finish();
			
			flag = true;
		}
		else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}
}
