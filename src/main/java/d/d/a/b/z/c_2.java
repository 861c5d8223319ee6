package d.d.a.b.z;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

/**
 * Saves and restores the expanded state of a view nested inside a {@link CoordinatorLayout}.
 */
public final class c_2 {

  public final View a;

  /** Whether the view is in an "expanded" state. */
  public boolean b = false;

  /** An id hint for the expanded component. */
  public int c = 0;

  public c_2(ExpandableWidget associatedSheet) {
    // The argument must be a View, or the constructor throws ClassCastException.
    a = (View) associatedSheet;
  }

  /**
   * The keys must match those read back in a(Bundle).
   */
  public Bundle a() {
    Bundle bundle = new Bundle();
    bundle.putBoolean("expanded", b);
    bundle.putInt("expandedComponentIdHint", c);
    return bundle;
  }

  /**
   * savedState must not be null. A missing key restores as not expanded with hint 0.
   */
  public void a(Bundle savedState) {
    this.b = savedState.getBoolean("expanded", false);
    this.c =
        savedState.getInt("expandedComponentIdHint", 0);

    // Notify the parent CoordinatorLayout if the view was expanded.
    if (b) {
      // A view not yet attached has no parent, so no notification is sent.
      ViewParent parent = a.getParent();
      if (parent instanceof CoordinatorLayout) {
        ((CoordinatorLayout) parent).dispatchDependentViewsChanged(a);
      }
    }
  }
}
