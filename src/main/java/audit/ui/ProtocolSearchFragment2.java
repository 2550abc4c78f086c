/*
 * Builds a protocol search form from a raw JSON resource and fills its SEARCH_PROTOCOL control
 * with one option per protocol from AuditManager. It preselects a protocol cached under
 * protocol_search_value. When the user changes that control, the chosen id goes out as a local
 * broadcast with action PROTOCOL_ID, so listeners receive it without holding a reference to this
 * fragment. rootView, recyclerView, adapter and layoutManager are inherited fields.
 */
package audit.ui;

import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;

import app.controls.adapter.ControlAdapter;
import app.controls.adapter.ControlAdapter2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import app.audit.AuditManager;
import app.core.LabelManager;
import app.core.ObjectCache;
import app.util.AppUtils;
import app.util.GsonHelper;

import com.quarivo.mobilepro.data.audits.ProtocolLookUpEntityForSearch;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.InputStream;
import java.util.ArrayList;

public class ProtocolSearchFragment2 extends JsonFormFragment implements ControlAdapter2.ControlChangeListener {

    /**
     * Protocols as loaded for the search list, each a ProtocolLookUpEntityForSearch.
     */
    private ArrayList protocols;

    /**
     * Set from the cache when a previous search is restored; stays null otherwise.
     */
    protected Long protocolId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutIds.protocol_search_fragment, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(ResourceIds.recycler_view);

        final InputStream stream = getActivity().getResources().openRawResource(RawIds.protocol_search_form);
        String jsonString = GsonHelper.readStream(stream);

        FormHolder formHolder = GsonHelper.parseFormHolder(jsonString);

        // Sections must be on the adapter before loadProtocols runs, since it looks up
        // SEARCH_PROTOCOL by id.
        adapter = new ControlAdapter(getActivity(), inflater);
        adapter.setSections(formHolder.form.sections);
        adapter.setChangeListener2(this);

        recyclerView.setAdapter(adapter);

        setupLayoutManager();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnTouchListener(this);

        setRetainInstance(true);

        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.form_background));

        loadProtocols();

        return rootView;
    }

    private void loadProtocols() {

        // Expects the form JSON to define a SEARCH_PROTOCOL control; its title becomes the
        // localized search label.
        adapter.findControl("SEARCH_PROTOCOL").setTitle(LabelManager.getInstance().getLabel("lblSearch", 9));

        protocols = AuditManager.getInstance().loadProtocolSearchList();

        ArrayList array = new ArrayList();

        // Both id and value carry the protocol Id as text; for Id 42 the option gets id and value
        // "42" with the protocol description as title.
        for (int i = 0; i < protocols.size(); i++) {
            Option o = new Option();
            o.title = ((ProtocolLookUpEntityForSearch)protocols.get(i)).Description;
            o.id = String.valueOf(((ProtocolLookUpEntityForSearch)protocols.get(i)).Id);
            o.value = ((ProtocolLookUpEntityForSearch)protocols.get(i)).Id.toString();
            array.add(o);
        }

        // Preselects the last searched protocol if one was cached
        if (ObjectCache.getInstance().contains("protocol_search_value")) {
            protocolId = (Long) ObjectCache.getInstance().get("protocol_search_value");
            // The cached Long is turned into text so it matches an option value, e.g. 42L selects
            // the option whose value is "42".
            updateOptionsControl("SEARCH_PROTOCOL", array, String.valueOf(protocolId));

        }
        else {
            updateOptionsControl("SEARCH_PROTOCOL", array, null);
        }
    }

    @Override
    public void onControlChanged(Control control) {

            switch (control.getId()) {

                case "SEARCH_PROTOCOL":{

                    // A value that does not parse as a Long gives null.
                    Long selectedProtocolId = AppUtils.toLongOrNull(control.getValue());

                    Intent intent = new Intent("PROTOCOL_ID");

                    // With no valid id the broadcast is still sent, only without the PROTOCOL_ID
                    // extra; when present, the id travels as a String, not a Long.
                    if(selectedProtocolId != null) {
                       intent.putExtra("PROTOCOL_ID", String.valueOf(selectedProtocolId));
                    }
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                }
                break;

                default:
                    // Any other control id is only logged.
                    Log.v("ProtocolSearchFragment", "OnControlFired doesn't handle event");
                    break;
            }
    }
}
