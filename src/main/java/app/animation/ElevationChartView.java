/*
 * Draws a scrolling line chart of the last sampleCount integer samples, plotting each value
 * directly as a pixel distance above the vertical centre. addValue shifts the buffer left and
 * appends the new value. When the value strays too far from offset, it recentres by moving offset
 * and rebuilding the cached grid path, then invalidates the view. onDraw draws the border, the
 * grid lines with labels in metres or feet, and the data line. Size and the 40 dp grid spacing are
 * fixed at construction.
 */
package app.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class ElevationChartView extends View {
	public Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public int currentValue;
	
	public int sampleCount = 60;
	public int[] values;

	public int height;
	public int width;
	
	/**
	 * Pixel shift added to every y coordinate, so the grid and the data move together when it
	 * changes.
	 */
	public int offset = 0;
	public int gridSpacing;
	public int endValue, startValue;
	public int textSize = 20;
	
	public String lineColor = "#33B5E5"; //blue
	public String gridColor = "#C3C8D0"; //grey
	public String axisColor = "#EEEFF2"; //lighter grey
	public String labelColor = "#C3C8D0"; //grey
	
	public String unit = "m";
	
	public Path dataPath = new Path();
	public Path gridPath = new Path();
	
	public ElevationChartView(Context context, int width, int height) {
		super(context);
		
		this.height = height;
		this.width = width;
		
		this.gridSpacing = (int) (40 * getResources().getDisplayMetrics().density);
		this.updateGridPath();

		this.values = new int[this.sampleCount];
		for (int i = 0; i < this.sampleCount; i++) {
			this.values[i] = 0;
		}
		this.currentValue = 0;
		
		this.linePaint.setColor(Color.parseColor(this.lineColor));
		this.linePaint.setStyle(Paint.Style.STROKE);
		this.linePaint.setStrokeWidth(4);
		
		this.gridPaint.setColor(Color.parseColor(this.gridColor));
		this.gridPaint.setStyle(Paint.Style.STROKE);
		this.gridPaint.setStrokeWidth(0);
		
		this.axisPaint.setColor(Color.parseColor(this.axisColor));
		this.axisPaint.setStyle(Paint.Style.STROKE);
		this.axisPaint.setStrokeWidth((int)(2 * getResources().getDisplayMetrics().density));
		
		this.labelPaint.setColor(Color.parseColor(this.labelColor));
		this.labelPaint.setStrokeWidth(8);
		this.textSize = (int) (15 * getResources().getDisplayMetrics().density);
		this.labelPaint.setTextSize(this.textSize);
	}
	
	public void addValue(int m) {
		this.dataPath.reset();
		this.currentValue = m;
		
		// Example with height 400: the threshold is 180. With offset 0, a value of 250 moves
		// offset to 125, and the value is drawn at y = 200 - 250 + 125 = 75.
		if (Math.abs(this.currentValue - this.offset) > this.height * 9 / 20) {
			this.offset = this.offset + (this.currentValue - this.offset) / 2;
			this.updateGridPath();
		}
		
		int i = 0;
		for (i = 0; i < this.sampleCount-1; i++){
			this.values[i] = this.values[i+1];
		}
		// After the loop, i equals sampleCount - 1, the slot freed by dropping the oldest sample.
		this.values[i] = this.currentValue;
		
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		//draw edge rectangle
		canvas.drawRect(0,0,width,height,linePaint);
		
		int currentYValue = 0;
		
		double kFactor;
		// Any unit other than "m" is scaled by 3.28 as feet; setUnit admits only "m" and "ft".
		if (unit.equals("m")) {
			kFactor = 1.0;
		}
		else { //feet
			kFactor = 3.28;
		}
		
		for (int i = startValue; i <= endValue; i+= gridSpacing) {
			canvas.drawPath(gridPath, gridPaint);
			
			// label of the grid line
            currentYValue=height/2+i+offset;
			
			if (i < 0) {
				// Labels of lines above centre sit below their line; the others sit just above it,
				// and the zero label has no unit.
				currentYValue += textSize*5/6;
				canvas.drawText(String.valueOf((int)(-i*kFactor)) + unit, 5, currentYValue, labelPaint);
			} else if (i > 0) {
				currentYValue += (-textSize/6);
				canvas.drawText(String.valueOf((int)(-i*kFactor)) + unit, 5, currentYValue, labelPaint);
			} else {
				currentYValue += (-textSize/6);
				canvas.drawText(String.valueOf(-i), 5, currentYValue, labelPaint);
			}			
		}
		
		this.dataPath.moveTo(0, this.height / 2);
		
		Double lastX = 0.0;
		for (int i = 0; i < this.sampleCount; i++){
			// Samples are spread evenly so the newest lands at width - 10. With a width of 600, 60
			// samples are 590 / 59 = 10 px apart.
			lastX = (this.width - 10) * 1.0 / (this.sampleCount - 1) * i;
			this.dataPath.lineTo(lastX.intValue(), this.height / 2 - this.values[i] + this.offset);
		}
		
		canvas.drawPath(this.dataPath, this.axisPaint);
	}
	
	public void setUnit(String unit) {
		
		if (unit.equals("m")) {
			this.unit = unit;
		}
		else if (unit.equals("ft")) {
			this.unit  = unit;
		}
	}
	
	/**
	 * Finds the multiples of gridSpacing whose lines, at y = height/2 + i + offset, fall inside
	 * the view. For height 400, spacing 80 and offset 0, -200 / 80 truncates to -2, so i runs from
	 * -160 to 160 and y from 40 to 360. The first branch adds one spacing: with offset -300 the
	 * lower bound is 100, which truncates to 80 (y -20) and is raised to 160 (y 60).
	 */
	public final void updateGridPath() {
		if (this.height / 2 < - this.offset){
			this.startValue = -(this.height / 2 + this.offset) / this.gridSpacing * this.gridSpacing + this.gridSpacing;
			this.endValue = (this.height / 2  - this.offset) / this.gridSpacing * this.gridSpacing;
		} else if (this.height / 2 < this.offset){
			this.startValue = -(this.height / 2 + this.offset) / this.gridSpacing * this.gridSpacing;
			this.endValue = (this.height / 2 - this.offset) / this.gridSpacing * this.gridSpacing + this.gridSpacing;
		} else {
			this.startValue = (- this.height / 2 - this.offset) / this.gridSpacing * this.gridSpacing;
			this.endValue = (this.height / 2 - this.offset) / this.gridSpacing * this.gridSpacing;
		}
		
		this.gridPath.reset();
		
		for (int i = this.startValue; i <= this.endValue; i+= this.gridSpacing) {
			this.gridPath.moveTo(0, this.height / 2 + i + this.offset);
			this.gridPath.lineTo(this.width, this.height / 2 + i + this.offset);
		}
	}
}
