/*
 * Builds the picker from a cursor-backed adapter supplied by LocationManager and filters it as the
 * search text changes. On a tap it compares the row's Id with the current location: the same one
 * just navigates back, and another asks for confirmation before LocationResetManager switches
 * location. When the view goes away it broadcasts a sync-status notice and detaches the adapter's
 * cursor.
 */
package location;

import app.core.LabelManager;
import app.core.LocationManager;
import app.core.LocationResetManager;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.ui.main.BaseFragment;

/**
 * Location picker opened from the bottom bar: the user's locations, filtered by code or name. A
 * tap on another location asks for confirmation and then moves the user there, which clears and
 * re-syncs every module's data.
 */
public class LocationsFragment extends BaseFragment {

    private LocationManager.LocationAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentLocations, container, false);
        TextView title = view.findViewById(ResourceIds.locationTitle);
        title.setText(LabelManager.getInstance().getLabel("lblChangeLocation", 9));
        EditText search = view.findViewById(ResourceIds.locationSearch);
        search.setHint(LabelManager.getInstance().getLabel("lblSearch", 9));
        ListView list = view.findViewById(ResourceIds.locationList);
        // Kept in a field so the click listener, the text watcher and onDestroyView all share one
        // adapter.
        adapter = LocationManager.getInstance().createAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, item, position, id) -> {
            // Each item is the adapter's Cursor at that position, and the LocationEntity is built
            // from that row.
            Cursor cursor = (Cursor) adapter.getItem(position);
            confirmLocation(new LocationEntity(cursor));
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // The filter reruns on every keystroke with the full current text.
                adapter.applyFilter(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        enableBackArrow = true;
        return view;
    }

    /**
     * The current location only closes the picker.
     */
    private void confirmLocation(LocationEntity location) {
        LocationEntity current = LocationManager.getInstance().getCurrentLocation();
        // A null current location or a null Id never matches, so the confirmation dialog is shown.
        if (current != null && current.Id != null && current.Id.equals(location.Id)) {
            navigateBack(null);
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(LabelManager.getInstance().getLabel("lblChangeLocation", 9) + ": " + location.Code)
                .setPositiveButton(LabelManager.getInstance().getLabel("lblYes", 9), (dialog, which) -> {
                    // The location change is started before navigating back; its second argument
                    // is passed as null.
                    LocationResetManager.Companion.getInstance().setLocation(location, null);
                    navigateBack(null);
                })
                .setNegativeButton(LabelManager.getInstance().getLabel("lblNo", 9), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Tells MainActivity the picker is closed, so the location tab may open it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Intent intent = new Intent("com.quarivo.notification.syncStatus");
        // The extra, with the same text as key and value, marks this syncStatus broadcast as the
        // picker-closed notice.
        intent.putExtra("IsLocationViewClosed", "IsLocationViewClosed");
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
        if (adapter != null) {
            // Passing null detaches the cursor from the adapter once the list is gone.
            adapter.changeCursor(null);
        }
    }
}
