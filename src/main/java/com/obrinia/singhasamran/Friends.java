/*
 * Shows the user's friends in a paged grid with two tabs, and sends Facebook app invites. The
 * first tab shows the signed-in user's friends and the second shows all friends. Each tab keeps
 * its own list of Bundles. startConnection requests a page for the current tab, and getData parses
 * the reply into that list and rebuilds the grid. Page offsets, page counters and max offsets are
 * kept on Data; callPageME and callPageAll move them, empty the list and fetch again.
 * type_connection chooses the list that the grid, the click handler and the parser use. onCreate
 * restores or opens a Facebook session so the invite dialog can run, and the chosen friend ids are
 * posted by startPOST.
 */
package com.obrinia.singhasamran;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinia.lib.ImageLoader;
import com.obrinia.lib.ManageData;
import com.obrinia.lib.ServiceOperation;
import com.obrinia.lib.ServiceOperationListener;
import com.facebook.FacebookException;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friends extends RootActivity implements ServiceOperationListener{

	/**
	 * Scratch reference to the last bundle of the first tab that was read or built; the lists own
	 * the data.
	 */
	private Bundle bundleme;
	private Bundle bundleall;
	private Button friends_button_friends, friends_button_member,friends_button_invite;
	private FrameLayout tab_menu_friends;
	private ImageView friends_previous_load,friends_next_load;
	/**
	 * Rebuilt on each callImageAdaptor call; its cell count comes from NumGrid, not from the
	 * lists.
	 */
	GridView gView1; 
	/**
	 * Cell count that ImageAdapter.getCount reports; it must not exceed the size of the list for
	 * the current tab, because getView indexes that list by position.
	 */
	int NumGrid;
	private static final String URL_PREFIX_FRIENDS = "https://graph.facebook.com/me/friends?access_token=";
	/**
	 * Rows of the current page of the first tab; getData appends to it and paging replaces it with
	 * an empty list before fetching.
	 */
	private ArrayList<Bundle> array_sort_me = new ArrayList<Bundle>();
	private ArrayList<Bundle> array_sort_all = new ArrayList<Bundle>();
	private Session session;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private String user_ID = "",user_Name = "";
	/**
	 * Holds connect_me or connect_all. It decides which list, URL and offsets the request, the
	 * parser, the grid and the click handler use.
	 */
	private int type_connection;
	static final int connect_me = 0;
	static final int connect_all = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's setup runs with the friends
		// views already in place.
		setContentView(R.layout.friends);
		super.onCreate(savedInstanceState);
		setMenu(Data.typemenu);
		
		tab_menu_friends = (FrameLayout) findViewById(R.id.friends_tab_menu);
		friends_button_friends = (Button) findViewById(R.id.friends_button_friends);
		friends_button_member = (Button) findViewById(R.id.friends_button_member);
		friends_button_invite = (Button) findViewById(R.id.friends_button_inlvtefacebook);
		friends_previous_load = (ImageView) findViewById(R.id.friends_previous_imageView);
		friends_next_load = (ImageView) findViewById(R.id.friends_nextpage_imageView);
		friends_previous_load.setVisibility(View.INVISIBLE);
		friends_next_load.setVisibility(View.INVISIBLE);

		// Starts on the first tab and requests its current page at Data.offset_friends_me.
		type_connection = connect_me;
		startConnection();
		gView1 = (GridView) findViewById(R.id.gridView_friends);
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View itemgrid, int position, long id) {
	
				// Any other tab value leaves these null, so the next screen would get null extras.
				String profile_id = null,profile_invite = null, profile_gift = null;
				if(type_connection == connect_me){
					// position indexes the list of the current tab, which is the same list getView
					// drew the cell from.
					bundleme = array_sort_me.get(position);
					profile_id = bundleme.getString("friends_profile_id");
					profile_gift = bundleme.getString("friends_is_giftpoint");
					profile_invite = bundleme.getString("friends_is_inviteza");
				}else if(type_connection == connect_all){
					bundleall = array_sort_all.get(position);
					profile_id = bundleall.getString("friends_profile_id");
					profile_gift = bundleall.getString("friends_is_giftpoint");
					profile_invite = bundleall.getString("friends_is_inviteza");
				}

				Intent myIntent = new Intent(getBaseContext(), Me.class);
		   	  	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   	  	// The chosen friend's id and flags travel in the shared bundle under singha_data,
		   	  	// and CLEAR_TOP reuses a Me activity already on the stack.
		   	  	bundle.putString("profile_id_friends",profile_id);
		   	  	bundle.putString("profile_invite",profile_invite);
		   	  	bundle.putString("profile_gift",profile_gift);
		   	  	myIntent.putExtra("singha_data", bundle);
		   	  	startActivity(myIntent);
				
			}		
		});
		

		if (friends_button_friends != null) {

			friends_button_friends.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					// Switching back to the first tab reuses the rows already loaded and does not
					// fetch again.
					tab_menu_friends.setBackgroundResource(R.drawable.tab_fbfriends);
					type_connection = connect_me;

					NumGrid = array_sort_me.size();	
					callImageAdaptor();
					
					// The next arrow shows when the total exceeds one page. For example, with
					// limit 20 and maxoffset 45 it shows; with maxoffset 20 it does not.
					if(Data.maxoffset_me > Data.limit_friends){
						friends_next_load.setVisibility(View.VISIBLE);
					}else{
						friends_next_load.setVisibility(View.INVISIBLE);
					}
					
					// The previous arrow shows on any page but the first, which has offset 0.
					if(Data.offset_friends_me == 0){
						friends_previous_load.setVisibility(View.INVISIBLE);
					}else{
						friends_previous_load.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		if (friends_button_member != null) {

			friends_button_member.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{ 
					tab_menu_friends.setBackgroundResource(R.drawable.tab_allfriends);
					type_connection = connect_all;
					Log.d("debug", "array_sort_all == "+ array_sort_all.size());

					// The second tab fetches only the first time it is opened, when its list is
					// still empty. The grid set up just below is empty until getData rebuilds it
					// from the reply.
					if(array_sort_all.size()==0){
						startConnection();
					}
					NumGrid = array_sort_all.size();	
					callImageAdaptor();
					
					if(Data.maxoffset_all > Data.limit_friends){
						friends_next_load.setVisibility(View.VISIBLE);
					}else{
						friends_next_load.setVisibility(View.INVISIBLE);
					}
					
					if(Data.offset_friends_all == 0){
						friends_previous_load.setVisibility(View.INVISIBLE);
					}else{
						friends_previous_load.setVisibility(View.VISIBLE);
					}
					Log.d("debug", ">>> maxoffset_all = "+ Data.maxoffset_all);
					Log.d("debug", ">>> offset_friends_all = "+ Data.offset_friends_all);
					Log.d("debug", ">>> maxoffset_all_count = "+ Data.maxoffset_all_count);
				}
			});
		}		
		
		
		if (friends_button_invite != null) {

			friends_button_invite.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{   
                    Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
					t.send(new HitBuilders.EventBuilder()
					.setCategory("Touch")
					.setAction(google_anlytic.Click_Friends_Invite)
					.setLabel(google_anlytic.Click_Friends_Invite)
					.build());
					
					// Errors while building or showing the invite dialog are only printed, so the
					// button never crashes the screen.
					try{
						sendRequestDialog();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
		
		
		
		if (friends_previous_load != null) {

			friends_previous_load.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					if(type_connection == connect_me){
						// 1 means previous and 2 means next for callPageME and callPageAll. The
						// previous arrow is then set from the offset those methods may have
						// changed.
						callPageME(1);
						if(Data.offset_friends_me == 0){
							friends_previous_load.setVisibility(View.INVISIBLE);
						}else{
							friends_previous_load.setVisibility(View.VISIBLE);
						}
					}else if(type_connection == connect_all){
						callPageAll(1);
						if(Data.offset_friends_all == 0){
							friends_previous_load.setVisibility(View.INVISIBLE);
						}else{
							friends_previous_load.setVisibility(View.VISIBLE);
						}
					}

				}
			});
		}
		
		if (friends_next_load != null) {

			friends_next_load.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					if(type_connection == connect_me){
						callPageME(2);
						if(Data.offset_friends_me == 0){
							friends_previous_load.setVisibility(View.INVISIBLE);
						}else{
							friends_previous_load.setVisibility(View.VISIBLE);
						}
					}else if(type_connection == connect_all){
						callPageAll(2);
						if(Data.offset_friends_all == 0){
							friends_previous_load.setVisibility(View.INVISIBLE);
						}else{
							friends_previous_load.setVisibility(View.VISIBLE);
						}
					}
										
				}
			});
		}
		
        // Makes the Facebook SDK's log output include access tokens.
        Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
        // An active session is reused if present. Otherwise one is restored from the saved state
        // or created new, and it is opened at once only if it already holds a cached token.
        session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, statusCallback, savedInstanceState);       
            }
            if (session == null) {
                session = new Session(this);
            }
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));       
            }
        } 
        // Either fetches the user's profile or, with no open session, starts the login.
        updateView();
		
	}

    /**
     * Sets a new adapter instead of notifying the old one, so the grid redraws all NumGrid cells
     * from the current list.
     */
    private void callImageAdaptor() {
		gView1.refreshDrawableState();
		gView1.setAdapter(new ImageAdapter(this));
	}
    
    /**
     * Draws one cell per row of the current tab's list. It has no data of its own and reads
     * type_connection, NumGrid and the lists of the enclosing activity.
     */
    public class ImageAdapter extends BaseAdapter{
	    
    	  private Context context;

    	  public ImageAdapter(Context c) 
    	  {  
    	   context = c;
    	  }
	    @Override
	    public int getCount()
	    {
	        return NumGrid;
	    }

	    @Override
	    public Object getItem(int position)
	    {
	        return position;
	    }
	    
	    @Override
	    public long getItemId(int position)
	    {
	        return position;
	    }

	    @Override
	    public View getView(int position, View view, ViewGroup list)
	    {
	        View gridView = view;
	        
	       String friends_name = null, friends_photo = null;
	       // A new ImageLoader is made for each cell drawn.
	       ImageLoader imgLoader = new ImageLoader(getApplicationContext());
           
            try{
            	// Reads the row live from the current list, so a tab switch takes effect as soon
            	// as callImageAdaptor resets the adapter.
            	if(type_connection == connect_me){
                    bundleme = array_sort_me.get(position);
            		friends_name = bundleme.getString("friends_fbname");
            		friends_photo = bundleme.getString("friends_fb_photo_src");
            	}else if(type_connection == connect_all){
                    bundleall = array_sort_all.get(position);
            		friends_name = bundleall.getString("friends_fbname");
            		friends_photo = bundleall.getString("friends_fb_photo_src");
            	}

	        	// Both branches inflate a new friends_grid cell, so the view passed in is never
	        	// reused.
	        	if (view == null)
		        {

		            LayoutInflater Li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            gridView = Li.inflate(R.layout.friends_grid, null);
	
		        }
		        else
		        {
		            LayoutInflater Li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            gridView = Li.inflate(R.layout.friends_grid, null);
		        }
	        	
	            TextView text_name = (TextView) gridView.findViewById(R.id.friends_grid_textView_name);
	            ImageView img_friends = (ImageView)gridView.findViewById(R.id.friends_grid_imageView_friends);
	
	            imgLoader.DisplayImage(friends_photo, 0, img_friends);
	            
	            text_name.setText(friends_name);
            }catch (Exception e) {
            	e.printStackTrace();
            }
	        
	        return gridView;
	    }

    }
    
    private void inviteFacebook() {
    	 String APP_ID = "YOUR_FACEBOOK_APP_ID";

       Facebook facebook = new Facebook(APP_ID);
       Bundle parameters = new Bundle();
       parameters.putString("message", " ");
       parameters.putString("fields", "name,first_name,last_name");
       facebook.dialog(this, "apprequests",parameters, new Facebook.DialogListener() {
              public void onFacebookError(FacebookError e) {e.printStackTrace();
              Log.d("debug", "onFacebookError "+e);}
              public void onError(DialogError e) {e.printStackTrace();
              Log.d("debug", "DialogError "+e);}
              public void onComplete(Bundle values) {
              }
              public void onCancel() {}
       });   
}
    
    /**
     * Opens the Facebook request dialog on the active session. When the user sends the request,
     * the invited ids are gathered and handed to startPOST.
     */
    private void sendRequestDialog() {
        Bundle params = new Bundle();
        params.putString("message", getString(R.string.msg_invite));
        params.putString("fields", "name,first_name,last_name");

        WebDialog.OnCompleteListener listener = new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
                // A non-null error covers both a cancel and a failure; neither leads to a post.
                if (error != null) {
                    // cancelled or failed: nothing to report
                } else {
                    // The dialog result carries the id of the sent request. Without it no friend
                    // was invited and nothing is posted.
                    final String requestId = values.getString("request");
                    if (requestId != null) {
                    	// collect the invited friends' ids from the "to" keys
                    	String FacebookID = "";
                    	Set<String> set = values.keySet();
                    	// An empty typed array lets toArray return a String[] sized to the key
                    	// set.
                    	String[] allkey = {};
                    	String[] allkey1 = set.toArray(allkey);    
                    	for(int i=0; i<allkey1.length; i++){
                         	String key = allkey1[i];
	                		// Any key containing "to" counts as an invited id. For example, keys
	                		// to[0]=111 and to[1]=222 give ",111,222", in key-set order, with the
	                		// leading comma that startPOST strips.
	                		if(key.contains("to")){
	          	    			Log.d("debug", "to key "+key+" / set "+values.getString(key));
	          	    			FacebookID += ","+ values.getString(key);
	          	         	}else{
	          	    			Log.d("debug", "key "+key+" / set "+values.getString(key));
	          	         	}
                    	}
                    	if(!FacebookID.equals("")){
                    		startPOST(FacebookID);
                    	}
                    }
                }   
            }

        };

        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this,
                Session.getActiveSession(), 
                params))
                .setOnCompleteListener(listener)
                .build();
        requestsDialog.show();
    }   
    
    private void startPOST(String FacebookID){

    	// The sender's id comes from the shared bundle, or from the saved preference save_user_ID,
    	// and is cached back in the bundle for later calls.
    	String fbID = bundle.getString("user_ID");
    	if(fbID == null){
        	fbID = ManageData.retrievePre(getApplicationContext(), "save_user_ID");
        	bundle.putString("user_ID", fbID);
    	}
    	// Drops the leading comma added by sendRequestDialog, so ",111,222" splits into
    	// ["111","222"].
    	String[] facebook_id = FacebookID.substring(1).split(",");
    	// The JSON is built by string concatenation; each invited id becomes an object with the id
    	// and a single-space name.
    	String jsonInvite = "{";
    	jsonInvite += "\"key\": \"1234567890\",";
    	jsonInvite += "\"facebook_id\": \""+fbID+"\",";
    	jsonInvite += "\"friend\": [";
    	for(int i=0; i<facebook_id.length; i++){
    		jsonInvite += "{";
    		jsonInvite += "\"id\": \""+facebook_id[i]+"\",";
    		jsonInvite += "\"name\": \" \"";
    		jsonInvite += "},";	
    	}
    	// Removes the comma left after the last friend object before the array is closed. For
    	// example, ...{"id":"222","name":" "}, becomes ...{"id":"222","name":" "}.
    	jsonInvite = jsonInvite.substring(0, (jsonInvite.length()-1));
    	jsonInvite += "]";
    	jsonInvite += "}";

        // The endpoint is read from the invite.url system property, with a built-in default when
        // the property is unset.
        String URL = System.getProperty("invite.url", "http://invite-api.example/app/api/1.0/user/invite");

		try{
        	Log.d("debug", "startPOST : "+jsonInvite);
     	
    		ServiceOperation operate = null;
            operate = new ServiceOperation(URL);
            operate.entity = jsonInvite;
            // The reply comes back through ServiceconnectionFinish, as a list reply does. Both use
            // the tag "start", and the tag is ignored, so this reply also goes to getData.
            operate.listener = this;
            operate.beforeExcute("start");

    	}
        catch (Exception e) {
        	e.printStackTrace();
		}

    }
    
    /**
     * Requests one page for the current tab. The device's ANDROID_ID identifies the user, and the
     * tab's offset plus Data.limit_friends choose the page. For example, offset 20 and limit 20
     * ask for the rows from 20 to 39.
     */
    private void startConnection(){
    	
        String device_udid = android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID); 

		String serviceURL = null, ListUrl = null;
		// With any other tab value ListUrl stays null and is passed to ServiceOperation as it is.
		if(type_connection == connect_me){
			  serviceURL = Data.URL_FRIENDS_ME;  
			  ListUrl = serviceURL+"?device_udid="+device_udid+"&offset="+Data.offset_friends_me+"&limit="+Data.limit_friends;
		}else if(type_connection == connect_all){
			  serviceURL = Data.URL_FRIENDS_ALL;  
			  ListUrl = serviceURL+"?device_udid="+device_udid+"&offset="+Data.offset_friends_all+"&limit="+Data.limit_friends;
		}

		ServiceOperation operate = new ServiceOperation(ListUrl);
		operate.listener = this;
		operate.ac = this;
		operate.beforeExcute("start");  
    }
    
	@Override
	public void ServiceconnectionFinish(String reply, String tag) {  
        // Every reply, whatever its tag, is parsed as a friends page.
        getData(reply);
		
	}
	/**
	 * Expects an object with a data member that holds maxoffset and a friends array. Rows are
	 * appended to the list of whichever tab is current when the reply arrives, then NumGrid and
	 * the grid are refreshed.
	 */
	private void getData(String dataServer){
		try 
        {
            JSONObject jsonObj = new JSONObject(dataServer);
            JSONObject jsondata = jsonObj.getJSONObject("data");            
            // A missing data object or friends array throws JSONException, so nothing is appended
            // and the grid keeps its previous state.
            JSONArray jsonarrayfriends = jsondata.getJSONArray("friends");
            
            if(type_connection == connect_me){	

            	
            	// maxoffset is read as a string. A non-numeric value is only logged, and the
            	// previous Data.maxoffset_me stays in use for paging.
            	String get_maxoffset_me = jsondata.getString("maxoffset");
                   try {
                	   Data.maxoffset_me = Integer.parseInt(get_maxoffset_me);
                	   // The next arrow is set here only when the list is empty, that is for a
                	   // page just cleared by paging or the first load. The tab and arrow handlers
                	   // keep it right after that.
                	   if(array_sort_me.size() == 0){
                    		if(Data.maxoffset_me > Data.limit_friends){
                    			friends_next_load.setVisibility(View.VISIBLE);
                    		}else{
                    			friends_next_load.setVisibility(View.INVISIBLE);
                    		}
                    	}
                    } catch(NumberFormatException nfe) {
                        Log.d("debug", "Could not parse " + nfe);
                    }
                   Log.d("debug", "get_maxoffset_me "+get_maxoffset_me);
                   
                // Each row must carry all six fields; one missing field throws and stops the loop.
                // Rows already added stay in the list, but the grid is not refreshed.
                for(int i=0;i<jsonarrayfriends.length();i++){ 
                	 bundleme = new Bundle();
                	
                     JSONObject jsonplace = new JSONObject(jsonarrayfriends.getString(i));
                     //get data
                     String friends_profile_id = jsonplace.getString("profile_id");
                     String friends_fb_photo_src = jsonplace.getString("fb_photo_src");
                     String friends_fbid = jsonplace.getString("fbid");
                     String friends_fbname = jsonplace.getString("fbname");
                     String friends_is_giftpoint = jsonplace.getString("is_giftpoint");
                     String friends_is_inviteza = jsonplace.getString("is_inviteza");
                     //send data
                     bundleme.putString("friends_profile_id", friends_profile_id);
                     bundleme.putString("friends_fb_photo_src", friends_fb_photo_src);
                     bundleme.putString("friends_fbid", friends_fbid);
                     bundleme.putString("friends_fbname", friends_fbname);
                     bundleme.putString("friends_is_giftpoint", friends_is_giftpoint);
                     bundleme.putString("friends_is_inviteza", friends_is_inviteza);
                     array_sort_me.add(bundleme);
                  }
                NumGrid = array_sort_me.size();
                callImageAdaptor();
            }
            else if(type_connection == connect_all){

            	
            	String get_maxoffset_all = jsondata.getString("maxoffset");
                   try {
                	   Data.maxoffset_all = Integer.parseInt(get_maxoffset_all);
                	   if(array_sort_all.size() == 0){
                    		if(Data.maxoffset_all > Data.limit_friends){
                    			friends_next_load.setVisibility(View.VISIBLE);
                    		}else{
                    			friends_next_load.setVisibility(View.INVISIBLE);
                    		}
                    	}
                    } catch(NumberFormatException nfe) {
                        Log.d("debug", "Could not parse " + nfe);
                    }
                   Log.d("debug", "get_maxoffset_all "+get_maxoffset_all);

                for(int i=0;i<jsonarrayfriends.length();i++){ 
                	bundleall = new Bundle();
                     JSONObject jsonplace = new JSONObject(jsonarrayfriends.getString(i));

                     //get data
                     String friends_profile_id = jsonplace.getString("profile_id");
                     String friends_fb_photo_src = jsonplace.getString("fb_photo_src");
                     String friends_fbid = jsonplace.getString("fbid");
                     String friends_fbname = jsonplace.getString("fbname");
                     // Rows of the second tab take no gift or invite flags from the server; both
                     // are always stored as "true".
                     String friends_is_giftpoint = "true";
                     String friends_is_inviteza = "true";
                    
                     //send data
                     bundleall.putString("friends_profile_id", friends_profile_id);
                     bundleall.putString("friends_fb_photo_src", friends_fb_photo_src);
                     bundleall.putString("friends_fbid", friends_fbid);
                     bundleall.putString("friends_fbname", friends_fbname);
                     bundleall.putString("friends_is_giftpoint", friends_is_giftpoint);
                     bundleall.putString("friends_is_inviteza", friends_is_inviteza);

                     array_sort_all.add(bundleall);
                  }
                NumGrid = array_sort_all.size();
                
                callImageAdaptor();
            }
        } 
        catch (JSONException e) {
            Log.d("debug", "Error parsing data "+ e.toString());
        }
		catch (Exception ex) {
            Log.d("debug", "Error Exception "+ ex.toString());
		}    	
	}
	
	/**
	 * Moves the first tab's page by changing Data.maxoffset_me_count and deriving the offset as
	 * limit times count. It then empties the list and the grid and requests the new page.
	 */
	private void callPageME(int eventPN) {
		
		if(eventPN == 1){ // previous
			
			// Previous needs both a count above zero and a non-zero offset. With limit 20 and
			// count 2 (offset 40), the count becomes 1 and the offset 20.
			if(Data.maxoffset_me_count>0){
	
				if(Data.offset_friends_me > 0){ // a previous page exists
					Data.maxoffset_me_count -= 1;
					Data.offset_friends_me = Data.limit_friends * Data.maxoffset_me_count;

					Log.d("debug", "load previous");

					// The old page is dropped before the fetch, and getData refills the new empty
					// list when the reply arrives.
					bundleme = null;
					array_sort_me = new ArrayList<Bundle>();
					NumGrid = 0; // no cell of the old page stays to be tapped
					callImageAdaptor();
			        startConnection();     
				}else{
					Log.d("debug", "cannot load previous");
				}
	        }
		}

		if(eventPN == 2){ // next
			
			// Next needs more than one page in total and another page beyond the current offset.
			// With limit 20 and maxoffset 45, offsets 0 and 20 step forward, but at 40 the check
			// 60 < 45 fails.
			if(Data.maxoffset_me > Data.limit_friends){
	
				if(Data.offset_friends_me + Data.limit_friends < Data.maxoffset_me){ // a next page exists
					Data.maxoffset_me_count += 1;
					Data.offset_friends_me = Data.limit_friends * Data.maxoffset_me_count;

					Log.d("debug", "load next");

					bundleme = null;
					array_sort_me = new ArrayList<Bundle>();
					NumGrid = 0; // no cell of the old page stays to be tapped
					callImageAdaptor();
			        startConnection();    
				}else{
					Log.d("debug", "cannot load next");
				}
	        }
		}		
		
		Log.d("debug", "maxoffset_me = "+ Data.maxoffset_me);
		Log.d("debug", "offset_friends_me = "+ Data.offset_friends_me);
		Log.d("debug", "maxoffset_me_count = "+ Data.maxoffset_me_count);
	}
	/**
	 * Same paging rules as callPageME, applied to the second tab's list and to
	 * Data.offset_friends_all, maxoffset_all and maxoffset_all_count.
	 */
	private void callPageAll(int eventPN) {
  
		if(eventPN == 1){ // previous
			
			// Example with limit 20: count 1 and offset 20 go back to count 0 and offset 0, which
			// hides the previous arrow in the click handler.
			if(Data.maxoffset_all_count>0){
	
				if(Data.offset_friends_all > 0){ // a previous page exists
					Data.maxoffset_all_count -= 1;
					Data.offset_friends_all = Data.limit_friends * Data.maxoffset_all_count;

					Log.d("debug", "load previous");

					bundleall = null;
					array_sort_all = new ArrayList<Bundle>();
					NumGrid = 0; // no cell of the old page stays to be tapped
					callImageAdaptor();
			        startConnection();     
				}else{
					Log.d("debug", "cannot load previous");
				}
	        }
		}		
		if(eventPN == 2){ // next
			
			// Example with limit 20 and maxoffset_all 30: from offset 0, 20 < 30 moves to offset
			// 20; from there 40 < 30 fails and nothing loads.
			if(Data.maxoffset_all > Data.limit_friends){
	
				if(Data.offset_friends_all + Data.limit_friends < Data.maxoffset_all){ // a next page exists
					Data.maxoffset_all_count += 1;
					Data.offset_friends_all = Data.limit_friends * Data.maxoffset_all_count;

					Log.d("debug", "load next");

					bundleall = null;
					array_sort_all = new ArrayList<Bundle>();
					NumGrid = 0; // no cell of the old page stays to be tapped
					callImageAdaptor();
			        startConnection();    
				}else{
					Log.d("debug", "cannot load next");
				}
	        }
		}
		
		Log.d("debug", "maxoffset_all = "+ Data.maxoffset_all);
		Log.d("debug", "offset_friends_all = "+ Data.offset_friends_all);
		Log.d("debug", "maxoffset_all_count = "+ Data.maxoffset_all_count);
		
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login result to the active session so that an open started by onClickLogin
        // can finish and reach SessionStatusCallback.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Called on every state change of the session it was registered with. Only a change to an open
     * state refetches the user's profile through updateView.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Only an open session goes on; a cancelled or failed login starts no new one.
            if (state.isOpened()) {
                updateView();
            }
        }
    }
    
    /**
     * With an open session, fetches the user's own profile and keeps its id and name. Otherwise it
     * starts the login, whose callback comes back here once the session opens.
     */
    private void updateView() {
        if (session.isOpened()) {
        	Log.d("debug", "session.isOpened()");
        	
            Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                	Log.d("debug", "session onCompleted 1");
                    // A result is kept only if its session is still the active one, so a reply for
                    // a replaced session is dropped.
                    if (session == Session.getActiveSession()) {
                        if (user != null) {
                        	Log.d("debug", "check Login  >>>> user != null");
                            user_ID = user.getId(); 
                            user_Name = user.getName();
                            Log.d("debug", "user_ID "+user_ID);
                        }
                    }else{
                    	Log.d("debug", "session != Session.getActiveSession()");
                    }
                }
            });
            Request.executeBatchAsync(request);
            Log.d("debug", "request "+request.toString());

        } else {
            onClickLogin();
        }
    }
    
    @SuppressWarnings("deprecation")
	private void onClickLogin() {
    	session = Session.getActiveSession();
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this)
                .setCallback(statusCallback));
        } else {

        	Session.openActiveSession(this, true, statusCallback);
            
        }
    }

    /**
     * Clears the cached token only when the session is not already closed.
     */
    private void onClickLogout() {
    	session = Session.getActiveSession();
        if (!session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle the back button
		boolean handled = true;
		// Back goes to Home with the shared bundle and finishes this screen; changeMenu(1) runs
		// first. Every other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			changeMenu(1);
         	Intent myIntent = new Intent(getBaseContext(), Home.class);
         	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			myIntent.putExtra("singha_data", bundle);
			startActivity(myIntent);
			finish();
		}
		else {
		    handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

    @Override
    protected void onResume() {
        // A screen-view hit for the friends page is sent on every resume, not just on the first
        // start.
        super.onResume(); 
        
        Tracker t = ((MyApplication) getApplication()).getTracker(
                MyApplication.TrackerName.GLOBAL_TRACKER);
        t.setScreenName(google_anlytic.Page_Friends);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        
    }

	@Override
	public void ServiceconnectionFail(String tag) {
		
	}
}
