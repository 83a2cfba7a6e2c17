/*
 * Gets a picture from the camera or the gallery, has the system crop it to a square, and lets the
 * user rotate or flip it before passing it on to ImageFilter. initializeControls starts the
 * capture or the pick according to the bundle's type_image. onActivityResult chains that result
 * into the crop, then loads the cropped file into thePic and the view. The camera output, the crop
 * output and each save of the framed view all go through the single file Data.fileTempImage.
 * Saving reloads that file and resets rotation and flip state, so every edit starts from the last
 * saved frame.
 */
package com.obrinia.singhasamran;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCrop extends Activity {

	private ImageView show_image, rotate_left, rotate_right, rotate_vertical,
			rotate_horizontal;
	private Button btnBack, btnNext;
	/**
	 * Angle in degrees currently shown, built up in steps of ±90; for example, two left taps give
	 * -180. loadTempImage sets it back to 0.
	 */
	private float saveDegree;
	private Bundle bundle;

/**
 * Each flag toggles its button between the flipped and the plain image. A save makes the framed
 * view the new plain image, so it clears both flags.
 */
boolean boolean_flip_v, boolean_flip_h;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_crop);
		// The bundle is passed on unchanged to ImageFilter.
		bundle = getIntent().getBundleExtra("singha_data");
		// The camera, the crop and the saves below write into this folder.
		Data.fileTempImage.getParentFile().mkdirs();
			
		initializeControls();
		
	}

	private void initializeControls() {
		show_image = (ImageView) findViewById(R.id.imageViewDraw);
		
		btnBack = (Button) findViewById(R.id.Imagecheckin_back_button);
		btnNext = (Button) findViewById(R.id.Imagecheckin_next_button);
		
		rotate_left = (ImageView) findViewById(R.id.rotate_imageView1);
		rotate_right = (ImageView) findViewById(R.id.rotate_imageView2);
		rotate_vertical = (ImageView) findViewById(R.id.rotate_imageView3);
		rotate_horizontal = (ImageView) findViewById(R.id.rotate_imageView4);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button is the way out, because onKeyDown consumes the back key.
				finish();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// The frame, with its rotation and flips, is written to the temp file before
					// ImageFilter starts, so the edited picture is in that file by then.
					Bitmap bitmap = takeScreenshot();
					saveBitmap(bitmap);
					Intent myIntent = new Intent(getBaseContext(),ImageFilter.class);
					myIntent.putExtra("singha_data", bundle);
					startActivity(myIntent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		rotate_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t = ((MyApplication) ImageCrop.this.getApplication()).getTracker(
				        MyApplication.TrackerName.GLOBAL_TRACKER);
				// Build and send an Event.
				    t.send(new HitBuilders.EventBuilder()
				        .setCategory("Touch")
				        .setAction(google_anlytic.Click_Photo_LRotate)
				        .setLabel(google_anlytic.Click_Photo_LRotate)
				        .build());
				
				// rotate takes an absolute angle, so adding or subtracting 90 from saveDegree
				// makes one step.
				rotate(saveDegree - 90.0f);
			}
		});

		rotate_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t = ((MyApplication) ImageCrop.this.getApplication()).getTracker(
				        MyApplication.TrackerName.GLOBAL_TRACKER);
				// Build and send an Event.
				    t.send(new HitBuilders.EventBuilder()
				        .setCategory("Touch")
				        .setAction(google_anlytic.Click_Photo_RRotate)
				        .setLabel(google_anlytic.Click_Photo_RRotate)
				        .build());
				rotate(saveDegree + 90.0f);
				}
		});

		rotate_vertical.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t = ((MyApplication) ImageCrop.this.getApplication()).getTracker(
				        MyApplication.TrackerName.GLOBAL_TRACKER);
				// Build and send an Event.
				    t.send(new HitBuilders.EventBuilder()
				        .setCategory("Touch")
				        .setAction(google_anlytic.Click_Photo_VFlip)
				        .setLabel(google_anlytic.Click_Photo_VFlip)
				        .build());
				// After flipping, the capture is saved and reloaded into thePic, so later flips
				// start from the saved image; a second flip turns it back.
				if (!boolean_flip_v) {
					show_image.setImageBitmap(flipImage(thePic, FLIP_VERTICAL));
					boolean_flip_v = true;
					// Saving right after the flip makes the flip part of the file. saveBitmap's
					// reload then sets thePic to the flipped frame and clears boolean_flip_v.
					Bitmap bitmap = takeScreenshot();
					saveBitmap(bitmap);
				}else if (boolean_flip_v) {
					show_image.setImageBitmap(flipImage(thePic, FLIP_DEFAULT));
					boolean_flip_v = false;
				}
			}
		});
		
		rotate_horizontal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t = ((MyApplication) ImageCrop.this.getApplication()).getTracker(
				        MyApplication.TrackerName.GLOBAL_TRACKER);
				// Build and send an Event.
				    t.send(new HitBuilders.EventBuilder()
				        .setCategory("Touch")
				        .setAction(google_anlytic.Click_Photo_HFlip)
				        .setLabel(google_anlytic.Click_Photo_HFlip)
				        .build());
				if (!boolean_flip_h) {
					show_image.setImageBitmap(flipImage(thePic, FLIP_HORIZONTAL));
					boolean_flip_h = true;
					// Same as the vertical flip: the save makes the mirror part of thePic and
					// clears boolean_flip_h.
					Bitmap bitmap = takeScreenshot();
					saveBitmap(bitmap);
				}else if (boolean_flip_h) {
					show_image.setImageBitmap(flipImage(thePic, FLIP_DEFAULT));
					boolean_flip_h = false;
				}
			}
		});
		
		
		
            // type_image must be set. Camera output goes to the temp file through EXTRA_OUTPUT,
            // and the gallery returns the Uri of the picked item. Any other value starts nothing,
            // and the view stays empty.
            String typeImage = bundle.getString("type_image");
            if (typeImage.equalsIgnoreCase("camera")) {
				try {
					Intent pictureActionIntent = null;
					pictureActionIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					pictureActionIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(Data.fileTempImage));
					startActivityForResult(pictureActionIntent,TAKE_PICTURE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (typeImage.equalsIgnoreCase("gallery")) {
				try {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(Data.fileTempImage));
					startActivityForResult(Intent.createChooser(intent, "Complete action using"),GALLERY_PICTURE);
				} catch (ActivityNotFoundException anfe) {

				} catch (Exception ex) {

				}
			}
	}

	/**
	 * Request codes that let onActivityResult tell apart the capture, the gallery pick and the
	 * finished crop.
	 */
	private final int TAKE_PICTURE = 0;
	private final int GALLERY_PICTURE = 1;
	private final int SHOW_PICTURE = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
				// The camera result is cropped only when the capture succeeded. The photo is read
				// back from the temp file, not from the returned intent.
				cropCapturedImage(Uri.fromFile(Data.fileTempImage));
			}
			if (requestCode == GALLERY_PICTURE) {
				try {
					// resultCode is not checked here. A cancelled pick gives null data, and the
					// exception ends up in the outer catch.
					Uri selectedImageUri = data.getData();

					cropCapturedImage(selectedImageUri);
				} catch (ActivityNotFoundException anfe) {
					// display an error message
					String errorMessage = "Sorry - your device doesn't support the crop action!";
					Toast toast = Toast.makeText(this, errorMessage,
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			if (requestCode == SHOW_PICTURE) {
				// A crop result that leaves the file empty or unreadable makes decodeFile return
				// null, and the view then shows nothing.
				if (Data.fileTempImage.exists()) {
					thePic = BitmapFactory
							.decodeFile(Data.fileTempImage.getAbsolutePath());
				}
					show_image.setImageBitmap(thePic);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cropCapturedImage(Uri picUri) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		// indicate image type and Uri
		cropIntent.setDataAndType(picUri, "image/*");

		// set crop properties
		cropIntent.putExtra("crop", "true");
		// indicate aspect of desired crop
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		// indicate output X and Y
		cropIntent.putExtra("outputX", Data.UseScreenWidth);
		cropIntent.putExtra("outputY", Data.UseScreenWidth);

		try {
			// createNewFile makes sure the output file exists before the crop writes to it. It
			// does nothing when the file is already there, and a failure is only logged.
			Data.fileTempImage.createNewFile();
		} catch (IOException ex) {
			Log.e("io", ex.getMessage());
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Uri uri = Uri.fromFile(Data.fileTempImage);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Use a request code to keep track of this action.
		startActivityForResult(cropIntent, SHOW_PICTURE);
	}

	private void rotate(float degree) {
		saveDegree = degree;
		// The pivot is the view's centre, half of its own width and height. Zero duration with
		// fillAfter holds the end angle, so the view jumps straight from 0 to degree each time
		// while the bitmap itself stays unrotated.
		RotateAnimation rotateAnim = new RotateAnimation(0.0f, degree,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnim.setDuration(0);
		rotateAnim.setFillAfter(true);
		show_image.startAnimation(rotateAnim);
	}

	/**
	 * Last picture loaded from the temp file, and the source for every flip. It stays null until a
	 * crop result or a save loads it.
	 */
	Bitmap thePic;

	private void loadTempImage() {

		if (Data.fileTempImage.exists()) {
			thePic = BitmapFactory
					.decodeFile(Data.fileTempImage.getAbsolutePath());
		}
			show_image.setImageBitmap(thePic);
			
			// The saved frame already holds the rotation and the flips.
			rotate(0);
			boolean_flip_v = boolean_flip_h = false;
	}
	/**
	 * Type codes for flipImage.
	 */
	public static final int FLIP_VERTICAL = 1;
	public static final int FLIP_HORIZONTAL = 2;
	public static final int FLIP_DEFAULT = 0;
	
	/**
	 * FLIP_DEFAULT returns an unflipped copy, and any other type, or no picture yet (a cancelled
	 * crop), returns null. A scale of -1 mirrors across that axis.
	 */
	private Bitmap flipImage(Bitmap src, int type) {
		Matrix matrix = new Matrix();
		if (src == null) {
			return null;
		} else if (type == FLIP_VERTICAL) {
			matrix.preScale(1.0f, -1.0f);
		} else if (type == FLIP_HORIZONTAL) {
			matrix.preScale(-1.0f, 1.0f);
		}else if (type == FLIP_DEFAULT) {
			matrix.preScale(1.0f, 1.0f);
		} else {
			return null;
		}
		// For example, a 300×200 source flipped horizontally gives a 300×200 mirror, since scales
		// of ±1 keep the size.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
				matrix, true);
	}
	
	private Bitmap takeScreenshot() {
		FrameLayout frameSave = (FrameLayout) findViewById(R.id.frameLayout_capture_bg);
		// The drawing cache is the frame as it is drawn, child transforms included. The bitmap
		// belongs to the view, and saveBitmap writes it out straight away.
		frameSave.setDrawingCacheEnabled(true);
		return frameSave.getDrawingCache();
	}
	
	private void saveBitmap(Bitmap bitmap) {
		FileOutputStream fos;
		
		try {
			fos = new FileOutputStream(Data.fileTempImage);
			// Overwrites the temp file as JPEG at quality 100. A null bitmap throws into the
			// generic catch, and nothing is reloaded.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			
			// Reloading only after the stream is closed makes sure the decode reads the complete
			// file.
			loadTempImage();
		} catch (FileNotFoundException e) {
			Log.d("debug", e.getMessage(), e);
		} catch (IOException e) {
			Log.d("debug", e.getMessage(), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		// Returning true for the back key without calling super consumes it, so hardware back does
		// nothing on this screen.
		return keyCode == KeyEvent.KEYCODE_BACK ? true: super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Get tracker.
        Tracker t = ((MyApplication) ImageCrop.this.getApplication()).getTracker(
            MyApplication.TrackerName.GLOBAL_TRACKER);
        // Set screenname.
        t.setScreenName(google_anlytic.Page_Camera_Process1);
        
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
