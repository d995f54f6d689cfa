package com.prilelix.fourInARow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

/**
 * One board cell. x is the column and y the row, with row 0 at the bottom; it is drawn at row 5-y
 * of a 7x6 grid.
 */
public class field {
	private int content;
	private int x, y;
	private boolean filled;
	private boolean highlighted;
	public boolean inAnimation;
	public boolean needsRepaint;
	public int fallFrame;
	private int frames;
	private final float factor = 0.9f;
	private graphicsConstants gc;
	private Bitmap currentImage;
	private int size_x, size_y, chipOffset;
	
	public field(graphicsConstants gc, int x, int y){
		super();
		this.gc=gc;
		clear();
		this.x=x;
		this.y=y;
		// Lower cells fall farther, so they get more frames: y=0 gets 6*300/6 = 300 and y=5 gets
		// 50.
		frames=(6-y)*gc.animationFrames/6;  // Number of frames until ball reaches bottom
		highlighted=false;
		needsRepaint=true;
		fallFrame=0;
	}
	
	public char toChar(){
		// 1 maps to '1', 2 to '2' and empty to '3'. fromChar reads '3' or any other character back
		// as an empty cell.
		char R='x';
		if ( content == 1) R='1';
		if ( content == 2) R='2';
		if ( content == 0) R='3';
		
		return R;
	}
	
	public void fromChar(char c){
		clear();
		if (c == '1')
			setContent(1);
		else if (c == '2')
			setContent(2);
		// Else do nothing - field will just remain empty - no animation
		inAnimation=false;
		fallFrame=0;
		needsRepaint=true;
	}
	
	/**
	 * The scaled images live in gc and are shared by every cell. createScaledBitmap can return its
	 * source when the size already matches, so a copy is recycled only if it is not the source
	 * itself.
	 */
	private void releaseScaledImages(){
		if (gc.emptyImage!=null){
			if (gc.emptyImage!=gc.emptyImage2)
				gc.emptyImage.recycle();
			gc.emptyImage=null;
		}
		if (gc.redImage!=null){
			if (gc.redImage!=gc.redImage2)
				gc.redImage.recycle();
			gc.redImage=null;
		}
		if (gc.yellowImage!=null){
			if (gc.yellowImage!=gc.yellowImage2)
				gc.yellowImage.recycle();
			gc.yellowImage=null;
		}
		System.gc();
	}
	
	public void drawEmpty(Canvas c, int windowWidth, int windowHeight, int viewOffsetX, int viewOffsetY){
		currentImage = gc.emptyImage;
		// Integer division by 7 columns and 6 rows. Only the width is compared below, so a change
		// in height alone does not rescale.
		size_x = windowWidth/7;
		size_y = windowHeight/6;
		// Check to see if it is necessary to resize bitmap
		if ((currentImage == null) || 
		    (currentImage.getWidth() != size_x) ) {
			Log.i("4ROW", "Field Draw - Empty - Image Resize");
			// Release current images so we don't get OutOfMemory
			releaseScaledImages();
			// Redo each image to fit the new dimensions
			gc.emptyImage = Bitmap.createScaledBitmap(gc.emptyImage2, size_x, size_y, true);
			// Chips are 90% of a cell, for example 100 px gives 90 px.
			gc.redImage = Bitmap.createScaledBitmap(gc.redImage2, Math.round(size_x*factor), Math.round(size_y*factor), true);
			gc.yellowImage = Bitmap.createScaledBitmap(gc.yellowImage2, Math.round(size_x*factor), Math.round(size_y*factor), true);
		}
		// Chipoffset not used for drawing empty fields - not needed
		gc.drawBitmap(c, gc.emptyImage, viewOffsetX+size_x*x, viewOffsetY+size_y*(5-y), gc.cPaint);
	}
	
	/*
	 * Draw this cell. Nothing is painted unless the cell needs a repaint or
	 * forceOpaque/forcePaint is set. forceOpaque also draws the highlight overlay.
	 */
	public boolean draw(Canvas c, int cellX, int cellY, 
						int windowWidth, int windowHeight, int viewOffsetX, int viewOffsetY,
						boolean forceOpaque, boolean forcePaint, boolean[][] repaintedMatrix,
						boolean paintEmptyCells, int fallSpeed){
		// Paint only if there is a need
		if ( !needsRepaint && !forceOpaque && !forcePaint) return false;
				
		// This is cleared on every draw and set again only while fallFrame is still counting down.
		inAnimation=false;	

		currentImage = gc.emptyImage;
		// Calculate the size of each image
		size_x = windowWidth/7;
		size_y = windowHeight/6;  
		// Check to see if it is necessary to resize bitmap
		if ((currentImage == null) || 
			(currentImage.getWidth() != size_x) ) {
			Log.i("4ROW", "Field Draw - Regular - Image Resize");
			// Release current images so we don't get OutOfMemory
			releaseScaledImages();
			// Redo each image to fit the new dimensions
			gc.emptyImage = Bitmap.createScaledBitmap(gc.emptyImage2, size_x, size_y, true);
			gc.redImage = Bitmap.createScaledBitmap(gc.redImage2, Math.round(size_x*factor), Math.round(size_y*factor), true);
			gc.yellowImage = Bitmap.createScaledBitmap(gc.yellowImage2, Math.round(size_x*factor), Math.round(size_y*factor), true);
		}

		if (content==1||content==2){
			// Centres the chip in the cell: (100-90)/2 = 5. The width-based value is used for both
			// axes.
			chipOffset = (size_x-Math.round(size_x*factor))/2;
			// Select the current image to use for drawing
    		if (content==2)
    			currentImage = gc.redImage;
    		else if (content==1)
    			currentImage = gc.yellowImage;
    		else
    			chipOffset=0;
    		
    		// Animate falling chip
			int YAnimationOffset=0;
    		// fallFrame drops by fallSpeed on each draw. The draw that reaches 0 or below still
    		// reports animation, so one more redraw follows at rest.
    		if (fallFrame>0){
				// Adjust frame marker
				fallFrame-=fallSpeed;
				inAnimation=true;
				if (fallFrame<0){
					YAnimationOffset=0;
					fallFrame=0;
				}
				else{
					// Calculate animation offset - distance from one cell above the board down to this cell
					int oldYOffset = (viewOffsetY + (size_y * (5-cellY))) - (viewOffsetY - size_y);
					YAnimationOffset = Math.round((float)(oldYOffset*fallFrame)/frames);
				}
			}
    		
			if (!paintEmptyCells){	
				// While falling, the strip from the canvas top to this cell's bottom is redrawn
				// from the background. Cells cellY..5 of the column are marked so the caller does
				// not paint them again this pass.
				if (inAnimation){
					// Clear the column from the top down to this cell
					gc.clear(c, size_x, viewOffsetY + (size_y * (5-cellY))+size_y,
									viewOffsetX + (size_x * cellX), 0);
					// Replace repainted array with true to indicate these fields have been repainted during this pass,
					//   so they won't get painted again by the following paint call
					for (int k=cellY; k<6; k++)
						repaintedMatrix[cellX][k]=true;
				}
				else
					gc.clear(c, size_x, size_y,
								viewOffsetX + (size_x * cellX), 
								viewOffsetY + (size_y * (5-cellY)));				
			}
			
			gc.drawBitmap(c, currentImage,
					viewOffsetX + (size_x * cellX)+chipOffset, 
					viewOffsetY + (size_y * (5-cellY))-YAnimationOffset+chipOffset, 
					gc.cPaint);
			// repaintedMatrix is indexed [column][row] and must hold at least 7x6 entries.
			repaintedMatrix[cellX][cellY]=true;
		}
		else {
			// Just paint the background for this cell
			gc.clear(c, size_x, size_y,
						viewOffsetX + (size_x * cellX), 
						viewOffsetY + (size_y * (5-cellY)));
			repaintedMatrix[cellX][cellY]=true;
		}
		// Draw a white rectangle on top - if forced or if the cell is highlighted
		if ((forceOpaque) || (highlighted))
			c.drawRect(viewOffsetX + (size_x * cellX), 
					   viewOffsetY + (size_y * (5-cellY)), 
					   viewOffsetX + (size_x * cellX) + size_x, 
					   viewOffsetY + (size_y * (5-cellY)) +size_y, 
					   gc.cPaintAlpha);
		
		// Paint only if necessary - we can't use forcePaint since this won't reset the flag
		// We need to stop painting when animation is over
		if (!inAnimation)
			needsRepaint=false;
		
		// True means the chip is still falling and the caller has to draw again.
		return inAnimation;
	}
	
	public void markToFall(){
		// With animation off, the chip just appears in place on the next repaint.
		if (GameConstants.animationOn)
			fallFrame=frames;
		needsRepaint=true;
	}
	
	public void setHighlighted(boolean highlighted){
		this.highlighted=highlighted;
		needsRepaint=true;
	}
	
	public boolean isFilled(){
		return filled;
	}
	
	public int getContent(){
		return content;
	}
	
	/*
	 * Set cell content and mark it as filled (if not empty)
	 */
	public boolean setContent(int value){
		// Only 0, 1 and 2 are accepted. Any other value returns false and changes nothing. 2 is
		// drawn with redImage and 1 with yellowImage.
		if ((value == 2) ||
			(value == 1) ||
			(value == 0)){
				content=value;
             	if (value==0) filled=false;
             	else filled=true;
			needsRepaint=true;
			return true;
		}else
			return false;
	}
	
	/**
	 * inAnimation is left untouched here.
	 */
	public void clear(){
		content=0;
		filled=false;
		highlighted=false;
		needsRepaint=true;
		fallFrame=0;
	}
}
