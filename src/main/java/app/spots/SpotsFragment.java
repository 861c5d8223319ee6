/*
 * Shows the spot list with swipe-to-refresh, and passes every spot action to the host activity,
 * which onAttach requires to be a SpotsActionHandler. A swipe sets refreshing and posts
 * refreshRunnable on the main handler. The runnable calls refreshSpots and posts itself again
 * every second while refreshing stays true, otherwise it stops the spinner. Context menu choices
 * act on the adapter's activeSpotId.
 */
package app.spots;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torberix.gofly.beta.R;
import com.torberix.utils.SwipeRefreshLayoutWithEmpty;

public class SpotsFragment extends Fragment implements SpotsInterface {

    public SpotsActionHandler listener;
    public RecyclerView recyclerView;
    public SwipeRefreshLayoutWithEmpty swipeRefresh;


    public FloatingActionButton addButton;
    /**
     * Handler() binds to the looper of the thread that creates the fragment.
     */
    public Handler handler = new Handler();

    public boolean refreshing = false;
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Repeats every 1000 ms while refreshing is true. If refreshSpots throws, the
                // stack trace is printed and the runnable is not posted again.
                listener.refreshSpots();
                if (refreshing)
                    handler.postDelayed(this, 1000);
                else
                    swipeRefresh.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public void onItemClicked(int id, int position) {
        listener.showSpotDetails(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.spots_list_tabnew, container, false);

        swipeRefresh = (SwipeRefreshLayoutWithEmpty) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                handler.post(refreshRunnable);
            }
        });
        return view;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int spotId;
        try {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // Fails when the adapter is missing or is not a SpotsAdapter, and then the menu item
            // is not handled.
            spotId = ((SpotsAdapter) adapter).activeSpotId;

        } catch (Exception e) {
            return false;
        }

        // Menu item ids are compared with string resource ids, so the menu must be built with
        // those values as item ids.
        switch (item.getItemId()) {

            case R.string.open:
                listener.showSpotDetails(spotId);
                break;
            case R.string.share:
                listener.shareSpot(spotId);
                break;

            case R.string.delete:
                listener.onSpotRemoved(spotId);

            default:
                break;
        }
        // Returns false for every item, even after acting on it.
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not an exception is thrown
        try {
            // The host must implement SpotsActionHandler, or attaching fails with a
            // ClassCastException.
            listener = (SpotsActionHandler) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SpotsInterface");
        }
    }

    /**
     * Views are found through getActivity(), so they come from the host's layout, not from the view inflated
     * above. Registering for context menus routes long presses to onContextItemSelected.
     */
    @Override
    public void onActivityCreated(Bundle instanceState) {
        super.onActivityCreated(instanceState);

        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recyclerview);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        recyclerView.setLayoutManager(layoutManager);
        // set Fixed Size to true if you have item views with fixed width and height in your layout, improves performance
        recyclerView.setHasFixedSize(true);

        // Long presses on the list open a context menu, so the choices reach
        // onContextItemSelected.
        recyclerView.setOnCreateContextMenuListener(this);

        Button spotsListButton = (Button) getActivity().findViewById(R.id.spotsListButton);
        spotsListButton.setVisibility(View.INVISIBLE);
    }

}
