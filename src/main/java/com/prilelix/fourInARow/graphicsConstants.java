package com.prilelix.fourInARow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Shared drawing state. Each *2 bitmap is the decoded source, and the one without the suffix is
 * its copy scaled by field.
 */
public class graphicsConstants {
	public final static int LANDSCAPE = 0;
	public final static int PORTRAIT = 1;
	public Bitmap backImage, barImage, columnImage, emptyImage, redImage, yellowImage;
	public Bitmap backImage2, barImage2, columnImage2, emptyImage2, redImage2, yellowImage2;
	public boolean barImageIsValid, columnImageIsValid;
	public boolean paintRequestValid = true;
	public boolean inAnimation = false;	
	// Various screen elements placement
	public int bar1X, bar1Y, bar2X, bar2Y, col1X, col1Y, col2X, col2Y;
	
	private Rect rect;
	private Rect dBSource;
	private Rect dBDest;
	public  Paint cPaint, cPaintAlpha;
	public int textSize = 10;			// Default text size
	public int buttonTextSize = 10;
	public final int defaultTextSize = 10;
	public final int defaultTabletTextSize = 15;
	public int padding = 4;
	/**
	 * fallFrame starts at this many frames for a chip dropping to the bottom row.
	 */
	public final int animationFrames = 300;		// max frames to animate falling ball
	public boolean surfaceExists = false;
	public Bitmap bufferBitmap = null;
	public Canvas bufferCanvas = null;
	public int SCREEN_ORIENTATION = LANDSCAPE;

	/*
	 * drawBitmap - draws the whole bitmap at the given position using a Rect-to-Rect drawBitmap call.
	 */
    public void drawBitmap(Canvas c, Bitmap b, int x, int y, Paint paint) {
    	// These Rects are created once and reused on every call.
    	if (dBSource==null){
    		dBSource = new Rect();
    		dBDest = new Rect();
    	}
		dBSource.set(0, 0, b.getWidth(), b.getHeight());
		// The destination is the bitmap's own size, so nothing is scaled here and the bitmap must
		// already be the wanted size.
		dBDest.set(x, y, b.getWidth()+x, b.getHeight()+y);
	    c.drawBitmap(b, dBSource, dBDest, paint);
   	}
    
    /*
     * Function to calculate text size for a string
     * height - maximum width the string may take
     * startSize - initial text size to start with
     * paint - graphics context used for string rendering
     * msg - string to render
     * Shrinks the text size until msg fits and returns the resulting size
     */
   public int calculateTextSize(float height, float startSize, 
    							Paint paint, String msg){
    	// Rounds the start size down at .5: 12.5 gives 12 and 12.7 gives 13. The loop then shrinks
    	// the size one step at a time with no lower limit.
    	int size = Math.round(startSize - 0.5f);
		paint.setTextSize(size); 
		while (paint.measureText(msg) > height){
			size--;
			paint.setTextSize(size);
		}   			
		return size;
    }
   
	/*
	 * Function clear - redraws the given area of the canvas with the corresponding part
	 * 				     of the background image.
	 */
	synchronized public void clear(Canvas c, int width, int height, int posX, int posY){
		// This does nothing until init creates rect, and again after releaseAll. The same rect is
		// used as source and destination, so backImage has to line up with the canvas.
		if(rect != null){
			rect.set(posX, posY, posX+width, posY+height);
			
			c.drawBitmap(backImage, rect, rect, cPaint);
		}
	}	
	
	/*
	 * Function changeColors changes the colors used by board based on the settings.
	 * This is to take care of the alternate color scheme needed for colorblind users
	 */
	public void changeColors(Context context){
		// Get rid of previous bitmaps
		if (redImage2!=null){
			// Only the source chip bitmaps are replaced. The scaled redImage and yellowImage are
			// left as they are.
			redImage2.recycle();
			redImage2=null;
		}
		if (yellowImage2!=null){
			yellowImage2.recycle();
			yellowImage2=null;
		}
		System.gc();
		
		// Decide what colors to load
		if (GameConstants.colorblind){
			redImage2= BitmapFactory.decodeResource(context.getResources(), R.drawable.bk);
			yellowImage2= BitmapFactory.decodeResource(context.getResources(), R.drawable.wt);
		}
		else{
			redImage2= BitmapFactory.decodeResource(context.getResources(), R.drawable.rd);
			yellowImage2= BitmapFactory.decodeResource(context.getResources(), R.drawable.ylw);
		}		
	}
	
	/**
	 * After this, init has to run again before any drawing, and clear() does nothing in the
	 * meantime.
	 */
	public void releaseAll(){
		cPaint = null;
		cPaintAlpha = null;
		if (bufferBitmap!=null){
			bufferBitmap.recycle();
		}
		bufferBitmap = null;
		bufferCanvas = null;
		if (barImage!=null){
			barImage.recycle();
		}
		barImage=null;
		if (barImage2!=null){
			barImage2.recycle();
		}
		barImage2=null;
		if (columnImage!=null){
			columnImage.recycle();
		}
		columnImage=null;
		if (columnImage2!=null){
			columnImage2.recycle();
		}
		columnImage2=null;
		if (emptyImage!=null){
			emptyImage.recycle();
		}
		emptyImage=null;
		if (emptyImage2!=null){
			emptyImage2.recycle();
		}
		emptyImage2=null;
		if (redImage!=null){
			redImage.recycle();
		}
		redImage=null;
		if (redImage2!=null){
			redImage2.recycle();
		}
		redImage2=null;
		if (yellowImage!=null){
			yellowImage.recycle();
		}
		yellowImage=null;
		if (yellowImage2!=null){
			yellowImage2.recycle();
		}
		yellowImage2=null;
		if (backImage!=null){
			backImage.recycle();
		}
		backImage=null;
		if (backImage2!=null){
			backImage2.recycle();
		}
		backImage2=null;
   		rect = null;
   	}
	
	/*
	 * Function to set up paints, load bitmaps and calculate text sizes.
	 */
	public void init(Context context, int screenType, int width){
				// Create the initial frame
			rect = new Rect();
		
	    	// Initialize opaque paint
	    	cPaint = new Paint();
	    	cPaint.setAntiAlias(false);
	    	cPaint.setAlpha(255);
	   	
	    	// Initialize translucent paint
	    	cPaintAlpha = new Paint();
	    	cPaintAlpha.setAntiAlias(false);
	    	// Fill translucent drawing with white
	    	cPaintAlpha.setColor(Color.WHITE);
	    	// Alpha 0-255
	    	cPaintAlpha.setAlpha(150);
		
	    	// Get the background and piece images as bitmaps
	    	emptyImage2= BitmapFactory.decodeResource(context.getResources(), R.drawable.empty);
	    	
	    	// Decide what colors to load
    		if (GameConstants.colorblind==true){
    			redImage2= BitmapFactory.decodeResource(context.getResources(), R.drawable.bk);
    			yellowImage2= BitmapFactory.decodeResource(context.getResources(), R.drawable.wt);
    		}
    		else{
    			redImage2= BitmapFactory.decodeResource(context.getResources(), R.drawable.rd);
    			yellowImage2= BitmapFactory.decodeResource(context.getResources(), R.drawable.ylw);
    		}
	    	
	    	barImage2= BitmapFactory.decodeResource(context.getResources(), R.drawable.bar);
	    	columnImage2= BitmapFactory.decodeResource(context.getResources(), R.drawable.column);
	    	backImage2= BitmapFactory.decodeResource(context.getResources(), R.drawable.back2);
	    	
	    	// Check for orientation
	    	if (context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
	    		SCREEN_ORIENTATION = LANDSCAPE;
	    	else
	    		SCREEN_ORIENTATION = PORTRAIT;

	    	// Calculate the SP's to use for "normal" and "button" fonts
	    	if (screenType==2)
	    		// Text size is 1/25th of the given width
	    		textSize = Math.round(width/25.0f);
	    	else
	    		// Otherwise 1/30th
	    		textSize = Math.round(width/30.0f);
	    	// Enforce minimal text size for low resolution screens
	    	float scale = context.getResources().getDisplayMetrics().density;
	    	// This is a floor of 10 dp in pixels: a density of 1.5 gives 15.
	    	if (textSize < (int) (defaultTextSize * scale + 0.5f) )
	    		textSize = (int) (defaultTextSize * scale + 0.5f);
	    	
	    	// Scale the button text for screen type 2
	    	if (screenType==2)
	    		buttonTextSize = Math.round(textSize*1.5f);
	    	else
	    		buttonTextSize = textSize;
   		
	    	// Calculate padding between components - hard coded number - adjusted by graphics resolution used
	    	padding = (int) (4 * scale + 0.5f);
	}
}
