package app.drawer;

/**
 * The Listener Interface to order generic stuff, that
 * the host Activity implements
 */

public interface NavListener {

    /**
     * Called when the first item of the second drawer list is clicked.
     */
    public void onOptionSelected();


}
