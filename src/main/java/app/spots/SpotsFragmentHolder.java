/*
 * Keeps the SpotsFragment it was made for; scrolling behaviour comes from HideOnScrollListener.
 */
package app.spots;

import app.device.HideOnScrollListener;

public class SpotsFragmentHolder extends HideOnScrollListener {

    public final SpotsFragment fragment;

    public SpotsFragmentHolder(SpotsFragment fragment) {
        this.fragment = fragment;
    }

}
