/*
 * Loads a previously saved temporary image into a GPU-rendered view and shows a row of thumbnail
 * buttons, one per entry in image_filter. Tapping a thumbnail turns its index into a filter,
 * applies it, redraws, and sends an analytics event. Next disables both buttons and asks the view
 * to save its filtered rendering to the Pictures album. The save result comes back through
 * onPictureSaved, which opens ImageSticker with the same "singha_data" bundle and enables the
 * buttons again. The image comes from Data.fileTempImage, which ImageSticker reads as well.
 */
package com.obrinia.singhasamran;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.obrinia.GPUImageFilterTools;
import com.obrinia.GPUImageFilterTools.FilterAdjuster;
import com.obrinia.GPUImageFilterTools.FilterType;
import com.obrinia.lib.LoadResource;
import com.obrinia.singhasamran.MyApplication.TrackerName;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView.OnPictureSavedListener;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The activity registers itself as the save listener in saveImage, so it receives the asynchronous
 * save result.
 */
public class ImageFilter extends Activity implements OnPictureSavedListener {
	
	private GPUImageView mGPUImageView;
	private FilterAdjuster mFilterAdjuster;
	private GPUImageFilter mFilter;
	private Button btnBack,btnNext;
	private ProgressDialog dialog;
	private Bundle bundle;
	/**
	 * Each name is the drawable used for one thumbnail, and its position is the index that
	 * selectFilter maps to a filter type. The 18 entries give indices 0 to 17, one per branch in
	 * selectFilter.
	 */
	private String [] image_filter= {"filter0","filter1","filter2","filter3","filter4","filter5","filter6","filter7","filter8"
	,"filter9","filter10","filter11","filter12","filter13","filter14","filter15","filter16","filter17"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_filter_gpuimage);
		
		mGPUImageView = (GPUImageView) findViewById(R.id.gpuimage);
		
		btnBack = (Button) findViewById(R.id.Imagecheckin_back_button);
		btnNext = (Button) findViewById(R.id.Imagecheckin_next_button);
		btnBack.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnNext.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				saveImage();				
			}
		});
		
		// The bundle is not read here; it is only passed on to ImageSticker once the picture is
		// saved.
		bundle = getIntent().getBundleExtra("singha_data");
		
				
		InitFile();
		
	}
	
	private void InitFile() {
		try {
			// If the temp file is missing, no image is set and drawButton is never called, so the
			// screen shows no thumbnails.
			if (Data.fileTempImage.exists()) {
				// decodeFile returns null for an unreadable file, and the exception that follows
				// is caught below before any buttons are drawn.
				Bitmap thePic = BitmapFactory.decodeFile(Data.fileTempImage.getAbsolutePath());	
				mGPUImageView.setImage(thePic);			
				// The view is sized in pixels to the bitmap, so a 1080x1080 image gives a
				// 1080x1080 view.
				ViewGroup.LayoutParams param = mGPUImageView.getLayoutParams();
				param.width = thePic.getWidth();
				param.height = thePic.getHeight();
				drawButton();
			}else{
				Log.d("debug", "No file image");				
			}//end if
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void drawButton(){
		// Thumbnails are appended to LinearLayout_filter in array order, so screen order matches
		// the indices.
		for(int i=0;i<image_filter.length;i++){
			FrameLayout layout_btn = new FrameLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			// A 20-pixel right margin spaces the thumbnails apart, with 5 pixels above and below
			// each one.
			params.setMargins(0, 5, 20, 5);
			layout_btn.setLayoutParams(params);												
			
			FrameLayout img_logo = new FrameLayout(this);
			img_logo.setBackgroundResource(LoadResource.getDrawableResourceByName(this, image_filter[i]));
			// Plain LayoutParams sizes are in pixels, so every thumbnail is 96x96 pixels whatever
			// the screen density.
			LinearLayout.LayoutParams paramsLogo = new LinearLayout.LayoutParams(
					96, 96,
					Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			img_logo.setLayoutParams(paramsLogo);
			
			// The loop index becomes the view id, and id_ holds a final copy of it for the click
			// listener.
			layout_btn.setId(i);
		   	final int id_ = layout_btn.getId();
		   	LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout_filter);		  

			layout_btn.addView(img_logo);					
			layout.addView(layout_btn);
			
			layout_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {									
					selectFilter(id_);
					// Action and label are both the constant followed by the 1-based position, so
					// index 0 ends in "1" and index 17 ends in "18".
					Tracker t = ((MyApplication)ImageFilter.this.getApplication()).getTracker(TrackerName.GLOBAL_TRACKER);
					t.send(new HitBuilders.EventBuilder()
        							.setCategory("Touch")
        							.setAction(google_anlytic.Click_Photo_Filter+(id_+1))
        							.setLabel(google_anlytic.Click_Photo_Filter+(id_+1))
        							.build());
				}
			});
			
		}
	}

	/**
	 * Maps a thumbnail index to a filter type and hands the result to listener. Any exception
	 * while creating the filter is printed, and the shown filter stays as it was.
	 */
	private void selectFilter(int ID) {
		try {
			GPUImageFilter filter = null;
			// Index 0 creates no filter, so null is passed on to listener.
			if(ID == 0){

			}else if(ID == 1){
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_RISE);
			}else if(ID == 2){
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_HUDSON);
			}else if(ID == 3){				
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_VALENCIA);
			}else if(ID == 4){				
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_XPROII);
			}else if(ID == 5){
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_SIERRA);
			}else if(ID == 6){
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_LOMO);
			}else if(ID == 7){
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_EARLYBIRD);
			}else if(ID == 8){
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_SUTRO);
			}else if(ID == 9){
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_TOASTER);
			}else if(ID == 10){
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_BRANNAN);
			}else if(ID == 11){
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_INKWELL);
			}else if(ID == 12){ 
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_WALDEN);
			}else if(ID == 13){
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_HEFE);
			}else if(ID == 14){
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_NASHVILLE);
			}else if(ID == 15){
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_1977);
			}else if(ID == 16){
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_LORDKELVIN);
			}else if(ID == 17){
				filter = GPUImageFilterTools.createFilterForType(this, FilterType.I_1977);
			}
			listener.onGpuImageFilterChosenListener(filter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void startActivity(Class<?> clazz) {
		startActivity(new Intent(this, clazz));
	}

	/**
	 * Applies the chosen filter through switchFilterTo, then asks the view to render again with
	 * whatever filter is now set.
	 */
	GPUImageFilterTools.OnGpuImageFilterChosenListener listener = new GPUImageFilterTools.OnGpuImageFilterChosenListener() {
		@Override
		public void onGpuImageFilterChosenListener(final GPUImageFilter filter) {			
			switchFilterTo(filter);
			mGPUImageView.requestRender();
		}
	};

	private void handleImage(final Uri selectedImage) {
		try {
			mGPUImageView.setImage(selectedImage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The filter is replaced only when none is set yet, or when the new one is non-null and of a
	 * different class. For example, with a Hudson filter active, tapping Hudson again changes
	 * nothing, and a null filter leaves the current one in place.
	 */
	private void switchFilterTo(final GPUImageFilter filter) {
		if (mFilter == null
				|| (filter != null && !mFilter.getClass().equals(
						filter.getClass()))) {
			mFilter = filter;
			mGPUImageView.setFilter(mFilter);
			// A new adjuster is built on each real switch, so it always wraps the filter currently
			// set on the view.
			mFilterAdjuster = new FilterAdjuster(mFilter);
		}
	}

	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	private void saveImage() {
		try {
			// Both buttons stay disabled while the save runs, so it cannot start twice.
			// onPictureSaved enables them again as it moves on to the next screen.
			btnBack.setEnabled(false);
			btnNext.setEnabled(false);
			String fileName = "imgTmp.jpg";			
			// Every save uses the same file name in the "Singha" album. The call returns at once,
			// and the result arrives later in onPictureSaved.
			mGPUImageView.saveToPictures("Singha", fileName, ImageFilter.this);						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates and shows a dialog that the user cannot cancel. The caller gets it back and must
	 * dismiss it.
	 */
	public static ProgressDialog drawProgressDialogs(Context context){
		ProgressDialog dialog;
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.app_name_thai);
        dialog.setIcon(R.drawable.ic_launcher);
        dialog.setMessage("Save...");
        dialog.show();
        return dialog;
	}
	
	// The back key is swallowed on this screen
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All other keys fall through to the default handling, so btnBack is the only way to leave
        // this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }	

	/**
	 * The saved uri is not used here. The new screen gets only the bundle received in onCreate.
	 */
	@Override
	public void onPictureSaved(Uri uri) {		
		try {
			Intent myIntent = new Intent(getBaseContext(), ImageSticker.class);    			
			myIntent.putExtra("singha_data", bundle);
			startActivity(myIntent);
			// Coming back from ImageSticker, this screen can be left or saved again.
			btnBack.setEnabled(true);
			btnNext.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A screen view is sent on every resume, including each return from ImageSticker.
		Tracker t = ((MyApplication)getApplication()).getTracker(TrackerName.GLOBAL_TRACKER);
		t.setScreenName(google_anlytic.Page_Camera_Process2);
		t.send(new HitBuilders.ScreenViewBuilder().build());	
	}
	
}
