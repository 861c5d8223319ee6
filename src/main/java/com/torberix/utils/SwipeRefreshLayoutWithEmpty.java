/*
 * Decides for SwipeRefreshLayout whether the refresh pull may start, by looking through the last
 * child's children instead of treating that child as a single scrolling view.
 */
package com.torberix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout whose child is a container holding the list and its "empty" view. The pull
 * gesture starts only when the visible list is at its top, and also works while the list is empty.
 */
public class SwipeRefreshLayoutWithEmpty extends SwipeRefreshLayout {

    public SwipeRefreshLayoutWithEmpty(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutWithEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // The last child is taken as the container that holds both the list and its empty view.
        View child = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
        if (child instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) child;
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                // Only a visible child that can still scroll up blocks the pull. An empty view
                // that cannot scroll leaves it free.
                if (view.getVisibility() == View.VISIBLE && view.canScrollVertically(-1)) {
                    return true;
                }
            }
            return false;
        }
        // A child that is not a ViewGroup is left to the default check.
        return super.canChildScrollUp();
    }
}
