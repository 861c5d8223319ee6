/*
 * Draws a gauge from a rotating face, two pointers and a fixed top layer, with each layer's angle
 * and opacity driven by incoming samples. addSample keeps two sliding windows of sample widths and
 * heights in layoutSpec and turns their sums into alphas and slope angles. It animates a pointer
 * only when that pointer's alpha passes a threshold, and updateBackgroundAlpha does the same for
 * the face. Each animation frame stores the angle and invalidates, so onDraw repaints.
 */
package app.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.device.LayoutSpec;
import com.torberix.gofly.beta.R;

import java.util.ArrayList;

public class VarioGaugeView extends View {
    public Bitmap faceBitmap = null;
    public Bitmap topLayerBitmap = null;
    public Bitmap bigPointerBitmap = null;
    public Bitmap smallPointerBitmap = null;

    
    /**
     * Angles are in degrees, written by the animators and read by onDraw; the getters return them
     * negated.
     */
    public int smallArrowAngle = 0;
    public int bigArrowAngle = 0;
    public int backgroundArrowAngle = 0;
    
    public int smallAlpha = 180;  //default - maximum value = 255     
    public int bigAlpha = 140;     
    public int backgroundAlpha = 140;
    public int speedAlphaScale = 10;
    public int bigAlphaScale = 20;
    public int backgroundAlphaScale = 30;
    
    public LayoutSpec layoutSpec;
    
  
    
    public int smallOffsetX = 0;
    public int smallOffsetY = 0;
    
    public int bigOffsetX = 0;
    public int bigOffsetY = 0;
    
    public boolean disableTopLayer = false;
 
    public VarioGaugeView(Context context, int width, int height, int w, int h) {
        super(context);
	    ArrayList<Integer> images = new ArrayList<Integer>();
        
        this.layoutSpec = new LayoutSpec(w, h);
        
        this.faceBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.glide_face);
        this.topLayerBitmap = BitmapFactory.decodeResource(this.getResources(), 
        		R.drawable.glide_top_layer);
        this.bigPointerBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.glide_pointer_big);
        this.smallPointerBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.glide_pointer_small_v2);
        
        // The offsets centre each pointer on the face: a 400 px face and a 100 px pointer give
        // (400 - 100) / 2 = 150, which puts the pointer's centre at 200.
        this.smallOffsetX = (this.faceBitmap.getWidth() - this.smallPointerBitmap.getWidth()) / 2;
        this.smallOffsetY = (this.faceBitmap.getHeight() - this.smallPointerBitmap.getHeight()) / 2;
    
        this.bigOffsetX = (this.faceBitmap.getWidth() - this.bigPointerBitmap.getWidth()) / 2;
        this.bigOffsetY = (this.faceBitmap.getHeight() - this.bigPointerBitmap.getHeight()) / 2;
        
		images.add(R.drawable.glide_pointer_big);

	    this.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
	    		VarioGaugeView.this.addSample(20, 1);
	    	}
	    });
    }
      
    public void animateBackgroundArrow(int newValue) {
        // Tweens linearly from the current angle to the new one over 300 ms; each frame writes the
        // value and invalidates so the view redraws.
        ValueAnimator valueAnim = ValueAnimator.ofInt(VarioGaugeView.this.backgroundArrowAngle, newValue);
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                VarioGaugeView.this.backgroundArrowAngle = Integer.parseInt(animation.getAnimatedValue().toString());
                VarioGaugeView.this.invalidate();
            }
        });
        valueAnim.setInterpolator(new LinearInterpolator());
        valueAnim.setDuration(300);
        valueAnim.start();
    }           


    public void animateBigArrow(int newValue) {
    	
        ValueAnimator valueAnim = ValueAnimator.ofInt(VarioGaugeView.this.bigArrowAngle, newValue);
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                VarioGaugeView.this.bigArrowAngle = Integer.parseInt(animation.getAnimatedValue().toString());
                VarioGaugeView.this.invalidate();
            }
        });
        valueAnim.setInterpolator(new LinearInterpolator());
        valueAnim.setDuration(300);
        valueAnim.start();
    }           

    public void animateSmallArrow(int newValue) {
    	
        ValueAnimator valueAnim = ValueAnimator.ofInt(VarioGaugeView.this.smallArrowAngle, newValue);
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                VarioGaugeView.this.smallArrowAngle = Integer.parseInt(animation.getAnimatedValue().toString());
                VarioGaugeView.this.invalidate();
            }
        });        
        valueAnim.setInterpolator(new LinearInterpolator());
        valueAnim.setDuration(300);
        valueAnim.start();
    }    
       
    public int getBackgroundArrowAngle() {
        return -VarioGaugeView.this.backgroundArrowAngle;
    }

    public int getBigArrowAngle() {
        return -VarioGaugeView.this.bigArrowAngle;
    }
    
    public int getSmallArrowAngle() {
        return -VarioGaugeView.this.smallArrowAngle;
    }
    
    @Override 
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Matrix matrix = new Matrix();
        
        // The face turns about its own centre and is drawn at the origin, so the pointer offsets
        // line up with it.
        matrix.setRotate(this.backgroundArrowAngle, this.faceBitmap.getWidth() / 2, this.faceBitmap.getHeight() / 2);
        paint.setAlpha(backgroundAlpha);

        canvas.drawBitmap(this.faceBitmap, matrix, paint);

        matrix = new Matrix();
        // Rotates about the pointer's own centre first, then translates it into place over the
        // face.
        matrix.setRotate(this.bigArrowAngle, this.bigPointerBitmap.getWidth() / 2, this.bigPointerBitmap.getHeight() / 2);
        matrix.postTranslate(bigOffsetX, bigOffsetY);
        
        paint.setAlpha(bigAlpha);

        canvas.drawBitmap(this.bigPointerBitmap, matrix, paint);
		        
        matrix = new Matrix();
        matrix.setRotate(this.smallArrowAngle, this.smallPointerBitmap.getWidth() / 2, this.smallPointerBitmap.getHeight() / 2);
        matrix.postTranslate(smallOffsetX, smallOffsetY);
        
        paint.setAlpha(smallAlpha);

        canvas.drawBitmap(this.smallPointerBitmap, matrix, paint);
        
        if (!disableTopLayer) {
        	canvas.drawBitmap(this.topLayerBitmap, 0.0F, 0.0F, null);
        }
    }

    public void setDisableTopLayer(boolean disable) {
    	disableTopLayer = disable;
    }
            
    public float toDegrees(float radians) {
    	return (float) ((double) (radians * 180.0f) / Math.PI);
    }
    
    public void addSample(int width, int height) {
		// Each sample adds its width to left and marginX and its height to top and marginY, so
		// left and top end up covering only the newest layoutSpec.width samples.
		layoutSpec.rowCells.add(width);
		layoutSpec.left += width;
		layoutSpec.marginX += width;
		
		layoutSpec.columnCells.add(height);
		layoutSpec.top += height;
		layoutSpec.marginY += height;
				
		// Past layoutSpec.width samples, the one leaving the recent window moves into right and
		// bottom. From zero with width 2, height 1 and widths of 20, the third sample moves 20
		// into right. The fourth moves another 20 and drops the first, leaving left 40 and right
		// 20.
		if (layoutSpec.rowCells.size() > layoutSpec.width) {
			
			int widthOut = layoutSpec.rowCells.get(layoutSpec.rowCells.size() - layoutSpec.width - 1);
			
			layoutSpec.left -= widthOut;
			layoutSpec.right += widthOut;
			
			int heightOut = layoutSpec.columnCells.get(layoutSpec.columnCells.size() - layoutSpec.width - 1);
			
			layoutSpec.top -= heightOut;
			layoutSpec.bottom += heightOut;
				
			
		 	
			if (layoutSpec.rowCells.size() > layoutSpec.width + layoutSpec.height) { // both windows are full, drop the oldest sample

				layoutSpec.right -= layoutSpec.rowCells.get(0);
				layoutSpec.rowCells.remove(0);
			
				layoutSpec.bottom -= layoutSpec.columnCells.get(0);
				layoutSpec.columnCells.remove(0);
			}		
					
		}
		
		int recentDisplacementAbsolute = layoutSpec.top;
		
		recentDisplacementAbsolute = Math.abs(recentDisplacementAbsolute);
		
		// The small pointer's alpha rises with |top| + left against scale 10, and the big
		// pointer's alpha with |top + bottom| + left + right against scale 20.
		smallAlpha = computeAlpha(recentDisplacementAbsolute + layoutSpec.left, speedAlphaScale); 

		int allDisplacementAbsolute = Math.abs(layoutSpec.top + layoutSpec.bottom);
		
		bigAlpha = computeAlpha(allDisplacementAbsolute + layoutSpec.left + layoutSpec.right, bigAlphaScale); 
		
		// With left 0 the float division gives infinity, so the angle is 90 degrees, or NaN and an
		// angle of 0 when top is also 0.
		float slope = layoutSpec.top / (float) layoutSpec.left;
		
		int gradient;//degrees
		
		// An alpha above 100 needs a sum of at least 4 at scale 10 (4 gives 112, 3 gives 94);
		// below that the pointer keeps its angle.
		if (smallAlpha > 100) {
			   		
			// For example, top 1 and left 20 give atan(0.05), about 2.86 degrees, which truncates
			// to 2, so the arrow animates to -2.
			gradient= (int) toDegrees((float) Math.atan(slope));
	   		
			animateSmallArrow(-gradient);
		} 

		float slope2 = (layoutSpec.top + layoutSpec.bottom) / (float) (layoutSpec.left + layoutSpec.right);
		
		// At scale 20 this needs a sum of 18 or more (18 gives 202, 17 gives 193).
		if (bigAlpha > 200) {
			   		
			gradient= (int) toDegrees((float) Math.atan(slope2));
	   		
			animateBigArrow(-gradient);
		} 


	}
    
    public void updateBackgroundAlpha(int pOverallSpeed, int leftSpeed) {
    	// The slope is taken before leftSpeed loses its sign, so the face tilts either way, while
    	// the alpha uses the magnitude.
    	float slope = leftSpeed / (float) pOverallSpeed ;
    	
    	leftSpeed = Math.abs(leftSpeed);
    	int backgroundEffectSpeed = leftSpeed + pOverallSpeed;

		backgroundAlpha = computeAlpha(backgroundEffectSpeed, backgroundAlphaScale);

		// At scale 30 this needs a combined speed of 27 or more (27 gives 202, 26 gives 196).
		if (backgroundAlpha > 200) {
			   		
			int gradient = (int) toDegrees((float) Math.atan(slope));
	   		
			animateBackgroundArrow(-gradient);
		} 
    }
    
    public final int computeAlpha(int speed, int scale) {
    	// Below the scale, the alpha for a non-negative speed climbs linearly from 40 and stays
    	// under 220, so speed 5 at scale 10 gives 900 / 10 + 40 = 130; at or above the scale it
    	// jumps to 255.
    	if (speed < scale) {
    		return 180 * speed / scale + 40;
    	} else {
    		return 255;
    	}
    }
}
