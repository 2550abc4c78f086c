/*
 * Shows the attachments of one incident report in a list built from a JSON form resource, and
 * allows editing only when a selected incident category calls for attachments. The caller must
 * assign incidentReport2 before the view is created, because onCreateView reads it at once. From
 * it, onCreateView sets the inherited parent id, report and edit flag, loads the stored
 * attachments and wires the adapter into the recycler view. Save hands the attachment list to
 * IncidentDataManager.cachedRecords and goes back. The home arrow instead deletes the attachments
 * in attachmentList from the database before going back.
 */
package incident.ui;

import app.res2.ColorIds;
import app.res2.MenuIds;
import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;

import app.controls.adapter.ControlAdapter2;

import app.core.AppContextHolder;
import app.core.AttachmentManager;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;

import app.incident2.IncidentDataManager;

import app.util.ControlTranslator;
import app.util.GsonHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.ui.main.AttachmentFragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

public class IncidentAttachmentsFragment extends AttachmentFragment implements ControlAdapter2.ControlChangeListener {
    private View rootView;

    /**
     * Report whose attachments are shown; it must be set before onCreateView, which dereferences
     * it without a null check.
     */
    public IncidentReportEntity incidentReport2;
	
    /**
     * Returns true when at least one selected incident category has its own attachments flag set;
     * unselected categories are ignored, and selecting none gives false. For example, Injury
     * selected with AttachmentsInjYN false and Vehicle selected with AttachmentsVehYN true yields
     * true, because each later check keeps an earlier true.
     */
    private boolean hasRequiredAttachments() {

        boolean result = false;

        if (incidentReport2.NearMiss) {
            result = incidentReport2.AttachmentsNMYN;
        }

        if (incidentReport2.Injury) {
            if (result || incidentReport2.AttachmentsInjYN)
                result = true;
            else
                result = false;
        }

        if (incidentReport2.Environment) {
            if (result || incidentReport2.AttachmentsEnvYN)
                result = true;
            else
                result = false;
        }

        if (incidentReport2.Property) {
            if (result || incidentReport2.AttachmentsPDYN)
                result = true;
            else
                result = false;
        }

        if (incidentReport2.Vehicle) {
            if (result || incidentReport2.AttachmentsVehYN)
                result = true;
            else
                result = false;
        }



        return result;
    }

    /**
     * Fetches every attachment stored under the report's EntityId and adds each one to the
     * inherited list through addAttachment.
     */
    private void loadAttachments(IncidentReportEntity incident) {
        ArrayList<AttachmentEntity> attachments = (ArrayList<AttachmentEntity>) AttachmentProvider.getInstance().findAllByOwnersEntityId(incident.EntityId);

        for (AttachmentEntity entity : attachments) {
            addAttachment(entity);
        }
    }

    @Override
    protected void loadAttachments() {
        // Publishes the current attachments to the manager's cachedRecords before popping this
        // fragment.
        IncidentDataManager.getInstance().cachedRecords = attachments;
        goBackStack();
    }

    @Override
    public void onControlChanged(Control control) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parentEntityId = incidentReport2.EntityId;
        incidentReport = incidentReport2;
        // Editing is allowed only when some selected category requires attachments; the control
        // loop below also uses this flag.
        canEdit = hasRequiredAttachments();
        
        Context context = getActivity();

        menuHelper = new AttachmentManager(context, this, 15);

        rootView = inflater.inflate(LayoutIds.fragment_attachments, container, false);

        recyclerView = rootView.findViewById(ResourceIds.recycler_view);

        InputStream fileStream = context.getResources().openRawResource(RawIds.incident_attachments_form);
        String fileContents = GsonHelper.readStream(fileStream);
        FormHolder formHolder = GsonHelper.parseFormHolder(fileContents);

        adapter = new ControlAdapter2(context, inflater);
        adapter.setSections(formHolder.form.sections);

        ArrayList<Control> controls =  adapter.getControls();
        boolean enabled = canEdit;
        // Only controls the form enables are switched to canEdit, so controls disabled in the form
        // resource stay disabled even when editing is allowed.
        for (Control ctrl : controls) {
            if (ctrl.getEnabled()) {
                ctrl.setEnabled(enabled);
            }
        }

        // Attachments are added before the adapter is attached to the recycler view.
        loadAttachments(incidentReport2);

        ControlTranslator.translateControls(adapter.getControls(), 11);

        adapter.setChangeListener3(this);

        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setOnTouchListener(this);
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.list_background));

        setHasOptionsMenu(true);

        setRetainInstance(true);

        // Touch editing stays on when the manager allows editing a completed report or when the
        // status differs from 1000L; only status 1000L without that permission turns it off.
        if(IncidentDataManager.getInstance().canEditComplete(incidentReport2.EntityId) ||
                incidentReport2.DetailReportStatus != 1000L) {

            setupEditableTouchHandling(true);
        } else {
            setupEditableTouchHandling(false);
        }

        updateTitleBar();

        enableBackArrow = true;

        return rootView;
    }

    private void setMenuItemsVisible(Menu menu, boolean visible) {
        menu.findItem(ResourceIds.action_new).setVisible(visible);
        menu.findItem(ResourceIds.action_update_save).setVisible(visible);
        menu.findItem(ResourceIds.action_delete).setVisible(visible);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.incident_attachments_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.actionSave) {
            // Save marks the screen modified and starts the inherited asynchronous load.
            modified = true;
            loadAttachmentsAsync();
        } else if (item.getItemId() == android.R.id.home) {

            // Delete the listed attachments from the database and drop them from the attachment list
            for (AttachmentEntity entity : (ArrayList<AttachmentEntity>) attachmentList) {
                DatabaseManager.getInstance().execSql(AttachmentEntity.deleteAttachmentsbyEntityId(entity.EntityId));
                // Removes only the first attachment with the same EntityId and breaks at once, so
                // the inner loop never keeps iterating over the list it just changed.
                for (AttachmentEntity attachment : (ArrayList<AttachmentEntity>) attachments) {
                    if (Objects.equals(attachment.EntityId, entity.EntityId)) {
                        attachments.remove(attachment);
                        break;
                    }
                }
            }

            modified = false;
            goBackStack();
        } else {
            // Both this branch and the home branch clear modified; only the two handled items
            // return true here.
            modified = false;
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(null);
        // Clears the action bar's custom view and shows the new, save and delete items each time
        // the menu is prepared.
        setMenuItemsVisible(menu, true);
        super.onPrepareOptionsMenu(menu);
    }

    private void updateTitleBar() {
        String label = "Incident Attachments";

        // Sends the fixed title through a local broadcast on the application context, with
        // bottom_bar set to false.
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", label);
        intent.putExtra("bottom_bar", false);

        LocalBroadcastManager
                .getInstance(AppContextHolder.getInstance().getContext())
                .sendBroadcast(intent);
    }
}
