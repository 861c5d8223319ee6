/*
 * Backs a two-group expandable drawer list. Each group's children come from childMap under that
 * group's title. Group 0 rows get a location value appended to their text, and its header carries
 * a share icon that sends buildShareText through an ACTION_SEND intent. Headers are bold titles,
 * and a header whose title has a non-null groupExtras entry also shows waypointCount. The TextView
 * holding that counter is kept, so setWaypointCount can update it later. Callers assign location
 * directly, and rows and share text read it only when they are built.
 */
package app.animation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberix.utils.Formatters;

import com.torberix.gofly.beta.R;

import java.util.HashMap;
import java.util.List;

public class DrawerExpandableAdapter extends BaseExpandableListAdapter {

    public Context context;
    /**
     * Shown in every header that has a groupExtras entry; change it through setWaypointCount so
     * the visible counter follows.
     */
    public int waypointCount = 0; 
    public int inflatedGroups = 0;
    /**
     * Counter view of the header most recently bound with a groupExtras entry; null until such a
     * header is built.
     */
    public TextView waypointCountView = null;
    
    public List<String> groupTitles;
    /**
     * Every title in groupTitles needs a list here, because getChild and getChildrenCount look it
     * up with no null check.
     */
    public HashMap<String, List<String>> childMap;
    /**
     * Only whether a title's value is non-null matters; the value itself is never read.
     */
    public HashMap<String, Object> groupExtras;
    /**
     * Last known fix. While it is null, group 0 rows show their plain text and the share text
     * reports that there is no fix.
     */
    public Location location = null;

        public DrawerExpandableAdapter(Context context, List<String> groupTitles,
                HashMap<String, List<String>> childMap, int waypointCounter, HashMap<String, Object> groupExtras) {
            this.context = context;
            this.groupTitles = groupTitles;
            this.childMap = childMap;
            this.waypointCount = waypointCounter;
            this.groupExtras = groupExtras; 
            
            for (int group = 0; group < this.groupTitles.size(); group++) {
                String title = this.groupTitles.get(group);
                for (int child = 0; child < this.childMap.get(title).size(); child++) {

                }
            }
        }
 
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.childMap.get(this.groupTitles.get(groupPosition)).get(childPosition);
        }
 
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are unique only within a group; hasStableIds returns false, so the list does not
            // rely on them.
            return childPosition;
        } 
 
        @Override
        public View getChildView(int groupPosition, int childPosition, 
                boolean isLastChild, View convertView, ViewGroup parent) {
                    
            String childText = (String) getChild(groupPosition, childPosition);
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            String moreText = "";
            
            // short status rows
            if (groupPosition == 0) {
                // A new row is inflated on every call rather than reusing convertView.
                convertView = infalInflater.inflate(R.layout.drawer_row_child_short, null); 

                // Child position picks the value: 0 is latitude and 1 is longitude, with six
                // decimals (48.1234567 becomes "48.123457"). 2 is accuracy rounded to metres (5.4
                // becomes "5m"), and 3 is bearing in degrees. String.format uses the default
                // locale, so the decimal mark may be a comma.
                if (this.location != null) {                    
                    if (childPosition == 0) { moreText = String.format("%.6f", this.location.getLatitude()); }
                    else if (childPosition == 1) { moreText = String.format("%.6f", this.location.getLongitude()); }
                    else if (childPosition == 2) { moreText = this.location.hasAccuracy() ? String.format("%.0f",this.location.getAccuracy()) + "m" : ""; }
                    else if (childPosition == 3) { moreText = this.location.hasBearing() ? String.format("%.0f",this.location.getBearing()) + "deg" : ""; }
                    // The space is appended even when moreText stays empty, for example with no
                    // accuracy or bearing, or for a child past position 3.
                    childText += (" " + moreText);
                }
            } else if (groupPosition == 1) {
                // waypoints list
                convertView = infalInflater.inflate(R.layout.drawer_row_child, null);   
            }
            
            // Both child layouts must contain a TextView with id drawerChild.
            TextView txtListChild = (TextView) convertView.findViewById(R.id.drawerChild);            
            txtListChild.setText(childText);
            return convertView;
        }
 
        @Override
        public int getChildrenCount(int groupPosition) {
            return this.childMap.get(this.groupTitles.get(groupPosition)).size();
        }
 
        @Override
        public Object getGroup(int groupPosition) {
            return this.groupTitles.get(groupPosition);
        }
 
        @Override
        public int getGroupCount() {
            return this.groupTitles.size();
        }
 
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
 
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            String headerTitle = this.groupTitles.get(groupPosition);
            // Headers are built only when convertView is null; a recycled header (always of this
            // group's type) gets its title and counter again. inflatedGroups counts new inflations only.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // expandable headers
                if (groupPosition == 0) {
                    convertView = infalInflater.inflate(R.layout.drawer_row_with_image, null);  
                    
                    // SHARE ICON inside first row
                    ImageView SharePreview = (ImageView) convertView.findViewById(R.id.drawerExpIconShare);
                    SharePreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, shareTextOf(DrawerExpandableAdapter.this));
                            intent.setType("text/plain");
                            context.startActivity(intent);
                        }
                    });                       
                    
                } else if (groupPosition == 1) {
                    convertView = infalInflater.inflate(R.layout.drawer_row_with_number, null);
                }
                this.inflatedGroups++;
            }

            // insert waypoints counter into the header
            if (this.groupExtras.get(this.groupTitles.get(groupPosition)) != null) {

                // Reassigned on each such bind, so setWaypointCount reaches only the header bound
                // most recently.
                waypointCountView = (TextView) convertView.findViewById(R.id.drawerExpGroupNumber);

                // A layout without drawerExpGroupNumber yields null here and is skipped.
                if (waypointCountView != null) {
                    waypointCountView.setText(String.valueOf(this.waypointCount));
                }
            }

            TextView txtListChild = (TextView) convertView.findViewById(R.id.drawerExpGroup);
            txtListChild.setTypeface(null, Typeface.BOLD);
            txtListChild.setText(headerTitle);
            return convertView;
        }

        // Each group has its own header layout (group 0 with the share icon), so a header is only
        // recycled for the group it was built for.
        @Override
        public int getGroupTypeCount() {
            return 2;
        }

        @Override
        public int getGroupType(int groupPosition) {
            // Every position past 0 shares type 1, the numbered-header layout.
            return groupPosition == 0 ? 0 : 1;
        }
 
        @Override
        public boolean hasStableIds() {
            return false;
        }
 
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        
        public static String shareTextOf(DrawerExpandableAdapter adapter) { return adapter.buildShareText(); }
                        
        /**
         * Builds the message from location at call time. With no fix it is a fixed notice.
         * Otherwise it holds the formatted fix time, six-decimal coordinates, bearing and accuracy
         * when the fix has them, and a Google Maps search link. For lat 48.1234567 and lng 11.5,
         * the text reads "lat:48.123457, lng:11.500000". The link query is "48.1234567,11.5",
         * because the link and the optional values use plain number-to-string conversion.
         */
        public final String buildShareText() {

            String shareText = "Hey, having a blast with " + context.getString(R.string.app_name) + " app. I wanted to share my position, but my GPS has not fixed my location yet...";
            
            if (location != null) {         
                shareText = "Hey, having a blast with " + context.getString(R.string.app_name) + " app. On " + Formatters.formatDate(location.getTime()) + " my coordinates were:\nlat:" + String.format("%.6f", location.getLatitude()) + ", lng:" + String.format("%.6f", location.getLongitude());
                
                if (location.hasBearing()) {
                    shareText += ", bearing:" + location.getBearing() + "deg";
                }
                if (location.hasAccuracy()) {
                    shareText += ", accuracy:" + location.getAccuracy() + "m";
                }
                
                shareText += "\nhttps://www.google.com/maps/search/?api=1&query=" + location.getLatitude() + "," + location.getLongitude();
            }
            
            return shareText;
        }

        /**
         * Stores the count and writes it into the header last bound with a counter, so the header
         * changes without a rebind. Before such a header exists, only the field changes.
         */
        public void setWaypointCount(int count) {
        	this.waypointCount = count;
            if (waypointCountView != null) {
                waypointCountView.setText(String.valueOf(this.waypointCount));
            }        	
        }
    
}
