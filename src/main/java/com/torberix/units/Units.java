/*
 * Compound view that inflates R.layout.units into itself and exposes its two TextViews as a top
 * and a bottom label. When it is inflated from a layout, the Units styleable attributes supply
 * both labels, a text size and a color. The text size is saved into a Bundle and restored from it
 * across state changes.
 */
package com.torberix.units;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberix.gofly.beta.R;

public class Units extends RelativeLayout {
    public TextView topText;
    public TextView bottomText;

    public Units(Context context ) {
        this(context, null);
    }

    public void setLabels(String top, String bottom) {
        topText.setText(top);
        bottomText.setText(bottom);
    }

    /**
     * Reads the top view only; it matches the bottom view only after setTextColor has set both.
     */
    public int getTextColor() {
        return topText.getTextColors().getDefaultColor();
    }

    public float getTextSize() {
        return topText.getTextSize();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state is the Bundle built by onSaveInstanceState, and reads it back under
        // the same two keys.
        Bundle myState = (Bundle) state;
        super.onRestoreInstanceState(myState.getParcelable("superState"));
        setTextSize(myState.getFloat("textSize"));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle myState = new Bundle();
        myState.putParcelable("superState", superState);

        myState.putFloat("textSize", getTextSize());
        return myState;
    }

    /**
     * A color of 0 is skipped, so fully transparent black cannot be set through this method.
     */
    public void setTextColor(int color) {
        if ( color != 0 ){

            topText.setTextColor(color);
            bottomText.setTextColor(color);

        }

    }

    /**
     * Only a positive textSize applies a size. The size applied is the top view's current pixel
     * size converted to sp; for example, 36 px at scaledDensity 3 gives 12 sp for both views.
     */
    public void setTextSize(float textSize) {
        float top = topText.getTextSize();
        float scaledSize = top / getResources().getDisplayMetrics().scaledDensity;
        if ( textSize > 0) {
            topText.setTextSize(scaledSize);
            bottomText.setTextSize(scaledSize);
        }
    }

    public Units(Context context, AttributeSet attrs) {this(context, attrs, 0);}

    public Units(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ((Activity) getContext())
                .getLayoutInflater()
                .inflate(R.layout.units, this, true);

        // These lookups work only after the inflate above has attached the layout to this view.
        topText = (TextView) findViewById(R.id.unit_top);
        bottomText = (TextView) findViewById(R.id.unit_bottom);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(
                    attrs,
                    R.styleable.Units, 0, 0);

            // The size defaults to 12; the color defaults to 0, which means none.
            String altLabel = typedArray.getString(R.styleable.Units_unitTopText);
            String mainLabel = typedArray.getString(R.styleable.Units_unitBottomText);

            setLabels(altLabel,mainLabel);

            float size = typedArray.getFloat(R.styleable.Units_unitTextSize, 12);
            setTextSize(size);

            int color = typedArray.getColor(R.styleable.Units_unitTextColor, 0);
            if ( color != 0 ) {
                setTextColor(color);
            }


            typedArray.recycle();
        }
    }

    public void setLabelResources(int topResId, int bottomResId) {
        topText.setText(getContext().getResources().getText(topResId));
        bottomText.setText(getContext().getResources().getText(bottomResId));
    }


}
