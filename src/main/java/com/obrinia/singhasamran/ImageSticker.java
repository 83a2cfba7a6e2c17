/*
 * Shows the temporary image as the background of a frame and lays a SandboxView over it, where
 * tapped sticker thumbnails are added. Next captures the frame, background and stickers together,
 * as one bitmap. It writes the bitmap as a timestamped JPEG under Pictures/Singha and stores its
 * name and path in preferences. It then registers the file with the media store and deletes the
 * temporary image. Finally it opens CheckinCurrent_Image with the same bundle and finishes this
 * screen.
 */
package com.obrinia.singhasamran;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.obrinia.lib.LoadResource;
import com.obrinia.lib.ManageData;
import com.obrinia.sticker.SandboxView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

public class ImageSticker extends Activity {
		
	private FrameLayout frameSticker;
	private SandboxView view;
	private Button btnBack,btnNext;
	
	Bundle bundle;
	/**
	 * Each name is the drawable added as a sticker; its thumbnail is the drawable named "thumb_"
	 * plus that name.
	 */
	private String [] image_sticker = {"sticker_02","sticker_03","sticker_w1","sticker_w1_font","sticker_w2","sticker_w2_font","sticker_w3","sticker_w3_font","sticker_w4","sticker_w4_font"};
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.image_sticker);
		
		// The bundle is forwarded unchanged to CheckinCurrent_Image in getScreen.
		bundle = getIntent().getBundleExtra("singha_data");
		
		btnBack = (Button) findViewById(R.id.Imagecheckin_back_button);
		btnNext = (Button) findViewById(R.id.Imagecheckin_next_button);
		
		view=new SandboxView(this);
	    view.setDeleteButton((Button)findViewById(R.id.deleteButton));
	    frameSticker = (FrameLayout) findViewById(R.id.iv_photo2);
	    // Adding at index 1 needs the frame from the layout to already have at least one child;
	    // otherwise addView throws.
	    frameSticker.addView(view, 1);
	    
	    try {
	    	// Without the temp file the frame keeps its layout size and background, but stickers
	    	// can still be added.
	    	if (Data.fileTempImage.exists()) {				
					Bitmap thePic = BitmapFactory.decodeFile(Data.fileTempImage.getAbsolutePath());
					Drawable d = new BitmapDrawable(getResources(), thePic);
					
					frameSticker.setBackgroundDrawable(d);
					// The frame is sized to the bitmap's pixel dimensions, so the capture in
					// getScreen has the same size as the image.
					ViewGroup.LayoutParams param = frameSticker.getLayoutParams();
					param.width = thePic.getWidth();
					param.height = thePic.getHeight();	
					frameSticker.setLayoutParams(param);
				}//end if
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
        // Thumbnails are built whether or not the image loaded.
        drawButton();
        
        btnBack.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    btnNext.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				try {
					getScreen();
				} catch (Exception e) {
					e.printStackTrace();
				}					
			}
		});
		
	}	
	
	private void addSticker(String strName) {
		try {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch. A sticker
			// too large to decode is then skipped without closing the screen.
			Bitmap bitmapSticker = BitmapFactory.decodeResource(this.getResources(),LoadResource.getDrawableResourceByName(ImageSticker.this, strName));
			
			view.addPNG(bitmapSticker);
		} catch (OutOfMemoryError om) {
			om.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	private void drawButton(){
		// Same layout as the filter row: each thumbnail's view id is its array index.
		for(int i=0;i<image_sticker.length;i++){			
			FrameLayout layout_btn = new FrameLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			params.setMargins(0, 5, 20, 5);
			layout_btn.setLayoutParams(params);												
			
			FrameLayout img_logo = new FrameLayout(this);
			img_logo.setBackgroundResource(LoadResource.getDrawableResourceByName(this, "thumb_"+image_sticker[i]));
			LinearLayout.LayoutParams paramsLogo = new LinearLayout.LayoutParams(
					96, 96,
					Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			img_logo.setLayoutParams(paramsLogo);
			
			layout_btn.setId(i);
		   	final int id_ = layout_btn.getId();
		   	LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout_sticker);		  

			layout_btn.addView(img_logo);					
			layout.addView(layout_btn);
			
			layout_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {									
					// Every tap adds a new copy, so tapping one thumbnail three times adds three
					// stickers.
					addSticker(image_sticker[id_]);
					
				}
			});	
		}
	}
	
	private void getScreen(){
		// The frame's drawing cache includes its background image and the sticker layer, so the
		// saved picture is the combined view.
		frameSticker.setDrawingCacheEnabled(true);
		Bitmap bitmap = frameSticker.getDrawingCache();
		        
        // The name is "Singha_" plus the year and ten padded digits, for example the year then
        // "0307090504", then ".jpg".
        String name = "Singha_"+getCurrentTimeSnap()+".jpg";
        
        saveImageDetails(bitmap, name);
        
		Intent myIntent = new Intent(getBaseContext(), CheckinCurrent_Image.class);
		// CLEAR_TOP removes any activities above an existing CheckinCurrent_Image in the task, and
		// finish() then removes this screen as well.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myIntent.putExtra("singha_data", bundle);
		startActivity(myIntent);
		    	
        finish();
    }
		
	/**
	 * The name and path are stored in preferences before the file is written, under keys
	 * "imgpost_name" and "imgpost_path".
	 */
	private void saveImageDetails(Bitmap imageToSave, String fileName){
		OutputStream fOut = null;
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES); 
		        
		ManageData.savePre(getApplicationContext(), "imgpost_name", fileName);			
		ManageData.savePre(getApplicationContext(), "imgpost_path", path+"/Singha/"+fileName);
		
		File file = new File(path+"/Singha/", fileName);
		// A file with the same name exists only if two saves fall within the same second; it is
		// replaced.
		if (file.exists ()) file.delete (); 
		try {
		    fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		}catch(Exception e){
		    e.printStackTrace();
		}
		// Quality 100 is the highest JPEG quality setting.
		imageToSave.compress(CompressFormat.JPEG, 100, fOut);
		try {
		    fOut.flush();
		    fOut.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}catch(Exception e){
		    e.printStackTrace();
		}
		ContentValues values = new ContentValues();

        values.put(Images.Media.TITLE, getString(R.string.app_name_thai));
        values.put(Images.Media.DESCRIPTION, getString(R.string.app_name_thai));
        values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());

        // Get the information about the bucket from the Images db
        values.put(Images.Media.BUCKET_ID, file.toString()
                .toLowerCase(Locale.US).hashCode());
        // Both bucket columns come from the file itself: the id is the hash of the lowercased full
        // path, and the display name is the lowercased file name.
        values.put(Images.Media.BUCKET_DISPLAY_NAME, file.getName()
                .toLowerCase(Locale.US));
        // Add the filename to the metadata
        values.put(Images.Media.DATA, file.getAbsolutePath());

        // Get a handle to the Applications resolver
        ContentResolver cr = getContentResolver();
        // The DATA column points the media store at the file written above. Android 11 and later
        // refuse a _data value from the app; the picture is saved and posted all the same.
        try {
            cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        //Delete temp image file of image menu
        try {
			// Deleted after the capture is written, so later opens of ImageFilter or this screen
			// find no temp image and show none.
			File fileDelete = new File(""+Data.fileTempImage);
			if (fileDelete.exists()) {			
				fileDelete.delete();			
			}//end if
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    }

	public Bitmap loadBitmapFromView(View v) {
		 Log.d("debug", "loadBitmapFromView");
		// Before layout, width or height is 0, and createBitmap throws IllegalArgumentException.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		v.invalidate();
		return b;
	}
	
	/**
	 * Fields after the year are zero-padded to two digits, so month 3, day 7 at 9:05:04 gives the
	 * year followed by "0307090504", and two different seconds never give the same name.
	 */
	private static String getCurrentTimeSnap(){
    	Calendar calendar = Calendar.getInstance();
		int mYear = calendar.get(Calendar.YEAR); 
		// Calendar.MONTH counts from 0, so 1 is added to get March as 3.
		int mMonth = calendar.get(Calendar.MONTH)+1;
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);
		// The year is not padded; it is concatenated as a plain integer before the padded month
		// and day.
		String t2 = mYear+String.format(Locale.US, "%02d%02d", mMonth, mDay);
		
		int hour_of_day   = calendar.get(Calendar.HOUR_OF_DAY);
		int minute        = calendar.get(Calendar.MINUTE);
		int seconds       = calendar.get(Calendar.SECOND);
		String t = String.format(Locale.US, "%02d%02d%02d", hour_of_day, minute, seconds);
		String timestamp = t2+t;
		return timestamp;
    }
	
}
