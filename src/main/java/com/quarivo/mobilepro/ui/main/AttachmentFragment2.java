/*
 * Shows an owner record's attachments as rows in a form's upload-attachment section. It lets the
 * user add attachments from a file picker, camera or audio recorder, remove them by swiping, and
 * open them for viewing or editing. The attachments list and the adapter's controls are kept in
 * step: addAttachment and populateAttachments build one Control per entity through addControl,
 * removeAttachmentAt drops both, and refreshAttachmentHeader recomputes the section's count title.
 * Three local broadcast receivers, registered in onStart and unregistered in onStop, react to
 * control clicks, newly added attachments and sync starts. Tapping an image row on action item or
 * incident employee forms stages a copy of the file in static AttachmentProvider state, which
 * deleteUnsaved later reconciles.
 */
package com.quarivo.mobilepro.ui.main;

import swipe.SwipeItem;
import swipe.SwipeItemHolder;

import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.ResourceIds;

import app.util.AppUtils;
import app.util.DensityUtils;
import app.util.StyledTypefaceSpan;

import app.editor.ImageEditorFragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audit.AuditManager;
import app.calendar.CalendarActionItemRepository;
import app.calendar.actionitem.ActionItemForm;
import app.calendar.ui.ImageViewerFragment;
import app.capa.actionitem.CalendarActionItemFragment;
import app.core.AppContextHolder;
import app.core.AttachmentManager;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.LabelManager;
import app.incident.IncidentEmployeeFragment;
import app.incident2.IncidentDataManager;

import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Section;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import swipe.AssetRepository;
import swipe.GestureItemTouchListener;
import swipe.ItemClickListener;

/**
 * Relies on the inherited adapter, recyclerView, rootView and modified state, and on the inherited
 * navigation helpers replaceFragment and replaceFragmentWithToolbar.
 */
public class AttachmentFragment2 extends JsonFormFragment {
    /**
     * Id of the section holding attachment rows; findSection, clearSectionControls and
     * addControlToSection all locate that section by this id.
     */
    final public static String UPLOAD_ATTACHMENT_SECTION_ID = "txtUploadAttachment";

    /**
     * Called after refreshAttachmentHeader recomputes the count and after a swipe removes a row,
     * so an owner can react to the new attachment total.
     */
    public interface AttachmentChangeListener {
        public void onAttachmentsChanged();
    }
    /**
     * Checked together with the incident employee record's CanUpdate before an image row opens in
     * the editor for that form.
     */
    public boolean editable;
    private AttachmentChangeListener listener;
    public void setListener4(AttachmentChangeListener listener){
        this.listener = listener;
    }
    /**
     * Added to attachmentCounter to form each row's uniqId; the first row gets id "attachment:0"
     * and uniqId 1001, because the counter is incremented before the sum is taken.
     */
    private final static Long UNIQ_ID_BASE = 1000L;

    // Opens the clicked attachment in an external viewer
    private final BroadcastReceiver controlClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra uses the same key as the action and carries an attachment EntityId; if the
            // entity or its file cannot be found, nothing happens.
            if(intent.getAction().equalsIgnoreCase("calendar.general.control.on.clicked")) {
                String controlId = intent.getStringExtra("calendar.general.control.on.clicked");
                if(controlId != null) {
                    AttachmentProvider ap = AttachmentProvider.getInstance();
                    AttachmentEntity entity = ap.findByEntityId(controlId);
                    if(entity != null && ap.fileExists(entity)) {
                        File file = ap.getFile(entity);
                        if(file != null) {
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            // ContentType is passed in as a file extension; when the platform MIME
                            // map has no entry for it, the AppUtils lookup supplies the type.
                            String mimeType = mime.getMimeTypeFromExtension(entity.ContentType);
                            if(mimeType == null) mimeType = AppUtils.getMimeTypeFromExtension(entity.ContentType);
                            Intent openFile = new Intent(Intent.ACTION_VIEW);
                            // The file is exposed through FileProvider, so the viewer app gets a
                            // content URI. The grant flags let that app read and write it.
                            Uri fileUri = FileProvider.getUriForFile(getActivity(),
                                    "com.quarivo.mobilepro.provider",
                                    file);
                            openFile.setDataAndType(fileUri, mimeType);
                            openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            // Needed because startActivity may run with a broadcast context rather
                            // than from a user action in this screen.
                            openFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(openFile);
                            } catch (ActivityNotFoundException exception) {
                                exception.printStackTrace();
                                // When no installed app handles the MIME type, the error is logged
                                // and AttachmentManager shows its no-app dialog for the same
                                // intent.
                                AttachmentManager.showNoAppDialog(openFile, getActivity());
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Combined with modified in onPrepareOptionsMenu to decide whether the save item becomes
     * visible.
     */
    protected boolean canSave;
    /**
     * Owning record id, used to load attachments from AttachmentProvider, to find the incident
     * employee record, and passed to fileChooser so new files are linked to this owner.
     */
    protected String ownerEntityId;
    /**
     * Compared against ActionItemForm.opmModule and passed to canUploadAttachment when deciding
     * whether a tapped image may be edited.
     */
    protected String moduleName;
    /**
     * Builds picker and camera intents and handles their results and permission answers; a target
     * id of 6 limits the form to a single attachment.
     */
    protected AttachmentManager fileChooser;
    /**
     * Holds the open/closed swipe state. It is created in setupRecyclerListeners, so that method
     * must run before any touch or scroll reaches the list.
     */
    private AssetRepository selectionHelper;
    /**
     * Set to true only on the action item path, just before the image editor opens.
     */
    protected boolean openingEditor = false;
    public boolean allowDelete = false;
    /**
     * Once true, refreshAttachmentHeader counts the in-memory list instead of querying
     * AttachmentProvider.
     */
    public boolean loaded = false;
    protected boolean attachmentsEnabled = true;
    /**
     * Raw list of AttachmentEntity objects kept parallel to the "attachment:" rows; entries are
     * added and removed together with their controls.
     */
    protected ArrayList attachments = new ArrayList();
    /**
     * When true, a row can be swiped only if its matching entity has CanDelete set; isDeletable
     * checks this.
     */
    protected boolean restrictDelete = false;
    protected boolean readOnly = false;
    /**
     * Incremented for every row built and never reset here, so row ids stay unique even after the
     * section is repopulated.
     */
    private int attachmentCounter;

    /**
     * Adds the announced attachment as a row, then hides the "att:" placeholder and makes sure
     * every "attachment:" row belongs to the upload section.
     */
    private final BroadcastReceiver attachmentAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("CAM315","Broadcast received, adding attachment");
            if(intent.getAction().equalsIgnoreCase("com.quarivo.calendarentity.notification.attachment.added")) {
                String entityId = intent.getStringExtra("com.quarivo.calendarentity.notification.attachment.added");
                if(entityId != null) {
                    AttachmentProvider ap = AttachmentProvider.getInstance();
                    AttachmentEntity attachment = ap.findByEntityId(entityId);
                    if(attachment != null) {
                        addAttachment(attachment);
                        // Walks the whole control list. Ids starting with "att:" are the
                        // no-records placeholder that showNoRecordsControl creates with "att:"
                        // plus the owner id.
                        for (Control control : (ArrayList<Control>) adapter.getControlsList()) {
                            if (control.getId().startsWith("att:")) {
                                control.setHidden(true);
                            }
                            if (control.getId().startsWith("attachment:")) {
                                Section section = adapter.findSection(UPLOAD_ATTACHMENT_SECTION_ID);

                                // The contains check keeps a row from being added twice, because
                                // every broadcast walks all existing attachment rows again.
                                if (section.controls != null && !section.controls.contains(control))
                                    section.controls.add(control);

                                if (AttachmentFragment2.this instanceof IncidentEmployeeFragment) {
                                    // Incident employee and action item forms show the upload
                                    // section once an attachment arrives.
                                    adapter.setHiddenById(section.id, false);
                                } else if(AttachmentFragment2.this instanceof ActionItemForm)
                                    adapter.setHiddenById(section.id, false);

                                // Runs once for each attachment row found, each time refreshing
                                // the count title without the lock icon.
                                refreshAttachmentHeader(false);
                            }
                        }
                        // Marks the form as changed and refreshes the menu so the save item can
                        // appear; rebuildItems then recomputes the visible rows.
                        modified = true;
                        invalidateOptionsMenu();
                        adapter.rebuildItems();
                    }
                }
            }
        }
    };

    /**
     * On a sync start, rebuilds the rows from the current in-memory attachments list and refreshes
     * the menu.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equalsIgnoreCase("com.quarivo.binaryoutboxmanager.startsync")) {
                syncAttachments();
            }
        }
    };

    /**
     * Empty hook that subclasses may override.
     */
    protected void onAttachmentsReady() {

    }

    /**
     * Prevents double registration, since registerReceivers is called from both onStart and
     * onActivityResult; onStop clears it.
     */
    private boolean receiversRegistered = false;

    /**
     * Returns true only when the row at position is an "attachment:" row, attachments are enabled,
     * and the entity in attachments whose EntityId equals the row value has CanDelete set. A row
     * whose value matches no entity gives false.
     */
    private boolean isDeletable(int position, ArrayList<Control> controls) {
        String entityId = controls.get(position).getValue();
        boolean canDelete = false;
        boolean isLegalAttachment = false;

        if(position >= 0 && position < controls.size()
                && controls.get(position).getId().startsWith("attachment:")
                && attachmentsEnabled) {
            isLegalAttachment = true;
        }

        for(int i = 0; i < attachments.size(); i++) {
            AttachmentEntity entity = (AttachmentEntity)attachments.get(i);
            if(AppUtils.objectsEqual(entityId, entity.EntityId)) {
                if(isLegalAttachment) {
                    canDelete = entity.CanDelete;
                }
                break;
            }
        }

        return canDelete;
    }

    /**
     * Wires the list's swipe-to-delete, scroll handling and tap handling, using adapter's visible
     * items for every position lookup.
     */
    protected void setupRecyclerListeners() {
        selectionHelper = new AssetRepository(new SwipeItemHolder(recyclerView), new AssetRepository.SwipeCallback() {
            @Override
            public boolean canSwipe(int position) {

                // incase we want to disable deletion of attacments
                if(readOnly) return false;
                //selection helper is active
                if (selectionHelper.isSwipeOpen())
                    return false;

                // Swipe positions come from the recycler, so they index the visible rows rather
                // than the full control list.
                ArrayList<Control> controls = adapter.getVisibleItems();

                boolean ret = false;
                if(position >= 0 && position < controls.size()
                        && controls.get(position).getId().startsWith("attachment:")
                        && attachmentsEnabled) {
                    ret = true;
                }
                // If isDeletable throws, the error is logged and the result already computed
                // stands.
                try {
                    if(restrictDelete && ret) {
                        ret = isDeletable(position, controls);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return ret;
            }

            @Override
            public void onSwiped(SwipeItem item, int position) {

                removeSwipedItem((SwipeItemHolder) item, position);
            }

            /**
             * Takes swiped Id and does what is needed to removed that item from list and UI
             *
             * @param item     SwipeItemHolder
             * @param position - Position of item in the list
             */
            public void removeSwipedItem(SwipeItemHolder item, int position) {
                removeAttachmentAt(position);
                // After removal the section title is rebuilt with the new size, so three
                // attachments with one swiped away become the label followed by "(2)".
                Section section = adapter.findSection(UPLOAD_ATTACHMENT_SECTION_ID);
                section.title = String.format(
                        Locale.getDefault(),
                        "%s (%d)",
                        LabelManager.getInstance().getLabel("lblAttachments", 9),
                        attachments.size());
                // Pushes the new title into the header control whose id matches the section id,
                // then asks the adapter to redraw it.
                updateSectionTitle(section.id);
                if (listener != null)
                    listener.onAttachmentsChanged();
            }
        });
        //Set the swipe witch for controling swipe distance
        selectionHelper.swipeWidth = Math.round(DensityUtils.dpToPx(80));
        // The swipe helper itself is the list's touch listener, so it sees raw touches before the
        // item click handler.
        recyclerView.setOnTouchListener(selectionHelper);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState)
            {
                // Any scroll state change closes an open swipe. Swiping stays off while the state
                // is 1, which is RecyclerView's dragging state.
                selectionHelper.closeSwipe();
                //disables swiping while the list is being dragged
                selectionHelper.setSwipeEnabled(!(newState == 1));
            }
        });

        recyclerView.addOnItemTouchListener(new GestureItemTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            // A tap on the revealed delete button only dismisses the swipe; the removal itself
            // reaches removeSwipedItem through onSwiped.
            if (view.getId() == ResourceIds.deleteButton) {
            //this is virtual button click
            selectionHelper.dismissSwipe();
        } else {
            //if swipe is open close swipe
            if (selectionHelper.isSwipeOpen()) {
                selectionHelper.closeSwipe();
                return;
            }

                Log.d("AttachmentFragment", "onItemClick() called with: view = [" + view + "], position = [" + position + "]");
                // Taps on the row's text view are ignored.
                if(view.getId() == ResourceIds.textView) return; // this is textview

                Activity activity = getActivity();
                if(activity != null) {
                    // Hides the keyboard and moves focus to the root view so no input field keeps
                    // focus when another fragment opens.
                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }

                //clears focus
                rootView.requestFocus();

                // Whole-row taps are handled only for action item and incident employee forms; on
                // other forms nothing happens.
                if (view.getId() == ResourceIds.recyclerViewItem){

                    // This local list shadows the field. It holds the owner's image attachments
                    // from AttachmentProvider and is what the viewer pages through.
                    ArrayList attachments = AttachmentProvider.getInstance().findAllByOwnersEntityIdAndImage(AttachmentFragment2.this.ownerEntityId);
                    ArrayList<Control> controls = adapter.getVisibleItems();
                    Control control = controls.get(position);
                    if (AttachmentFragment2.this instanceof ActionItemForm || AttachmentFragment2.this instanceof CalendarActionItemFragment) {
                        boolean canEditFile = false;
                        // payload2 holds the EntityId that addAttachment or populateAttachments
                        // stored on the row.
                        AttachmentEntity attachment = AttachmentProvider.getInstance().findByEntityId((String) control.payload2);
                        AuditProgramEntity auditProgramEntity = null;

                        // In the module matching ActionItemForm.opmModule, editing needs both the
                        // entity's CanDelete and module upload permission; in any other module,
                        // upload permission alone decides.
                        if (attachment != null && moduleName != null && moduleName.equalsIgnoreCase(ActionItemForm.opmModule)) {

                            if(attachment.CanDelete && CalendarActionItemRepository.getInstance().canUploadAttachment(moduleName))
                                canEditFile = true;
                            else
                                canEditFile = false;

                        } else
                            canEditFile = CalendarActionItemRepository.getInstance().canUploadAttachment(moduleName);

                        // Only when the owning action item's status id is 1004 or 1002 can the
                        // audit checks below override canEditFile. Each findActionItem call runs a
                        // new database query.
                        if(attachment != null && findActionItem(attachment.OwnerEntityId) != null && (findActionItem(attachment.OwnerEntityId).ActionItemStatusId == 1004
                                || findActionItem(attachment.OwnerEntityId).ActionItemStatusId == 1002
                        ))

                        {
                            auditProgramEntity = AuditManager.getInstance().loadAuditProgramByEntityId(findActionItem(attachment.OwnerEntityId).ParentSourceUID);
                            String auditOwnerId = AuditManager.getInstance().getProgramOwnership(findActionItem(attachment.OwnerEntityId).ParentSourceUID);
                            if (auditProgramEntity != null && auditProgramEntity.AuditTypeId != null) {
                                // If the audit program is not enabled for its owner, canEditFile
                                // becomes the negation of canEditFinding when SubTypeDataId is set
                                // and non-zero, and otherwise the negation of canEditAudit.
                                boolean canProcess = AuditManager.getInstance().isEnabledForProgram(auditProgramEntity.AuditTypeId, auditOwnerId);
                                if (!canProcess) {
                                    if(findActionItem(attachment.OwnerEntityId) != null && findActionItem(attachment.OwnerEntityId).SubTypeDataId != null && findActionItem(attachment.OwnerEntityId).SubTypeDataId != 0)
                                        canEditFile = !AuditManager.getInstance().canEditFinding( findActionItem(attachment.OwnerEntityId).ParentSourceUID, findActionItem(attachment.OwnerEntityId).SubTypeDataId);
                                    else
                                        canEditFile = !AuditManager.getInstance().canEditAudit(findActionItem(attachment.OwnerEntityId).ParentSourceUID);
                                }
                            }
                        }

                        if (canEditFile) {
                            // Only editable images open in the editor; every other case falls
                            // through to the image viewer.
                            if (attachment != null && AttachmentProvider.getInstance().isImage(attachment)) {
                                // The file is staged before the editor opens, so its copy's path
                                // is in AttachmentProvider.cache for deleteUnsaved to find.
                                AttachmentFragment2.this.stageAttachmentFile(attachment);
                                ImageEditorFragment fragment = new ImageEditorFragment();

                                fragment.setEntityId(6);
                                AttachmentFragment2.this.openingEditor = true;
                                fragment.setEditingExisting(true);
                                fragment.setAttachment(attachment);
                                // Tablets get the toolbar variant of the fragment replacement; the
                                // same split applies to the viewer.
                                if (checkifDeviceIsTablet()) {
                                    replaceFragmentWithToolbar(fragment, "ImageEditor", true);
                                } else {
                                    replaceFragment(fragment, "ImageEditor", true);
                                }
                                return;
                            }
                        }
                        showImageFragment(attachments, control.getValueId());
                        return;
                    } else if (AttachmentFragment2.this instanceof IncidentEmployeeFragment) {

                        // This branch marks the form as modified on any row tap, before checking
                        // edit rights.
                        AttachmentFragment2.this.modified = true;

                        IncidentEmployeeInvolvedEntity iv = IncidentDataManager.getInstance().getEmployeeInvolvedByEntityId(ownerEntityId);
                        AttachmentEntity attachment = AttachmentProvider.getInstance().findByEntityId((String) control.payload2);
                        // Editing needs both this fragment's editable flag and the employee
                        // record's CanUpdate.
                        if (AttachmentFragment2.this.editable && iv.CanUpdate) {
                            if (attachment != null && AttachmentProvider.getInstance().isImage(attachment)) {
                                AttachmentFragment2.this.stageAttachmentFile(attachment);
                                ImageEditorFragment fragment = new ImageEditorFragment();
                                fragment.setEntityId(15);
                                fragment.setEditingExisting(true);
                                // Unlike the action item path, the editor here is also told the
                                // image was updated.
                                fragment.setImageUpdated(true);
                                fragment.setAttachment(attachment);
                                if (checkifDeviceIsTablet()) {
                                    replaceFragmentWithToolbar(fragment, "ImageEditor", true);
                                } else {
                                    replaceFragment(fragment, "ImageEditor", true);
                                }
                                return;
                            }
                        }
                        showImageFragment(attachments, control.getValueId());
                        return;
                    }
                } else {
                    // Any other tap target inside a row is passed to onControlChanged, but only
                    // for attachment-action rows within range.
                    ArrayList<Control> controls = adapter.getVisibleItems();
                    if (position >=0 && position < controls.size()) {
                        Control control = controls.get(position);
                        if (control.getType() == LayoutIds.viewTypeAttachmentAction) {
                            onControlChanged(control);
                        }
                    }
                }
            }
            }

            @Override
            public void onItemTouch(View view, MotionEvent motionEvent) {
            }
        }));
    }



    /**
     * Walks the owner's attachments. Entities with no Id that were not temp-saved are passed to
     * existsInDb and dropped from the local list. For the rest, while the provider is busy, an
     * entry in the static cache matching the EntityId marks the entity saved, renames it to the
     * staged file and rebuilds its thumbnail.
     */
    @Override
    protected void deleteUnsaved() {
        AttachmentProvider ap = AttachmentProvider.getInstance();
        ArrayList<AttachmentEntity> hAttachments = ap.findAllByOwnersEntityId(ownerEntityId);
        Iterator<AttachmentEntity> entityIt = hAttachments.iterator();

        while (entityIt.hasNext()) {
            AttachmentEntity entity = entityIt.next();
            if(entity.Id == null && !entity.tempSaved) {
                //this is to be deleted
                ap.existsInDb(entity);
                entityIt.remove();
            } else {
                if (ap.busy) {
                    // The cache maps an EntityId to the absolute path written by
                    // stageAttachmentFile. For ModuleId 7 and LocalFilename "a.jpg",
                    // updateFileName receives "7_a.jpg".
                    for ( Object o : AttachmentProvider.cache.entrySet( ) ) {
                        Map.Entry entry = (Map.Entry) o;
                        String entityId = entity.EntityId.toString( );
                        if ( entityId.equals( entry.getKey( ) ) ) {
                            File pendingFile = new File(String.valueOf(entry.getValue( )));
                            Log.v("TAGCOPIED",AttachmentProvider.pendingFile.getAbsolutePath());
                            Log.v("TAGCOPIED1", AttachmentProvider.lastMessage);
                            ap.markAsSaved(entity.EntityId);
                            ap.updateFileName(pendingFile.getName(),entity.EntityId);
                            ap.createThumbnail(entity);

                        }

                    }

                }
            }
        }

    }

    /**
     * name is the row's value id, so the viewer can start at the tapped image.
     */
    private void showImageFragment(ArrayList attachments, String name) {
        // The viewer gets the full image list plus the tapped row's value id to start from; the
        // tag names the back-stack entry.
        ImageViewerFragment imageViewerFragment = new ImageViewerFragment();
        imageViewerFragment.images = attachments;
        imageViewerFragment.imageId = name;
        if (checkifDeviceIsTablet())
            replaceFragmentWithToolbar(imageViewerFragment, "calendar.image.fragment", true);
        else
            replaceFragment(imageViewerFragment, "calendar.image.fragment", true);

    }

    /**
     * Each receiver's filter uses the same action string that its onReceive checks.
     */
    private void registerReceivers() {
        if(!receiversRegistered) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
            manager.registerReceiver(controlClickReceiver, new IntentFilter("calendar.general.control.on.clicked"));
            manager.registerReceiver(attachmentAddedReceiver, new IntentFilter("com.quarivo.calendarentity.notification.attachment.added"));
            manager.registerReceiver(syncReceiver, new IntentFilter("com.quarivo.binaryoutboxmanager.startsync"));
            receiversRegistered = true;
            Log.v("CAM315","Broadcast receiver registered");
        }
    }

    /**
     * Matches by comparing each control's value with the entity's EntityId; addAttachment uses
     * this to reject duplicates.
     */
    private boolean containsAttachment(AttachmentEntity a) {
        for (Control control : (ArrayList<Control>) adapter.getControlsList()) {
            String id = control.getValue();
            if(AppUtils.objectsEqual(id, a.EntityId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the control an id and uniqId and inserts it before the "DocumentInfoCreatedUpdated"
     * control, or at the end if that control is absent. Returns the footer's new index when the
     * row is visible and the footer exists, and -1 otherwise.
     */
    private int addControl(Control control) {
        control.setId("attachment:" + attachmentCounter++);
        //uniqId to make each recyclerview attachment item unique
        control.uniqId = UNIQ_ID_BASE + attachmentCounter;
        ArrayList<Control> controls = adapter.getControlsList();
        // With controls [header, row, DocumentInfoCreatedUpdated], insertAt becomes 2, the new
        // control goes in at 2 and the footer shifts to 3.
        int insertAt = controls.size();
        for(int i = 0; i < controls.size(); i++) {
            //Check if it equals to controls last item "DocumentInfoCreatedUpdated"
            if ("DocumentInfoCreatedUpdated".equals(controls.get(i).getId())) {
                insertAt = i;
                break;
            }
        }
        //Insert attachment at second last postion
        controls.add(insertAt, control);

        // Hidden controls are inserted without notifying the adapter.
        if(!control.getHidden()) {
            //insertAt is updated so we do not care whats previous inserAt
            insertAt = -1;

            // The footer is looked up again. It now sits one past the new control, so in the
            // example it is found at 3, item 2 is reported inserted, and 3 is returned.
            controls = adapter.getControlsList();
            for(int i = 0; i < controls.size(); i++) {
                if ("DocumentInfoCreatedUpdated".equals(controls.get(i).getId())) {
                    insertAt = i;
                    break;
                }
            }

            if (insertAt >= 0) {
                adapter.notifyItemInserted(insertAt - 1);
                return insertAt;
            }
            // With no footer, the control was already appended at the end, so contains is true and
            // only the last index is reported.
            if(!controls.contains(control))
                controls.add(control);
            adapter.notifyItemInserted(controls.size()-1);

        }
        return -1;
    }

    /**
     * Returns -1 without adding anything when the entity is already shown, its file is at or above
     * the maximum upload size, or its type is not 1, 2 or 3.
     */
    protected  int addAttachment(AttachmentEntity a) {
        if(containsAttachment(a)){
            return -1;
        }

        AttachmentProvider ap = AttachmentProvider.getInstance();
        long maxFileSize = ap.getMaxUploadSize();
        // A file exactly at the limit is also rejected. The toast shows the size-exceeded label
        // followed by the limit formatted as a short file size.
        if(ap.getFileLength(a) >= maxFileSize) {
            Activity a1 = getActivity();
            if(a1 != null) {
                Toast.makeText(a1, String.format(
                        "%s %s",
                        LabelManager.getInstance().getLabel("lblMaxAttachSizeExceeded", 9),
                                Formatter.formatShortFileSize(a1, maxFileSize)), Toast.LENGTH_LONG).show();

            }
            return -1;

        }
        if (a != null) {
            // New attachments are always deletable, so they can be swiped away even when
            // restrictDelete is on.
            a.CanDelete = true;
        }

        Control control = new Control();
        // Type 1 becomes an image row, type 2 a video row and type 3 a file row, each with its own
        // icon glyph.
        switch (a.getType()) {
            case 1: {
                control.setType(LayoutIds.viewTypeImageAttachment);
                control.setIconchar("\ue3b0");
                break;
            }
            case 2: {
                control.setType(LayoutIds.viewTypeVideoAttachment);
                control.setIconchar("\ue049");
                break;
            }
            case 3: {
                control.setType(LayoutIds.viewTypeFileAttachment);
                control.setIconchar("\ue226");
                break;
            }
            default:
                return -1;
        }
        // The entity is stored only after its type is accepted, which keeps the list in step with
        // the rows.
        attachments.add(a);
        control.setValue(a.EntityId);
        control.payload2 = (Object) a.EntityId;

        return addControl(control);
    }

    /**
     * pos indexes the visible rows. The row is removed there, then the first control with the same
     * value is removed from the full list, and the first entity with that EntityId is removed from
     * attachments.
     */
    protected void removeAttachmentAt(int pos) {
        ArrayList<Control> controls = adapter.getVisibleItems();
        if (pos >= 0 && pos < controls.size()) {
            Control control = controls.get(pos);
            String value = control.getValue();
            control.setHidden(true);
            controls.remove(pos);

            //Remove corrosponding element for recyclerview
            controls = adapter.getControlsList();
            for(int i = 0; i < controls.size(); i++) {
                if(AppUtils.objectsEqual(value, controls.get(i).getValue())) {
                    controls.remove(i);
                    break;
                }
            }

            //Remove corrosponding element from attachment list
            for(int i = 0; i < attachments.size(); i++) {
                if(AppUtils.objectsEqual(value, ((AttachmentEntity)attachments.get(i)).EntityId)) {
                    attachments.remove(i);
                    break;
                }
            }

            // The adapter is told about the visible position; the form is marked modified and the
            // menu refreshed so the save item can show.
            adapter.notifyItemRemoved(pos);
            modified = true;
            invalidateOptionsMenu();
        }

    }

    /**
     * Returns null for a null id or when no row matches; otherwise it builds the entity from the
     * first row. The cursor is closed in finally either way.
     */
    public CalendarActionItemEntity findActionItem(String ownerEntityId) {
        Cursor cursor = null;
        CalendarActionItemEntity calendarActionEntity = null;
        String actionItemSQL;
        if (ownerEntityId != null) {
            actionItemSQL = CalendarActionItemEntity.getCalenderActionItemEntityByEntityId(ownerEntityId);
            cursor = DatabaseManager.getInstance().rawQuery(actionItemSQL);
        } else
            return null;

        try {

            if (cursor.moveToNext()) {
                calendarActionEntity = new CalendarActionItemEntity(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return calendarActionEntity;
    }

    /**
     * Acts only when the list is empty. It replaces the section's controls with a single
     * placeholder card whose "att:" id lets later code hide or strip it once attachments arrive.
     */
    protected void showNoRecordsControl() {
        if (attachments == null || attachments.size() <= 0) {
            adapter.clearSectionControls(UPLOAD_ATTACHMENT_SECTION_ID);

            Control control = addControlToSection("NO_RECORD_CARD", "att:" + ownerEntityId, UPLOAD_ATTACHMENT_SECTION_ID);
            if (control != null) {
                control.setValue("NO_RECORD_LABEL",
                        LabelManager.getInstance().getLabel("lblNoRecords", 9));
            }
        }
    }

    /**
     * Does nothing when the section is hidden. The count comes from the in-memory list when that
     * list is non-empty or loaded is set, since && binds tighter than ||. Only before the first
     * load does it query AttachmentProvider, so an empty list with two stored files shows "(2)".
     */
    protected void refreshAttachmentHeader(boolean addSmallLock) {
        Section section = adapter.findSection(UPLOAD_ATTACHMENT_SECTION_ID);

        if(AppUtils.objectsEqual(section.hidden, "YES")) {
            return;
        }

        int attachmentCount = 0;

        if(attachments != null && attachments.size() > 0 || loaded)
            attachmentCount = attachments.size();
        else {
            attachmentCount = AttachmentProvider.getInstance().findAllByOwnersEntityId(ownerEntityId).size();
        }
        section.title = String.format(
                Locale.getDefault(),
                "%s (%d)",
                LabelManager.getInstance().getLabel("lblAttachments", 9),
                        attachmentCount);
        if(addSmallLock)
            section.icon = "lock_small";
        // Once set, an empty list later reads as 0, and the no-records placeholder is shown.
        loaded = true;
        if(attachmentCount == 0) {
            showNoRecordsControl();
        }
        if (listener != null)
            listener.onAttachmentsChanged();

        // If the list is non-empty but the section has no control list, the rebuild is skipped.
        if(clearAttachmentControls(section))
            return;

        adapter.rebuildItems();
    }

    /**
     * With at least one attachment, strips "att:" placeholders from the section. Returns true only
     * when there are attachments but section.controls is null. For incident employee forms,
     * IncidentDataManager then decides the section's visibility.
     */
    private boolean clearAttachmentControls(Section section) {
        if (attachments != null && attachments.size() >= 1) {
            if (section.controls == null) {
                return true;
            }

            Iterator<Control> iterator = section.controls.iterator();

            while (iterator.hasNext()) {
                Control control = iterator.next();
                if(control.getId().startsWith("att:")) {
                    iterator.remove();
                }
            }
        }

        if (this instanceof IncidentEmployeeFragment) {

            IncidentDataManager.getInstance().setSectionHidden(section, attachments);

        }

        return false;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.ATTACHMENT_MENU, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int itemId = item.getItemId();

        // Request code 1 is the file picker and 2 is the camera. The audio item records straight
        // away when permission is present; otherwise 3 is the permission request code that
        // onRequestPermissionsResult checks.
        if (itemId == ResourceIds.fileMenu) {
            intent = fileChooser.createFilePickerIntent(getActivity());
            if (checkifDeviceIsTablet())
                ((MainActivity) getActivity()).setLocationChangeAllowed(true);
            if (intent != null) {
                // Restricts the picker to the MIME types AttachmentManager supports.
                intent.putExtra(Intent.EXTRA_MIME_TYPES, AttachmentManager.getSupportedMimeTypes());
                startActivityForResult(intent, 1);
            }
        } else if (itemId == ResourceIds.cameraMenu) {
            intent = fileChooser.createCameraIntent(getActivity());
            if (checkifDeviceIsTablet())
                ((MainActivity) getActivity()).setLocationChangeAllowed(true);
            if(intent != null) {
                startActivityForResult(intent, 2);
                Log.v("CAM315","Start external Camera app");
            }
        } else if (itemId == ResourceIds.audioMenu) {
            if(fileChooser.checkAudioPermission(getActivity(), 3))
                fileChooser.showAudioRecordDialog(getActivity(), ownerEntityId);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        StyledTypefaceSpan typefaceSpan = new StyledTypefaceSpan("", regularType);

        String saveLabel = LabelManager.getInstance().getLabel("lblSave", 9);
        //Save item
        SpannableString s = new SpannableString(saveLabel);
        // The span covers the whole label, so the save title uses regularType.
        s.setSpan(typefaceSpan, 0, s.length(), 0);
        menu.findItem(ResourceIds.saveMenu).setTitle(s);

        if(modified && canSave)
            menu.findItem(ResourceIds.saveMenu).setVisible(true);

        // Only one attachment may be added when the target id is 6
        boolean canAdd = true;
        // For example, with target id 6 and one attachment present, the file, camera and audio
        // items are all hidden.
        if(fileChooser.getTargetId() == 6 && attachments.size() != 0)
            canAdd = false;

        menu.findItem(ResourceIds.fileMenu).setVisible(canAdd && fileChooser.isFileAccessAllowed());
        menu.findItem(ResourceIds.cameraMenu).setVisible(canAdd && fileChooser.isCameraAvailable());
        menu.findItem(ResourceIds.audioMenu).setVisible(canAdd && fileChooser.isRecordingAllowed());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Handle the different results
        registerReceivers();
        fileChooser.handleActivityResult(requestCode, resultCode, returnedIntent, ownerEntityId);
        Log.d("CAM315", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + returnedIntent + "]");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A non-null intent means permission was granted. Request 3 opens the audio recorder and
        // any other code relaunches the intent under the same request code; on denial the menu is
        // refreshed.
        Intent i = fileChooser.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (i != null) {
            // Permission granted.
            if(requestCode == 3) {
                fileChooser.showAudioRecordDialog(getActivity(), ownerEntityId);
            }else
                startActivityForResult(i, requestCode);
        } else {
            invalidateOptionsMenu();
        }
    }

    /**
     * Sets the count title on every control whose id equals the section id and notifies the
     * adapter by that id.
     */
    private void updateSectionTitle(String id) {
        ArrayList<Control> controls = adapter.getControlsList();

        for(Control control : controls) {
            if(control.getId().equals(id)) {
                control.setTitle(String.format(
                        Locale.getDefault(),
                        "%s (%d)",
                        LabelManager.getInstance().getLabel("lblAttachments", 9),
                        attachments.size()
                ));
            }
            adapter.notifyControlChangedById(id);
        }
    }

    /**
     * A null input is ignored. Otherwise the section is cleared and rebuilt with one row per
     * entity, each also appended to the section's own control list. The attachments field is not
     * changed, and an empty input shows the placeholder.
     */
    protected void populateAttachments(ArrayList input) {
        if(input == null) {
            return;
        }

        adapter.clearSectionControls(UPLOAD_ATTACHMENT_SECTION_ID);
        adapter.rebuildItems();

        for(Object ao : input) {
            AttachmentEntity a = (AttachmentEntity)ao;
            Control control = new Control();
            switch (a.getType()) {
                case 1: {
                    control.setType(LayoutIds.viewTypeImageAttachment);
                    control.setIconchar("\ue3b0");
                    break;
                }
                case 2: {
                    control.setType(LayoutIds.viewTypeVideoAttachment);
                    control.setIconchar("\ue049");
                    break;
                }
                case 3: {
                    control.setType(LayoutIds.viewTypeFileAttachment);
                    control.setIconchar("\ue226");
                    break;
                }
            }
            control.setValue(a.EntityId);
            control.payload2 = (Object) a.EntityId;
            addControl(control);
            adapter.findSection(UPLOAD_ATTACHMENT_SECTION_ID).controls.add(control);
        }

        if(input != null && input.size() <= 0) {
            showNoRecordsControl();
        }
    }

    protected void syncAttachments() {
        // Passes the field itself, so the rows are rebuilt from what is already held in memory.
        populateAttachments(attachments);
        invalidateOptionsMenu();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with onStop, which unregisters all three receivers and clears the flag so the
        // next onStart registers them again.
        registerReceivers();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        manager.unregisterReceiver(controlClickReceiver);
        manager.unregisterReceiver(attachmentAddedReceiver);
        manager.unregisterReceiver(syncReceiver);
        receiversRegistered = false;
        Log.v("CAM315","Broadcast receiver Unregistered");
    }

    // Copies the attachment to a module-prefixed file and records it as pending
    private void stageAttachmentFile(AttachmentEntity attachment) {
        try {
            // The source and the copy both live in the app's external files directory, and the
            // copy is named with ModuleId plus "_" plus LocalFilename, such as "12_photo.jpg".
            // pendingFile, lastMessage, cache and busy are static and are read later by
            // deleteUnsaved; any failure is only logged.
            File outputFile = AppContextHolder.getInstance().getContext().getExternalFilesDir(null);
            File cacheFile = new File(outputFile, attachment.LocalFilename);
            File newFile = new File(outputFile, attachment.ModuleId + "_" + attachment.LocalFilename);
            AttachmentProvider.pendingFile = AttachmentProvider.getInstance().copyFile(cacheFile, newFile);
            AttachmentProvider.lastMessage = attachment.EntityId;
            AttachmentProvider.cache.put(AttachmentProvider.lastMessage, AttachmentProvider.pendingFile.getAbsolutePath());
            AttachmentProvider.busy = true;
            Log.v("TAG", AttachmentProvider.pendingFile.getAbsolutePath());
        }catch (Exception e){
            e.printStackTrace();
        }

    }


}
