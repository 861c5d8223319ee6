/*
 * Binds a list of DrawerItem entries to the rows of a drawer ListView. Each row view is inflated
 * from the drawer_row layout when no recycled view is passed in, then its icon and title are
 * filled from the item at that position.
 */
package app.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberix.gofly.beta.R;

import java.util.ArrayList;

/**
 * Adapter class, just a generic adapter to show items in nav drawer
 */
public class DrawerAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<DrawerItem> items;

    public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id only stays tied to the same item while the
        // list is not reordered or changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row already has the drawer_row structure, so inflation only happens for new
        // rows.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.drawer_row, null);
        }
        // The lookups and setters run on every call, fresh or recycled, so a reused row never
        // keeps an earlier item's icon or title.
        ImageView imgIcon = (ImageView) view.findViewById(R.id.drawerItemIcon);
        TextView txtTitle = (TextView) view.findViewById(R.id.drawerItem);

        imgIcon.setImageResource(items.get(position).iconRes);
        txtTitle.setText(items.get(position).title);
        return view;
    }

}
