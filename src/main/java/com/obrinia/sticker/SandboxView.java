/*
 * Draws a stack of bitmap stickers and lets a one-finger drag move a sticker and a two-finger
 * gesture scale and rotate it. onDraw builds each sticker's matrix and caches its unrotated center
 * in centerx/centery, and onTouch hit-tests against those cached values, so touches use the
 * geometry from the last draw. The item at index 0 is drawn last, so it appears on top, and a
 * touched item is moved to index 0. A delete button must be set through setDeleteButton before the
 * first draw, because onDraw and onTouch both position it next to a sticker.
 */
package com.obrinia.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.Vector;

public class SandboxView extends View implements View.OnTouchListener, View.OnClickListener{
	
	private Matrix transform = new Matrix();
	
	/**
	 * Per-sticker state: the angle is in radians, and position holds the sticker's center in view
	 * coordinates.
	 */
	private class Position{
		public Bitmap bitmap;
		public float x = 0, y = 0;
		public float centerx = 0, centery = 0;
		public float width = 0, height = 0;
		public float angle = 0;
		public float scale = 1.0f;
		public boolean isInitialized = false;
		public Vector2D position = new Vector2D();
	}
	
	/**
	 * Index of the item the delete button removes; a touch sets it to 0 because the touched item
	 * has just been moved there.
	 */
	int actvieObjIndex = -1;
	
	private TouchManager touchManager = new TouchManager(2);
	private Vector2D vca = null, vcb = null;
	private Vector2D vpa = null, vpb = null;
	/**
	 * Set when a pointer event in the current gesture hits an item, and cleared on ACTION_UP.
	 */
	boolean touchin = false;
	
	public SandboxView(Context context) {
		super(context);
		setOnTouchListener(this);
	}
	
	Button delButton;
	
	public void setDeleteButton(Button tmp){
		delButton = tmp;
		delButton.setOnClickListener(this);
	}
	
	Vector<Position> drawableList = new Vector<Position>();
	
	/**
	 * New items go to the back of the list, so they are drawn below existing items and hit-tested
	 * last.
	 */
	public void addPNG(Bitmap bitmap){
		Position pos = new Position();
		pos.width = bitmap.getWidth();
		pos.height = bitmap.getHeight();
		pos.bitmap = bitmap;
		drawableList.add(pos);
			
		this.invalidate();
	}
	
    private static float getDegreesFromRadians(float radians)
    {
            return (float) (radians  * 180 / Math.PI);
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		
		
		for (int i = drawableList.size() - 1; i >= 0; i--) {
			Position pos = drawableList.get(i);
			
			// On an item's first draw its center is placed in the middle of the view, e.g. (540,
			// 960) in a 1080x1920 view.
			if(!pos.isInitialized){
				int w = getWidth();
				int h = getHeight();
				pos.position.set(w/2, h/2);
			}

	        // Moving the bitmap's center to the origin first makes the rotation and scale happen
	        // about the sticker's own center.
	        transform.reset();
	        transform.postTranslate(- pos.bitmap.getWidth()/2.0f, - pos.bitmap.getHeight()/2.0f);
	        transform.postRotate(getDegreesFromRadians(pos.angle));
	        transform.postScale(pos.scale, pos.scale);
	        transform.postTranslate(pos.position.getX(), pos.position.getY());
	        
	        float[] values = new float[9];
	        transform.getValues(values);
	        pos.x = values[2];
	        pos.y = values[5];
	        
	        canvas.drawBitmap(pos.bitmap, transform, paint);
	        
	        
	        // This matrix leaves out rotation. values[0] and values[4] are the scale, so the
	        // center is recovered from the translation. For example, a 200-wide bitmap at scale 2
	        // with position x 500 has translation 300, and centerx = 300 + 2*200/2 = 500.
	        transform.reset();
	        transform.postTranslate(- pos.bitmap.getWidth()/2.0f, - pos.bitmap.getHeight()/2.0f);
	        transform.postScale(pos.scale, pos.scale);
	        transform.postTranslate(pos.position.getX(), pos.position.getY());
	        
			values = new float[9];
			transform.getValues(values);
			pos.centerx = values[2] + (values[0] * pos.bitmap.getWidth()) / 2; 
			pos.centery = values[5] + (values[4] * pos.bitmap.getHeight()) / 2;
	        // The button is placed only on an item's first draw; after that, onTouch moves it.
	        if(!pos.isInitialized){
	        	locateDelButton(pos);
	        	pos.isInitialized = true;
	        }
		}
	}
	
	// Moves the item to the front of the list so it is hit-tested first and drawn on top.
	private void changeIndex(Position pos){
		drawableList.remove(pos);
		drawableList.add(0, pos);
	}
	
	/**
	 * The margins put the button's right edge on the sticker's scaled right edge and its top on
	 * the scaled top edge. The button is hidden here, and ACTION_UP shows it again.
	 */
	private void locateDelButton(Position pos){
		delButton.setVisibility(View.INVISIBLE);
		
		int xposition = (int)(pos.centerx - delButton.getWidth() + ((pos.width/2)*pos.scale));
		int yposition = (int)(pos.centery - ((pos.height/2)*pos.scale));
        
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(xposition, yposition, 0, 0);  
			Log.v("hello", "margin " + pos.x + " " + pos.y);
		delButton.setLayoutParams(param);

	}
	
	/**
	 * Returns true on a miss. A hit is any point nearer than half the larger scaled side, so a
	 * 100x300 item at scale 1 has a hit radius of 150. This method reads vca, so vca must be set
	 * first.
	 */
	public boolean touchChecker(Position pos){
		
		float tempx = Math.abs(vca.getX() - pos.centerx);
		float tempy = Math.abs(vca.getY() - pos.centery);
		
		double dist1 = Math.sqrt(tempx*tempx + tempy*tempy);
				
		Log.v("hello", dist1 + " " + pos.width + " " + pos.height);
		
		if ( dist1 < ( (pos.width) * pos.scale) / 2 || dist1 < ( (pos.height) * pos.scale) / 2)
			return false;
		else
			return true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		vca = vcb = vpa = vpb = null;
		
		try {
			touchManager.update(event);
			Log.v("hello", "checker" + event.getAction()  + drawableList.size());
			// On release the button stays visible only if this gesture touched an item.
			if(event.getAction() == MotionEvent.ACTION_UP){
				delButton.setVisibility(View.VISIBLE);
				if(touchin == false)
					delButton.setVisibility(View.INVISIBLE);
				
				touchin = false;
				Log.v("hello", "checker in up " + touchin);
			}
			
	        // The first hit item, scanning from the front, moves by the pointer's delta and
	        // becomes the delete target.
	        if(touchManager.getPressCount() == 1) {
	        	
	        	vca = touchManager.getPoint(0);
	            vpa = touchManager.getPreviousPoint(0);

	            for (int i = 0; i < drawableList.size(); i++) {
	    			Position pos = drawableList.get(i);
	    			
	    			if(touchChecker(pos))
	    				continue;
	    			else{
	    				touchin = true;
	    		        pos.position.add(touchManager.moveDelta(0));
	    		        changeIndex(pos);
	    		        
	    		        this.invalidate();
	    		        locateDelButton(pos);
	    		        actvieObjIndex = 0;
	    		        return true;
	    			}
	            }
	            
	            delButton.setVisibility(View.INVISIBLE);
	        } else if(touchManager.getPressCount() == 2) {
	            
	            vca = touchManager.getPoint(0);
	            vpa = touchManager.getPreviousPoint(0);
	            vcb = touchManager.getPoint(1);
	            vpb = touchManager.getPreviousPoint(1);

	            // Only a hit under pointer 0 counts. The scale changes by the ratio of the current
	            // finger distance to the previous one, so spreading the fingers from 100 to 150 px
	            // multiplies the scale by 1.5.
	            for (int i = 0; i < drawableList.size(); i++) {
	    			Position pos = drawableList.get(i);
	    			
	    			if(touchChecker(pos))
	    				continue;
	    			else{		
						Vector2D v1 = touchManager.getVector(0, 1);
						Vector2D v2 = touchManager.getPreviousVector(0, 1);

						float sx = v1.getLength();
						float sy = v2.getLength();

							// If the previous distance is zero, the scale is skipped to avoid
							// dividing by zero.
							if (sy != 0.0f)
							    pos.scale *= sx / sy;

							pos.angle -= Vector2D.getSignedAngleBetween(v1, v2);
							
							this.invalidate();
	    		        	locateDelButton(pos);
	    		        	return true;
	    			}
	            }
	        }

	        this.invalidate();
		} catch (Exception e) { 
			e.printStackTrace(); 
	    }
		
		return true;
	}
	
	
	@Override
	public void onClick(View v) {
		// After removal, the index points at the last remaining item.
		drawableList.remove(actvieObjIndex);
		actvieObjIndex = drawableList.size() -1;
		
		v.setVisibility(View.INVISIBLE);
		this.invalidate();
	}
}
