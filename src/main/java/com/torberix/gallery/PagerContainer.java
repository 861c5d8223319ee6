/*
 * A FrameLayout that wraps a ViewPager so touches on the container drive the pager, with child
 * clipping turned off so children can draw outside their bounds. Each touch that reaches the
 * container is shifted so it lands on the pager relative to its center. While a drag is in
 * progress, each scroll step redraws the container.
 */
package com.torberix.gallery;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
    public ViewPager viewPager;
    public boolean isDragging = false;
    public Point centerOffset = new Point();
    public Point lastTouch = new Point();

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    public final void init(){
        // Clipping is turned off and a software layer is used for drawing.
        this.setClipChildren(false);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public ViewPager getViewPager(){
        return this.viewPager;
    }

    @Override
    public void onFinishInflate(){
        try {
            this.viewPager = (ViewPager)this.getChildAt(0);
            // Registers itself so the scroll-state callback keeps isDragging current.
            this.viewPager.setOnPageChangeListener(this);
        }catch(Exception e){
            // A missing first child or one that is not a ViewPager fails the cast or the call and
            // is reported as this error.
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh){
        // For example, a 720×400 container has its center at (360,200).
        centerOffset.x = w / 2;
        centerOffset.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            lastTouch.x = (int)ev.getX();
            lastTouch.y = (int)ev.getY();
        }
        // Forward the touch to the pager as if it happened at its center
        ev.offsetLocation(centerOffset.x - lastTouch.x, centerOffset.y - lastTouch.y);
        return viewPager.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
        if(isDragging)
            invalidate();
    }

    @Override public void onPageSelected(int position) {}

    @Override
    public void onPageScrollStateChanged(int state){
        // Any state other than idle, dragging or settling, counts as dragging.
        isDragging = state != ViewPager.SCROLL_STATE_IDLE;
    }
}
