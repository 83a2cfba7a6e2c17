/*
 * Shows one place's privilege page from the bundle field: name, address lines, check-in count,
 * privilege text, description, photo, a badge list and a photo gallery, spread over three tabs
 * that buttons switch between. onCreate wires the views and handlers, then Data_Details fills the
 * text and image views, parses the '#'-separated badge values into two parallel arrays and
 * requests the gallery for the place id, after which showBadge binds the badge list from those
 * arrays. The gallery reply comes back through ServiceconnectionFinish into getJSONGallery, which
 * fills array_sort_gallery and NumGrid and only then gives the grid its ImageAdapter. Tapping a
 * grid cell opens a full-size popup over the page, and the check-in button records an analytics
 * event, makes sure a Pictures folder exists and opens the check-in screen with the same bundle.
 */
package com.obrinia.singhasamran;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinia.lib.ImageLoader;
import com.obrinia.lib.ServiceOperation;
import com.obrinia.lib.ServiceOperationListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivilegeDetails extends RootActivity implements ServiceOperationListener 
{
	/**
	 * Three content frames, of which each tab button leaves just one visible, plus the tab strip
	 * whose background image marks the selected tab.
	 */
	private FrameLayout layout_tab_menu,layout_tab_privilage,layout_tab_badge,layout_tab_gallary;
	private Button pri_button_privillage,pri_button_badge,pri_button_gallary,pri_button_linkfacebook,pri_button_checkin;
	private TextView privilege_name,privilege_address1,privilege_address2,privilege_address3,privilege_where_here,privilege_text,privilege_description;
	private ImageView privilege_Image;
	private ListView lv;
	private GridView gView;	
	/**
	 * Cell count reported by ImageAdapter; set to array_sort_gallery's size after each parsed
	 * gallery reply.
	 */
	private int NumGrid;
	/**
	 * Each entry holds one gallery_src, and a grid position indexes this list both when a
	 * thumbnail is drawn and when the popup opens.
	 */
	private ArrayList<Bundle> array_sort_gallery = new ArrayList<Bundle>();
	/**
	 * Scratch bundle reassigned by the parser, the grid's getView and the cell click handler; each
	 * reads it only right after setting it.
	 */
	private Bundle bundle_gallery;
	/**
	 * Container for the full-size popup; each cell tap shows it and adds a freshly inflated child,
	 * and tapping it empties and hides it.
	 */
	private FrameLayout layoutGalleryPopup;	
	
	/**
	 * Parallel arrays filled by Data_Details: entry i of each describes badge i. The list's row
	 * count comes from badge_text, so badge_photo must be at least as long.
	 */
	private String[] badge_photo,badge_text;
	

		 @Override
		 public void onCreate(Bundle savedInstanceState) 
		 {
		    setContentView(R.layout.privillege_detail_new);
	        super.onCreate(savedInstanceState);
	        setMenu(Data.typemenu);
	        lv = (ListView) findViewById(R.id.Privillage_badge_listView);
	        
	        //defind tab
	        layout_tab_menu = (FrameLayout)findViewById(R.id.privillegedetail_menu_tab);
	        layout_tab_privilage = (FrameLayout)findViewById(R.id.FrameLayout_privillage_tab_privillage);
	        layout_tab_badge = (FrameLayout)findViewById(R.id.FrameLayout_privillage_tab_badge);
	        layout_tab_gallary = (FrameLayout)findViewById(R.id.FrameLayout_privillage_tab_gallary);
	        
	        //defind button menu	        
	        pri_button_privillage=(Button) findViewById(R.id.privillegedetail_button_privillege);        
	        pri_button_badge=(Button) findViewById(R.id.privillegedetail_button_badge);
	        pri_button_gallary=(Button) findViewById(R.id.privillegedetail_button_gallary);
	        pri_button_linkfacebook = (Button) findViewById(R.id.pri_button_link);
	        pri_button_checkin = (Button) findViewById(R.id.pri_detail_checkin_button);
	        
	        
	        
	        //defind place detail views
	        privilege_name = (TextView) findViewById(R.id.pri_detail_textView_nameplace);	        
	        privilege_address1 = (TextView) findViewById(R.id.pri_detail_textView_address1);
	        privilege_address2 = (TextView) findViewById(R.id.pri_detail_textView_address2);
	        privilege_address3 = (TextView) findViewById(R.id.pri_detail_textView_address3);
	        privilege_where_here = (TextView) findViewById(R.id.pri_detail_textView_num_here);
	        privilege_text = (TextView) findViewById(R.id.pri_privilege_text); 
	        privilege_description = (TextView) findViewById(R.id.pri_detail_textView_description);
	        privilege_Image = (ImageView) findViewById(R.id.pri_detail_imageView_place);
		   
	        layoutGalleryPopup = (FrameLayout) findViewById(R.id.privelege_layout_for_include);
	        
	        
	        
	        // Each tab button sets the strip background for its tab, shows its own frame and hides
	        // the other two; the null checks let a layout without a given button skip its handler.
	        if(pri_button_privillage != null)
	        {
	        	pri_button_privillage.setOnClickListener(new View.OnClickListener() 
		       	{
	   	           	@Override
		            public void onClick(View v) 
	   	           	{		   	           		
	   	           		layout_tab_menu.setBackgroundResource(R.drawable.checkin_tab_privilege);
	   	           		layout_tab_privilage.setVisibility(View.VISIBLE);
	   	           		layout_tab_badge.setVisibility(View.GONE);
	   	           		layout_tab_gallary.setVisibility(View.GONE);
		           	}
	            });
	        }
	        
	        if(pri_button_badge != null)
	        {
	        	pri_button_badge.setOnClickListener(new View.OnClickListener() 
	        	{
			           	@Override
			            public void onClick(View v) 
			           	{		   	           		
			           		layout_tab_menu.setBackgroundResource(R.drawable.checkin_tab_place);
			           		layout_tab_privilage.setVisibility(View.GONE);
			           		
			           		layout_tab_badge.setVisibility(View.VISIBLE);
			           		
			           		layout_tab_gallary.setVisibility(View.GONE);
			           		
				        }
	        	});
	        }
	        
	        if(pri_button_gallary != null)
	        {
	        	pri_button_gallary.setOnClickListener(new View.OnClickListener() 
	           	{
			           	@Override
			           	public void onClick(View v) 
			           	{		   	           		
			           		layout_tab_menu.setBackgroundResource(R.drawable.checkin_tab_gallery);
			           		layout_tab_privilage.setVisibility(View.GONE);
			           		layout_tab_badge.setVisibility(View.GONE);
			           		layout_tab_gallary.setVisibility(View.VISIBLE);
				        }
	           	});
	        }
	        
	        if(pri_button_linkfacebook != null)
	        {
	        	pri_button_linkfacebook.setOnClickListener(new View.OnClickListener() 
	           	{
			           	@Override
			           	public void onClick(View v) 
			           	{		   	           		
			           		// place_address3 holds comma-separated values and only the first is
			           		// opened, the same value Data_Details shows in the third address line;
			           		// e.g. "a,b" opens a.
			           		String[] link_array = bundle.getString("place_address3").split(",");
			           		
			           		// startActivity throws when no installed app can view the value, so
			           		// the call is wrapped and the error is only printed.
			           		try 
			           		{
			           			Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(link_array[0]));
								startActivity(browserIntent);
							} 
			           		catch (Exception e) 
			           		{
								e.printStackTrace();
							}			           		
				        }
	           	});
	        }
	        
	        if(pri_button_checkin != null)
	        {
	        	pri_button_checkin.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) 
					{						
						/* Tracker check in detail */
					       Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);						   
						   // Each tap sends one Touch event that uses the check-in constant as
						   // both action and label, then hands off to initCheckinFolder.
						   t.send(new HitBuilders.EventBuilder()
						      .setCategory("Touch")
						      .setAction(google_anlytic.Click_Shop_Detail_Checkin)
						      .setLabel(google_anlytic.Click_Shop_Detail_Checkin).build());
	        
		           		initCheckinFolder();
					}
				});
	        }
	        
	       //Grid button
	        
	        gView = (GridView) findViewById(R.id.gridView_gallery);
	        // A cell tap opens the popup for the same position and loads that entry's gallery_src
	        // at full size, not the thumbnail the grid shows.
	        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	        {
	        	@Override
	        	public void onItemClick(AdapterView<?> parent, View v,int position, long id) 
	        	{	        		
	        		try 
	        		{
	        			layoutGalleryPopup.setVisibility(View.VISIBLE);
					} 
	        		catch (Exception e) 
					{
						e.printStackTrace();
					}
	        		bundle_gallery = array_sort_gallery.get(position);	
	        		final String photo = bundle_gallery.getString("gallery_src");
	        		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	      	        // A new popup view is added on every tap; the close handler's removeAllViews
	      	        // keeps the container to one child between opens, so the findViewById below
	      	        // finds the image view of the current popup.
	      	        View childLayout = layoutInflater.inflate(R.layout.view_gallery_popup_imgae, (ViewGroup) findViewById(R.layout.view_gallery_popup_imgae));
	      	        layoutGalleryPopup.addView(childLayout);                
	                // Kept by the close handler so that the cache it filled for the full-size
	                // image can be cleared.
	                final ImageLoader imgLoader = new ImageLoader(getApplicationContext());
	        		final ImageView imgPopup = (ImageView) findViewById(R.id.gallery_image_popup_imageView);	        		
	        		imgLoader.DisplayImage(photo, 0, imgPopup);
	        		// The listener is replaced on every open, so it always refers to the latest
	        		// loader and popup image view.
	        		layoutGalleryPopup.setOnClickListener(new View.OnClickListener() 
			        {
			        	@Override
			        	public void onClick(View v) 
			        	{			        		
			        		try 
			        		{
			        			layoutGalleryPopup.removeAllViews();
			        			imgLoader.clearCache();
			           	  		imgPopup.clearAnimation();			           	  		
			        			layoutGalleryPopup.setVisibility(View.GONE);
							}
			        		catch (Exception e) 
			        		{
								e.printStackTrace();
							}	        	
			        	}
			        });
	        	}
	        });    
	        // Data_Details must run before showBadge, which builds its adapter from the badge
	        // arrays filled there.
	        Data_Details();
	        showBadge();
	    }

		/**
		 * Ensures a Singha folder under the public Pictures directory, then opens
		 * CheckinCurrent_Image with the place bundle under the singha_data key. newFolder swallows
		 * folder errors, so the screen opens either way.
		 */
		private void initCheckinFolder()
		{
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		    newFolder(path + "/", "Singha");
		    
			Intent myIntent = new Intent(getBaseContext(), CheckinCurrent_Image.class);
			myIntent.putExtra("singha_data", bundle);
	        startActivity(myIntent); 
		}
			

		/**
		 * Creates folder_path + folder_name only when it does not exist yet. folder_path must end
		 * with a separator, which initCheckinFolder supplies, and any failure is ignored.
		 */
		private void newFolder(String folder_path, String folder_name)
		{
			try
		     {
		         File directWEGO = new File(folder_path + folder_name);

		         if(!directWEGO.exists()) 
		         {      
		        	 if(directWEGO.mkdir()) 
		        	 {
		        		File imagesFolder = new File(folder_path, folder_name);		 
		 		        imagesFolder.mkdirs();
		        	 }		         
		         }
		     }
		     catch(Exception ee){}
		}
		/**
		 * Starts an activity class through an explicit intent that carries no extras.
		 */
		private void startActivity(Class<?> activityClass) 
		{
			  Intent intent = new Intent(this, activityClass);
			  startActivity(intent);
		}
	    
	    /**
	     * Bundle.getString gives null for a missing key, so a missing place_address3, badge_photo
	     * or badge_text throws here. The catch prints the error, and every later step, including
	     * the gallery request, is skipped.
	     */
	    private void Data_Details()
	    {
	    	try 
	    	{
				privilege_name.setText(bundle.getString("place_name"));
				privilege_address1.setText(bundle.getString("place_address1"));
				privilege_address2.setText(bundle.getString("place_address2"));	
				String[] link_array = bundle.getString("place_address3").split(",");
				privilege_address3.setText(link_array[0]);
				privilege_where_here.setText(bundle.getString("place_checkin"));
				privilege_text.setText(bundle.getString("privilege_text"));
				privilege_description.setText(bundle.getString("place_description"));
				ImageLoader imgLoader = new ImageLoader(getApplicationContext());
				imgLoader.DisplayImage(bundle.getString("place_photo"), 0,  privilege_Image);
				
				// Badge values are '#'-separated with a leading '#', dropped by substring(1):
				// "#a.png#b.png" gives ["a.png", "b.png"]; a place without badges has "" and none.
				badge_photo=bundle.getString("badge_photo").isEmpty() ? new String[0] : bundle.getString("badge_photo").substring(1).split("#");
				badge_text=bundle.getString("badge_text").isEmpty() ? new String[0] : bundle.getString("badge_text").substring(1).split("#");
				
				String place_id=bundle.getString("place_id");
				
				// The request is asynchronous; the grid is filled later, from
				// ServiceconnectionFinish.
				GetGallery(place_id);
			} 
	    	catch (Exception e) 
	    	{
				e.printStackTrace();
			}	    
	    	
	    	
		}
	    
	    /**
	     * One row per badge_text entry; OrderAdapter reads badge_photo at the same position.
	     */
	    private void showBadge()
	    {
	    	
	    	lv.setAdapter(new OrderAdapter(this,R.layout.prillage_badge_list,badge_text));
	    	
	    }
	    
	    /**
	     * Appends the place id to the gallery URL base and starts the request with this activity
	     * as listener; the "start" tag is not checked when the reply arrives.
	     */
	    private void GetGallery(String ID)
	    {
	    	String serviceURL = Data.URL_PRIVILEGE_GALLERY+ID;
			ServiceOperation operate = new ServiceOperation(serviceURL);
			operate.listener = this;		
			operate.beforeExcute("start");
	    }
	    
	   
	    
	    /**
	     * Expects data.gallery to be an array of objects, each with gallery_src. Entries are
	     * appended and never cleared, so a second reply adds to the first. A parse error is
	     * logged, and entries added before it stay in the list, but NumGrid and the adapter are
	     * not updated.
	     */
	    private void getJSONGallery(String json)
	    {
	    	try 
	    	{
	    		JSONObject jStatus = new JSONObject(json);
	    		JSONObject jdata = jStatus.getJSONObject("data");
	    		JSONArray jsonarraygallery = jdata.getJSONArray("gallery");
	    		

	    		for(int i=0;i<jsonarraygallery.length();i++)
	    		{
	    			bundle_gallery = new Bundle();
	    			
	    			// Each element is read as a string and then parsed again as an object.
	    			JSONObject gallerydata = new JSONObject(jsonarraygallery.getString(i));
	    			
	    			String gallery_src =gallerydata.getString("gallery_src");	    			
	    			bundle_gallery.putString("gallery_src", gallery_src);
	    			
	    			array_sort_gallery.add(bundle_gallery);
	    		}
	    		// e.g. a reply with 3 gallery objects gives NumGrid 3 and a three-cell grid.
	    		NumGrid = array_sort_gallery.size();
	    		callImageAdaptor();
	    		
	        }catch (JSONException e) {
	            Log.d("debug", "Error parsing data " + e.toString());
	        }
	    }
	    
	    /**
	     * Grid adapter over array_sort_gallery whose count comes from NumGrid; getItem and
	     * getItemId both return the position itself.
	     */
	    public class ImageAdapter extends BaseAdapter 
	    {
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
			public View getView(int position, View convertView, ViewGroup parent) 
	        {
	            View gridView = convertView;
	            ImageLoader imgLoader = new ImageLoader(getApplicationContext());
	            try 
	            {
	            	bundle_gallery = array_sort_gallery.get(position);	            		
	            	String photo = bundle_gallery.getString("gallery_src");
	            
		            if (convertView == null) 
		            {
		            	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		                gridView = inflater.inflate(R.layout.privillege_grid, null);    	
		            }
		            else
		            {
		            	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		                gridView = inflater.inflate(R.layout.privillege_grid, null);
		            
		            }
		            
		            final ImageView img_friends = (ImageView) gridView.findViewById(R.id.gallery_grid_imageView_friends);
		            // Points the image at its thumbnail by inserting thumb/ after the gallery
		            // upload prefix, e.g. .../upload/gallery/a.jpg becomes
		            // .../upload/gallery/thumb/a.jpg. A source outside that prefix is loaded
		            // unchanged.
		            photo=photo.replace("https://www.sample-app.example/public/upload/gallery/", "https://www.sample-app.example/public/upload/gallery/"+"thumb/");
		            imgLoader.DisplayImage(photo, 0,  img_friends);
	            }
	            catch (Exception e) 
	            {
					// On failure the view is returned as it stands, which is still convertView
					// when the error comes before inflation.
					e.printStackTrace();
				}	            
	            return gridView;
	        }
	    }
	    
	    /**
	     * A new adapter instance makes the grid read the updated NumGrid and list.
	     */
	    private void callImageAdaptor()
	    {
	    			gView.refreshDrawableState();
	    			gView.setAdapter(new ImageAdapter(this));	    			
	    }
	    
	    /**
	     * Badge row adapter. items is the same array passed to ArrayAdapter, and each row reads
	     * badge_photo and badge_text directly by position.
	     */
	    private class OrderAdapter extends ArrayAdapter<String> 
	    {
	   	 
	    	private String[] items;
	    	/**
	    	 * One loader per adapter, shared by all of its rows.
	    	 */
	    	ImageLoader imgLoader = new ImageLoader(getApplicationContext());	    	 
	    	public OrderAdapter(Context context, int textViewResourceId, String[] names) 
	    	{
	    		super(context, textViewResourceId, names);
	    		this.items = names;
	    	}	   	 
	    	@Override
			public View getView(final int position, View convertView, ViewGroup parent) 
	    	{
	    		// A row is inflated only when the list supplies no view to reuse.
	    		View v = convertView;	    		
	    		if(v==null)
	    		{
	    			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    			v = vi.inflate(R.layout.prillage_badge_list, null);
	    		}    		
	    		ImageView place_logo = (ImageView) v.findViewById(R.id.pri_imageView_logobadge);
	    		TextView pri_badge_detail1 = (TextView) v.findViewById(R.id.pri_badge_list_textView1);
	    		
	    		imgLoader.DisplayImage(badge_photo[position], 0,  place_logo);
	    		pri_badge_detail1.setText(badge_text[position]);	    		
	    	 
	    	    v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
	    		
	    	 return v;
	    	}
	    }
		
		/**
		 * Records a screen view each time the page comes to the front, not only when it is first
		 * created.
		 */
		@Override
		protected void onResume() 
		{
			super.onResume();
			   //Google analytic
	           Tracker t = ((MyApplication) getApplication()).getTracker(
	                   MyApplication.TrackerName.GLOBAL_TRACKER);
	   		
	   		 t.setScreenName(google_anlytic.Page_Shop_Detail);
	   		 t.send(new HitBuilders.ScreenViewBuilder().build());
		}

		/**
		 * Every successful reply is taken as the gallery reply, since the gallery call is the only
		 * request this screen starts.
		 */
		@Override
		public void ServiceconnectionFinish(String reply, String tag) 
		{
			getJSONGallery(reply);		
		}

		/**
		 * A failed gallery request changes nothing, and the grid keeps what it showed before,
		 * which is empty on first load.
		 */
		@Override
		public void ServiceconnectionFail(String tag) 
		{
		}
}
