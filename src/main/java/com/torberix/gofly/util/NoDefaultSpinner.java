/*
 * A Spinner that reports a selection to its listener even when the chosen position is already
 * selected, which a plain Spinner skips. Only setSelection(int) differs; the constructors pass
 * straight through to Spinner.
 */
package com.torberix.gofly.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

public class NoDefaultSpinner extends Spinner {
    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelection (int position) {
        // refresh the selection (making sure onItemSelected is invoked)
        // when the currently selected item is being reselected
        boolean sameSelected = position == getSelectedItemPosition();
        // sameSelected must be computed before this call, because afterwards the two positions
        // always match.
        super.setSelection(position);
        if (sameSelected) {
            AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
            if (listener != null) {
                listener.onItemSelected(NoDefaultSpinner.this, NoDefaultSpinner.this.getSelectedView(), position, getSelectedItemId());
            }
        }
    }
}
