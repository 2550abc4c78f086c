/*
 * Shows and saves the attachments of one audit question on a form built from a raw JSON resource.
 * The question field must be set before onCreateView runs. onCreateView builds the list, merges
 * canned attachments with those stored for the question's entity id, and decides whether touches
 * are read-only. The same permission check also decides which add items the menu shows.
 * loadAttachments saves the question with the current attachments and pops the back stack.
 */
package app.audit.ui;

import app.res2.ResourceIds;
import app.res2.MenuIds;
import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ColorIds;

import app.util.ControlTranslator;
import app.util.GsonHelper;

import app.controls.adapter.ControlAdapter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.CannedAttachmentsEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.ui.main.AttachmentFragment;

import java.io.InputStream;
import java.util.ArrayList;

import app.core.AppContextHolder;
import app.core.AttachmentManager;
import app.core.AttachmentProvider;
import app.core.LabelManager;
import app.audit.AuditManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;

public class AuditQuestionAttachmentsFragment extends AttachmentFragment implements ControlAdapter2.ControlChangeListener {

    private View view;
    private ArrayList<AttachmentEntity> attachments2;

    /**
     * Must be set before the view is created, because onCreateView reads its fields directly.
     */
    public AuditQuestionEntity question;

    /**
     * A question with no subtype data id (null or 0) uses the audit edit right of its program; any
     * other question uses the finding edit right for that program and data id.
     */
    private boolean isSubTypeAllowed() {

        if (question.SubTypeDataId == null || question.SubTypeDataId == 0)
            return AuditManager.getInstance().canEditAudit(question.AuditProgramEntityId);
        else
            return AuditManager.getInstance().canEditFinding(question.AuditProgramEntityId, question.SubTypeDataId);
    }

    /**
     * savedAttachments is the same list object as attachments2, so the stored attachments appended
     * by addAll also land in attachments2, and the loop passes every entry to addAttachment. For
     * example, 2 canned and 3 stored attachments give one list of 5, and all 5 are added. Canned
     * entries are converted using the question before they join the list.
     */
    private void loadAttachments2() {

        if (question != null) {

            attachments2 = new ArrayList<>();
            ArrayList<CannedAttachmentsEntity> list = AttachmentProvider.getInstance().findAllCannedByEntityId(question.Id);
            for (CannedAttachmentsEntity entity : list) {

                AttachmentEntity m = AuditManager.getInstance().createAttachmentFromCanned(entity, question);
                attachments2.add(m);
            }

            savedAttachments = attachments2;
            savedAttachments.addAll(AttachmentProvider.getInstance().findAllByOwnersEntityId(((BaseEntity) question).EntityId));

            for (AttachmentEntity entity : attachments2) {

                addAttachment(entity);
            }
        }
    }

    /**
     * Each of the three items must exist in the menu, because their lookups are used without a
     * null check.
     */
    private void setMenuItemsVisible(Menu menu, boolean visible) {

        menu.findItem(ResourceIds.pick_gallery).setVisible(visible);
        menu.findItem(ResourceIds.actionTakePhoto).setVisible(visible);
        menu.findItem(ResourceIds.actionAddFile).setVisible(visible);
    }

    private void updateTitleBar() {

        Intent updateTitleIntent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        updateTitleIntent.putExtra("key_title", "Question attachments");
        updateTitleIntent.putExtra("bottom_bar", false);

        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(updateTitleIntent);
    }

    /**
     * Saves the question with the inherited attachments list and shows a toast with the saved
     * label or a fixed error text. It leaves the back stack in both cases.
     */
    @Override
    protected void loadAttachments() {

        boolean result = AuditManager.getInstance().saveQuestion(question, attachments);

        String message = result == true ? LabelManager.getInstance().getLabel("lblSaved", 9) : "Error. Not saves";
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

        goBackStack();
    }

    @Override
    public void onControlChanged(Control control) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parentEntityId = question.EntityId;

        // questionId is set only when ProgramQuestionPK is present and equals 0; otherwise it
        // keeps its inherited value.
        if (question.ProgramQuestionPK != null && question.ProgramQuestionPK == 0) {
            questionId = question.Id;
        }

        Context context = getActivity();

        menuHelper = new AttachmentManager(context, this, 11);

        view = inflater.inflate(LayoutIds.new_recycler_view2, container, false);

        recyclerView = view.findViewById(ResourceIds.recycler_view2);

        InputStream stream = context.getResources().openRawResource(RawIds.audit_question_details);

        FormHolder holder = GsonHelper.parseFormHolder(GsonHelper.readStream(stream));

        adapter = new ControlAdapter2(context, inflater);
        adapter.setSections(holder.form.sections);

        ArrayList<Control> controls = adapter.getControls();

        saveEnabled = true;

        // saveEnabled is true here, so the loop leaves enabled controls enabled and never enables
        // a disabled one.
        for (Control c : controls) {

            if (c.getEnabled())
                c.setEnabled(saveEnabled);
        }

        // Attachments are loaded before the controls are translated and the adapter is attached to
        // the list.
        loadAttachments2();

        ControlTranslator.translateControls(adapter.getControls(), 11);

        adapter.setChangeListener3(this);

        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnTouchListener(this);

        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.audits_list_background_color));

        setHasOptionsMenu(true);
        setRetainInstance(true);

        //Check if the question subtype is allowed
        AuditProgramEntity auditProgram = AuditManager.getInstance().loadAuditProgramByEntityId(question.AuditProgramEntityId);
        String ownership = AuditManager.getInstance().getProgramOwnership(question.AuditProgramEntityId);
        Boolean receiverOrLead = AuditManager.getInstance().isEnabledForProgram(auditProgram.AuditTypeId, ownership);

        // setupReadOnlyTouchHandling gets true only when the user may edit this question's subtype
        // and the program check for its audit type and ownership returns false. The same condition
        // hides the add items in onPrepareOptionsMenu.
        setupReadOnlyTouchHandling(isSubTypeAllowed() && !receiverOrLead ? true : false);

        updateTitleBar();
        enableBackArrow = true;

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.audit_question_attachments_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == ResourceIds.actionSave) {

            loadAttachmentsAsync();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {

        // When editing is allowed and the program check returns false, the three add items are
        // hidden and the parent's menu preparation is skipped. In every other case the parent
        // prepares the menu.
        if (isSubTypeAllowed()) {

            AuditProgramEntity auditProgram = AuditManager.getInstance().loadAuditProgramByEntityId(question.AuditProgramEntityId);
            String ownership = AuditManager.getInstance().getProgramOwnership(question.AuditProgramEntityId);
            Boolean receiverOrLead = AuditManager.getInstance().isEnabledForProgram(auditProgram.AuditTypeId, ownership);

            if (!receiverOrLead)
                setMenuItemsVisible(menu, false);
            else
                super.onPrepareOptionsMenu(menu);
        }
        else
            super.onPrepareOptionsMenu(menu);
    }
}
