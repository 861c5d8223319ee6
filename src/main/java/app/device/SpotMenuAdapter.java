package app.device;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torberix.gofly.beta.R;

/**
 * ArrayAdapter used as the spot menu.
 */
public class SpotMenuAdapter extends ArrayAdapter<String> {

    /**
     * Used by setDetachMode; the constructor adds the arrays it is given instead.
     */
    public static final String[] CREATE_OPTIONS = new String[] {"create new spot", "find the nearest spot"};
    public static final String[] DETACH_OPTIONS = new String[] {"detach this spot"};
    public boolean detachMode = false;
    public String defaultText = "...";

    @Override
    public View getDropDownView(int pos, View convertView, ViewGroup parent) {
        return super.getDropDownView(pos, convertView, parent);
    }

    public SpotMenuAdapter(Context context, int textViewResourceId, String[] createOptions,
                           String[] detachOptions, boolean detachMode) {
        super(context, textViewResourceId);
        // The field follows the list that was added, so setDetachMode sees a real change.
        this.detachMode = detachMode;
        if(detachMode) {
            for(int itemNr=0; itemNr < detachOptions.length; itemNr++) {
                add(detachOptions [itemNr]);
            }
        } else {
            for(int itemNr=0; itemNr < createOptions.length; itemNr++) {
                add(createOptions[itemNr]);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = super.getView(pos, convertView, parent);
        TextView item = view.findViewById(R.id.spinner_line_textview);
        // The closed spinner always shows defaultText, whatever item is selected; the drop-down
        // keeps the real item texts.
        item.setText(defaultText);

        return view;
    }

    /** Remove all elements from menu adapter, arrange the options required
     * and reset the button title with the first element
     *
     * @param detachMode if should display detach option
     */
    public void setDetachMode(boolean detachMode) {
        //options are cleared and added only if the flag changed
        if (this.detachMode != detachMode) {
            super.clear();
            if (detachMode) {
                // In detach mode defaultText is item 0, so the detach option sits at position 1;
                // the create options start at position 0.
                add(defaultText);
                for(int itemNr=0; itemNr < DETACH_OPTIONS.length; itemNr++) {
                    add(DETACH_OPTIONS[itemNr]);
                }
            } else {
                for(int itemNr=0; itemNr < CREATE_OPTIONS.length; itemNr++) {
                    add(CREATE_OPTIONS[itemNr]);
                }
            }
        }
        this.detachMode = detachMode;
        notifyDataSetChanged();
    }
}
