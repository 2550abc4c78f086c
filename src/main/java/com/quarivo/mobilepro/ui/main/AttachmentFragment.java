/*
 * Shows an entity's attachments as rows of a RecyclerView adapter and lets the user add, swipe
 * away and open them. New files come in through activity results passed to an AttachmentManager,
 * or through a local broadcast naming a stored entity. That entity becomes a row through
 * addAttachment, which keeps the attachments list and the adapter's full and visible control lists
 * in step, and removeAttachmentAt undoes all three. A subclass installs one of the two touch
 * setups, and a row tap then branches on the concrete subclass to open an image viewer or an image
 * editor. Before the editor opens, the image is copied and the copy's path is left in static
 * AttachmentProvider fields that deleteUnsaved reads later. Receivers are registered in onStart or
 * onActivityResult and dropped in onStop.
 */
package com.quarivo.mobilepro.ui.main;

import app.audit.AuditManager;
import app.audit.findings.AuditFindingDetailFragment;
import app.audit.ui.AuditQuestionAttachmentsFragment;
import app.calendar.ui.ImageViewerFragment;
import app.core.AppContextHolder;
import app.core.AttachmentManager;
import app.core.AttachmentProvider;
import app.core.LabelManager;
import app.editor.ImageEditorFragment;
import app.incident2.IncidentDataManager;
import swipe.AssetRepository;
import swipe.GestureItemTouchListener;
import swipe.ItemClickListener;
import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.ResourceIds;
import swipe.SwipeItem;
import swipe.SwipeItemHolder;
import app.util.AppUtils;
import app.util.DensityUtils;
import app.util.StyledTypefaceSpan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.CannedAttachmentsEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.model.Control;

import incident.ui.IncidentAttachmentsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base screen for a list of attachment rows kept in adapter. Subclasses supply
 * loadAttachments. The behaviour of a row tap depends on which subclass this is.
 */
public abstract class AttachmentFragment extends JsonFilterFragment {

    /**
     * Static, so one list is shared by every instance of every subclass; the attachment-added
     * receiver appends to it even when addAttachment refused the entity.
     */
    protected static ArrayList attachmentList=new ArrayList();
    /**
     * Added to the running counter to form each row's uniqId, so those ids stay above this offset.
     */
    private static final Long uniqIdOffset = 1000L;
    /**
     * Save appears in onPrepareOptionsMenu only when this is true and the screen is modified.
     */
    protected boolean saveEnabled;
    /**
     * When set, new rows carry it as their payload, and row taps append savedAttachments to the
     * image list.
     */
    protected Long questionId;
    /**
     * Read only by the incident branch of the editable row tap, as one of the conditions for
     * opening the image editor.
     */
    public boolean canEdit;
    /**
     * Must be non-null before a row tap on an incident screen, because its DetailReportStatus and
     * EntityId are read without a check.
     */
    public IncidentReportEntity incidentReport;
    /**
     * Numbers the ids of rows made by addControl; it only grows, so the id of a removed row is not
     * handed out again.
     */
    private int attachmentCounter;
    /**
     * Created by whichever touch setup runs; the swipe callbacks and the tap handler both read it
     * back.
     */
    private AssetRepository swipeHelper;
    /**
     * Opens an attachment in an external app when a row control broadcasts a click, with the
     * entity id as the extra under the action name and an optional question id beside it.
     */
    private final BroadcastReceiver controlClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("calendar.general.control.on.clicked")) {

                // A null entity id ends the handling without opening anything.
                String entityId = intent.getStringExtra("calendar.general.control.on.clicked");
                String questionIdString;
                Long questionId=null;
                // A missing extra and the literal text null both leave questionId null; any other
                // value must parse as a long, or Long.valueOf throws NumberFormatException.
                if (intent.getStringExtra("calendar.general.control.on.clicked.question") != null && !intent.getStringExtra("calendar.general.control.on.clicked.question").equalsIgnoreCase("null")) {
                    questionIdString = intent.getStringExtra("calendar.general.control.on.clicked.question");
                    questionId = Long.valueOf(questionIdString);
                }
                if (entityId != null) {

                    AttachmentProvider attachmentProvider = AttachmentProvider.getInstance();
                    AttachmentEntity attachmentEntity = attachmentProvider.findByEntityId(entityId);
                    // With no stored attachment for the id, a canned attachment found by the
                    // question id is turned into an attachment entity instead.
                    if(attachmentEntity == null && questionId!=null){
                        CannedAttachmentsEntity cannedAttachmentsEntity = AttachmentProvider.getInstance().findCannedById(questionId);
                        if(cannedAttachmentsEntity!=null) {
                            attachmentEntity = AuditManager.getInstance().createAttachmentFromCanned(cannedAttachmentsEntity, null);
                        }
                    }

                    // Nothing happens when neither lookup gives an entity or when its file is not
                    // present.
                    if (attachmentEntity != null && attachmentProvider.fileExists(attachmentEntity)) {
                        File file = attachmentProvider.getFile(attachmentEntity);
                        if (file != null) {

                            // ContentType is used as a file extension; when the platform map knows
                            // no type for it, the app's own table is tried, and the type may still
                            // come out null.
                            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(attachmentEntity.ContentType);
                            if (type == null) {
                                type = AppUtils.getMimeTypeFromExtension(attachmentEntity.ContentType);
                            }
                            Intent fileIntent = new Intent(Intent.ACTION_VIEW);
                            // The file is exposed through the app's FileProvider authority, and
                            // the grant flags let the receiving app read and write that uri;
                            // NEW_TASK is added as well.
                            Uri uri = FileProvider.getUriForFile(getActivity(), "com.quarivo.mobilepro.provider", file);
                            fileIntent.setDataAndType(uri, type);
                            fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            fileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(fileIntent);
                            } catch (ActivityNotFoundException e) {
                                AttachmentManager.showNoAppDialog(fileIntent, getActivity());
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Supplies the picker, camera, video and recorder intents and handles their results; the menu
     * and result methods use it without null checks, so a subclass must set it first.
     */
    protected AttachmentManager menuHelper;
    /**
     * Holds the AttachmentEntity behind each attachment row; addAttachment appends to it, and
     * removeAttachmentAt removes the entry whose EntityId matches the row's control value.
     */
    protected ArrayList attachments = new ArrayList();
    /**
     * Extra entities added to the image list on row taps when a question id is set, and used in
     * place of that list for rows whose control carries an attachment id on question screens.
     */
    protected ArrayList savedAttachments=new ArrayList();
    /**
     * Owner id used to look up images and unsaved entities and passed to every add action; it
     * stays null until setParentEntity runs.
     */
    protected String parentEntityId;
    /**
     * When the binary outbox starts a sync, the visible rows are rebuilt from the full control
     * list.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.binaryoutboxmanager.startsync")) {
                refreshAttachments();
            }
        }

    };
    /**
     * Adds a row when the entity id of a newly stored attachment is broadcast.
     */
    private final BroadcastReceiver attachmentAddedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("CAM315","Broadcast received, adding attachment");
            if (intent.getAction().equalsIgnoreCase("com.quarivo.calendarentity.notification.attachment.added")) {

                String entityId = intent.getStringExtra("com.quarivo.calendarentity.notification.attachment.added");
                if (entityId != null) {

                    AttachmentProvider attachmentProvider = AttachmentProvider.getInstance();
                    AttachmentEntity attachmentEntity = attachmentProvider.findByEntityId(entityId);
                    if (attachmentEntity != null) {
                        // The screen is marked modified and the menu rebuilt even when
                        // addAttachment returned -1 for a duplicate or oversized file.
                        addAttachment(attachmentEntity);
                        attachmentList.add(attachmentEntity);
                        modified = true;
                        invalidateOptionsMenu();
                    }
                }
            }
        }
    };
    /**
     * Guards against registering the three receivers twice, since both onStart and
     * onActivityResult call registerReceivers; onStop resets it.
     */
    private boolean receiversRegistered = false;

    /**
     * Removes the swiped row from the visible list, then the first control with the same value
     * from the full list, then the first entity with that EntityId from attachments, so the three
     * stay aligned. A position outside the visible list does nothing. Only the in-memory lists and
     * the adapter change in this method.
     */
    private void removeAttachmentAt(int position) {
        final ArrayList visibleControls = adapter.getVisibleControls();
        if (position >= 0 && position < visibleControls.size()) {

            // The value is read before the removal because it is the key for finding the matching
            // control and entity.
            String valueId = ((Control) (visibleControls.get(position))).getValue();
            visibleControls.remove(position);

            ArrayList controls = adapter.getControls();
            for (int i = 0; i < controls.size(); i++) {
                if (AppUtils.objectsEqual(valueId, ((Control) (controls.get(i))).getValue())) {
                    controls.remove(i);
                    break;
                }
            }

            for (int i = 0; i < attachments.size(); i++) {
                if (AppUtils.objectsEqual(valueId, ((AttachmentEntity) (attachments.get(i))).EntityId)) {
                    attachments.remove(i);
                    break;
                }
            }

            adapter.notifyItemRemoved(position);
            // Marks the screen modified, so Save can show once the menu is prepared again.
            modified = true;
            invalidateOptionsMenu();
        }
    }

    /**
     * Returns the index of the first entity whose EntityId matches and whose image loads. With no
     * such entity, including for an empty or null list, it returns 0, so callers open the first
     * item. Example: for ids a, b and c where the image of b fails to load, a search for b returns
     * 0.
     */
    private int findAttachmentIndex(ArrayList objects, String EntityId) {
        if (objects != null && objects.size() > 0) {
            for (int i = 0; i < objects.size(); i++) {
                if (AppUtils.objectsEqual(EntityId, ((AttachmentEntity) (objects.get(i))).EntityId) && AttachmentProvider.loadImage(((AttachmentEntity) (objects.get(i)))) != null) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Gives the control a fresh id and uniqId and inserts it before the DocumentInfoCreatedUpdated
     * row, or at the end if there is none, in the full list and, unless hidden, the visible list.
     * Example: with the counter at 4 the id becomes attachment:4, the counter 5 and the uniqId
     * 1005. The visible index is returned only when the row went before that info row; appending
     * at the end and hidden controls both give -1.
     */
    private int addControl(Control control) {

        // The attachment: prefix is what canSwipe checks, so only rows made here can be swiped.
        control.setId("attachment:" + (attachmentCounter++));
        control.uniqId = uniqIdOffset + attachmentCounter;

        ArrayList allControls = adapter.getControls();

        int index = allControls.size();
        for (int i = 0; i < allControls.size(); i++) {
            if ("DocumentInfoCreatedUpdated".equals(((Control) (allControls.get(i))).getId())) {
                index = i;
                break;
            }
        }
        allControls.add(index, control);


        // Hidden controls live only in the full list, so the adapter is told of no insertion for
        // them.
        if (!control.getHidden()) {
            ArrayList visibleControls = adapter.getVisibleControls();
            for (int i = 0; i < visibleControls.size(); i++) {
                if ("DocumentInfoCreatedUpdated".equals(((Control) (visibleControls.get(i))).getId())) {
                    visibleControls.add(i, control);
                    // The adapter is notified at the exact position, so only that row is inserted
                    // on screen.
                    adapter.notifyItemInserted(i);
                    return i;
                }
            }
            visibleControls.add(control);
            adapter.notifyItemInserted(visibleControls.size() - 1);
        }

        return -1;
    }

    /**
     * Searches the full control list, hidden rows included, for a value equal to the entity id.
     */
    private boolean containsAttachment(AttachmentEntity attachmentEntity) {
        ArrayList allControls = adapter.getControls();
        for (Control control : (ArrayList<Control>) allControls) {
            if (AppUtils.objectsEqual(control.getValue(), attachmentEntity.EntityId))
                return true;
        }
        return false;
    }

    /**
     * Opens the viewer over fileItems at the tapped image. A row with no payload uses the
     * control's value id; a row with a payload uses payload2, and when payload2 is null the
     * viewer's imageId is left unset. Tablets use the toolbar variant of the transaction.
     */
    private void showImageFragment(ArrayList fileItems, Control control) {
        ImageViewerFragment fragment = new ImageViewerFragment();
        fragment.images = fileItems;
        if (control.payload == null) {
            fragment.imageId = control.getValueId();
        } else {
            if (control.payload2 != null) {
                fragment.imageId = (String) control.payload2;
            }
        }
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(fragment, "calendar.image.fragment", true);
        } else {
            replaceFragment(fragment, "calendar.image.fragment", true);
        }
    }

    /**
     * Registers all three receivers on the local broadcast manager, each filtered on the action
     * its onReceive checks.
     */
    private void registerReceivers() {
        if (!receiversRegistered) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            localBroadcastManager.registerReceiver(controlClickReceiver, new IntentFilter("calendar.general.control.on.clicked"));
            localBroadcastManager.registerReceiver(attachmentAddedReceiver, new IntentFilter("com.quarivo.calendarentity.notification.attachment.added"));
            localBroadcastManager.registerReceiver(syncReceiver, new IntentFilter("com.quarivo.binaryoutboxmanager.startsync"));
            receiversRegistered = true;
            Log.v("CAM315","Broadcast receiver registered");
        }
    }

    /**
     * Turns an entity into a row and returns the visible index from addControl. It returns -1 when
     * the entity already has a row, when its file is not below the maximum upload size, or when
     * its type is not 1, 2 or 3. The entity joins attachments only after all three checks pass, so
     * a rejected entity never gets out of step with the controls.
     */
    protected int addAttachment(AttachmentEntity attachmentEntity) {

        // if containes do not add
        if (containsAttachment(attachmentEntity)) {
            return -1;
        }

        AttachmentProvider attachmentProvider = AttachmentProvider.getInstance();
        long maxUploadSize = attachmentProvider.getMaxUploadSize();
        // The comparison is strict: with a maximum of 10 MB, a file of exactly 10 MB is rejected,
        // and a toast shows the label followed by the formatted limit.
        if (attachmentProvider.getFileLength(attachmentEntity) < maxUploadSize) {

            Control control = new Control();

            // The type picks the row layout and icon; any other type returns before anything is
            // added.
            switch (attachmentEntity.getType()) {
                case 1: {
                    control.setType(LayoutIds.photoAttachment);
                    control.setIconchar("\ue3b0");
                    break;
                }
                case 2: {
                    control.setType(LayoutIds.mediaAttachment);
                    control.setIconchar("\ue049");
                    break;
                }
                case 3: {
                    control.setType(LayoutIds.fileAttachment);
                    control.setIconchar("\ue226");
                    break;
                }
                default: {
                    return -1;
                }
            }

            attachments.add(attachmentEntity);
            control.setValue(attachmentEntity.EntityId);
            // The fragment's question id wins over the entity's own; payload stays null when both
            // are null, which later sends taps to the control's value id.
            if (questionId != null) {
                control.payload = questionId;
            } else {
                if (attachmentEntity.questionId != null) {
                    control.payload = (attachmentEntity.questionId);
                }
            }
            // payload2 and payloadAttachmentId are what row taps use to find the entity and to
            // choose the saved list.
            control.payload2 = attachmentEntity.EntityId;
            control.payloadAttachmentId = attachmentEntity.Id;
            return addControl(control);
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {

                Toast.makeText(activity, String.format("%s %s", LabelManager.getInstance().getLabel("lblMaxAttachSizeExceeded", 9), Formatter.formatShortFileSize(activity, maxUploadSize)), Toast.LENGTH_LONG).show();
            }

            return -1;
        }
    }

    /**
     * Opens the file picker for a new attachment of parentEntityId.
     */
    protected void attachFile() {
        // Request code 1 ties the picker result to menuHelper.handleActivityResult; on tablets the
        // activity's location-change flag is set first, and a null intent launches nothing.
        Intent intent = menuHelper.createFilePickerIntent(getActivity());
        if (checkifDeviceIsTablet())
            ((MainActivity) getActivity()).setLocationChangeAllowed(true);

        if (intent != null) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, AttachmentManager.getSupportedMimeTypes());
            startActivityForResult(intent, 1);
        }
    }

    /**
     * New attachments, the camera and the recorder are stored against this entity.
     */
    protected void setParentEntity(BaseSyncEntity entity) {
        // Only the id is kept, so the entity must not be null.
        parentEntityId = entity.EntityId;
    }

    /**
     * The Save item: loadAttachments is the subclass's save step.
     */
    protected void onSaveSelected() {
        // Goes through loadAttachmentsAsync, so the work is posted to the recycler view instead of
        // running inside the menu callback.
        loadAttachmentsAsync();
    }

    /**
     * Rebuilds the visible list from the full control list and refreshes menu visibility; the sync
     * receiver calls it.
     */
    protected void refreshAttachments() {
        adapter.rebuildVisibleControls();
        invalidateOptionsMenu();
    }

    protected abstract void loadAttachments();


    /**
     * Walks every attachment owned by parentEntityId. Entities with a null Id that are not
     * temporarily saved are passed to existsInDb and dropped from the walked list. While the busy
     * flag set by the editor path is on, each other entity with a cache entry under its EntityId
     * is marked saved, renamed to the file name of the cached copy and given a new thumbnail.
     */
    @Override
    protected void deleteUnsaved() {
        ArrayList<AttachmentEntity> attachmentEntities = AttachmentProvider.getInstance().findAllByOwnersEntityId(parentEntityId);
        for (Iterator<AttachmentEntity> iterator = attachmentEntities.iterator(); iterator.hasNext(); ) {
            AttachmentEntity attachmentEntity = iterator.next();
            if (attachmentEntity.Id == null && !attachmentEntity.tempSaved) {
                AttachmentProvider.getInstance().existsInDb(attachmentEntity);
                iterator.remove();
            }else   if(AttachmentProvider.busy) {
                for(Map.Entry entry: (Set<Map.Entry>) AttachmentProvider.cache.entrySet()){
                    if(attachmentEntity.EntityId.equals(entry.getKey()))
                    {
                        // The cached value is the absolute path of the copy made before the editor
                        // opened, so only the last part of that path is stored as the name.
                        File file= new File(String.valueOf(entry.getValue()));
                        // These logs dereference pendingFile and lastMessage, which the tap
                        // handlers set together with the cache entries.
                        Log.v("TAGCOPIED",AttachmentProvider.pendingFile.getAbsolutePath());
                        Log.v("TAGCOPIED1",AttachmentProvider.lastMessage);
                        AttachmentProvider.getInstance().markAsSaved(attachmentEntity.EntityId);
                        AttachmentProvider.getInstance().updateFileName(file.getName(),attachmentEntity.EntityId);
                        AttachmentProvider.getInstance().createThumbnail(attachmentEntity);

                    }
                }
            }
        }
    }

    /**
     * Posting to the recycler view defers loadAttachments until the current event has finished;
     * recyclerView must exist by then.
     */
    protected void loadAttachmentsAsync() {
        recyclerView.post(this::loadAttachments);
    }

    /**
     * Installs swipe-to-remove and tap handling for screens whose rows may be removed when
     * editable is true. A tapped attachment row opens the viewer or the editor, depending on
     * whether this is an audit finding, audit question or incident screen.
     */
    protected void setupEditableTouchHandling(final Boolean editable) {
        swipeHelper = new AssetRepository(new SwipeItemHolder(recyclerView), new AssetRepository.SwipeCallback() {
            @Override
            public boolean canSwipe(int position) {
                // A swipe needs an editable screen, no other open row, a position in range and an
                // attachment row; other rows, such as the document info row, never swipe.
                if (!editable) {
                    return false;
                }

                if (swipeHelper.isItemOpen()) {
                    return false;
                }

                final ArrayList visibleControls = adapter.getVisibleControls();
                if (position < 0 || position >= visibleControls.size()) {
                    return false;
                }

                Control control = (Control) visibleControls.get(position);
                if (!control.getId().startsWith("attachment:")) {
                    return false;
                }

                return true;
            }

            @Override
            public void onSwiped(SwipeItem swipeItem, int position) {
                onSwipeRemove((SwipeItemHolder) swipeItem, position);
            }

            public void onSwipeRemove(SwipeItemHolder viewHolder, int position) {
                removeAttachmentAt(position);
            }
        });

        // The revealed action is 80 dp wide, converted to whole pixels for this screen's density.
        swipeHelper.actionWidth = Math.round(DensityUtils.dpToPx(80.0F));
        recyclerView.setOnTouchListener(swipeHelper);
        // Any scroll closes the open row, and swiping is switched off while the list is being
        // dragged and back on in the other states.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                swipeHelper.closeOpenItem();
                swipeHelper.setSwipeEnabled((newState != RecyclerView.SCROLL_STATE_DRAGGING));
            }
        });
        recyclerView.addOnItemTouchListener(new GestureItemTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemTouch(View view, MotionEvent motionEvent) {
            }

            @Override
            public void onItemClick(View view, int position) {

                // A tap on the revealed action runs it, and a tap anywhere else while a row is
                // open only closes that row.
                if (view.getId() == ResourceIds.swipeActionButton) {
                    swipeHelper.triggerItemAction();
                    return;
                }

                if (swipeHelper.isItemOpen()) {
                    swipeHelper.closeOpenItem();
                    return;
                }

                Log.d("AttachmentFragment", "onItemClick() called with: view = [" + view + "], position = [" + position + "]");

                // Taps on input fields keep their focus; any other tap first hides the keyboard
                // and moves focus to focusTarget.
                if (view.getId() != ResourceIds.inputField) {

                    Activity activity = getActivity();
                    if (activity != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                    }
                    focusTarget.requestFocus();

                    if (view.getId() == ResourceIds.attachmentRow) {
                        // The image list holds every image owned by the parent plus, when a
                        // question id is set, the saved attachments; the canned lookup beside it
                        // is not used.
                        final ArrayList filesItems = AttachmentProvider.getInstance().findAllByOwnersEntityIdAndImage(parentEntityId);
                        AttachmentProvider.getInstance().findAllCannedByEntityId(questionId);
                        if (questionId != null && savedAttachments != null) {
                            filesItems.addAll(savedAttachments);
                        }
                        Control control = (Control) adapter.getVisibleControls().get(position);
                        // For findings, edit rights are checked only while FindingStatus equals
                        // 1001. The sub-type chooses between the finding and the audit check, and
                        // a program enabled for its type and ownership clears canEditImage again.
                        // The editor then opens when canEditImage is false and the finding's
                        // CanUpdate is set; every other case opens the viewer.
                        if (AttachmentFragment.this instanceof AuditFindingDetailFragment) {
                            AuditFindingEntity auditFindingEntity = AuditManager.getInstance().getFindingByFilter(parentEntityId);
                            Boolean canEditImage = false;
                            if (AppUtils.objectsEqual(auditFindingEntity.FindingStatus, 1001L)) {
                                if (auditFindingEntity.SubTypeDataId != null && auditFindingEntity.SubTypeDataId != 0) {
                                    canEditImage = AuditManager.getInstance().canEditFinding(auditFindingEntity.AuditProgramEntityId, auditFindingEntity.SubTypeDataId);
                                } else {
                                    canEditImage = AuditManager.getInstance().canEditAudit(auditFindingEntity.AuditProgramEntityId);
                                }

                                AuditProgramEntity auditProgramEntity = AuditManager.getInstance().loadAuditProgramByEntityId(auditFindingEntity.AuditProgramEntityId);
                                String ownership = AuditManager.getInstance().getProgramOwnership(auditFindingEntity.AuditProgramEntityId);
                                boolean testik = AuditManager.getInstance().isEnabledForProgram(auditProgramEntity.AuditTypeId, ownership);
                                if (testik)
                                    canEditImage = false;

                            }
                            if (!canEditImage && auditFindingEntity.CanUpdate) {
                                modified = true;

                                // The entity id is chosen the same way showImageFragment picks its
                                // image, so the editor and the viewer start from the same item.
                                String entityId = "";
                                if (control.payload == null) {
                                    entityId = control.getValueId();
                                } else {
                                    if (control.payload2 != null) {
                                        entityId = (String) control.payload2;
                                    }
                                }

                                int index = findAttachmentIndex(filesItems, entityId);
                                // An empty list gives null; otherwise the fallback index 0 of
                                // findAttachmentIndex picks the first entity when nothing matched.
                                AttachmentEntity attachmentEntity1 = filesItems.isEmpty() ? null : (AttachmentEntity) filesItems.get(index);
                                if (attachmentEntity1 != null && AttachmentProvider.isImage(attachmentEntity1)) {
                                    // Copies the image within the external files directory as
                                    // ModuleId, an underscore and LocalFilename, so 7 and a.jpg
                                    // give 7_a.jpg. The copy path, the entity id and the busy flag
                                    // go into static AttachmentProvider fields that deleteUnsaved
                                    // reads later. A failure is only printed, and the editor still
                                    // opens.
                                    try {
                                        File externalFilesDir = AppContextHolder.getInstance().getContext().getExternalFilesDir(null);
                                        File file = new File(externalFilesDir, attachmentEntity1.LocalFilename);
                                        File file3 = new File(externalFilesDir, attachmentEntity1.ModuleId + "_" + attachmentEntity1.LocalFilename);
                                        AttachmentProvider.getInstance();
                                        AttachmentProvider.pendingFile = AttachmentProvider.copyFile(file, file3);
                                        AttachmentProvider.lastMessage = attachmentEntity1.EntityId;
                                        AttachmentProvider.cache.put(AttachmentProvider.lastMessage, AttachmentProvider.pendingFile.getAbsolutePath());
                                        AttachmentProvider.busy = true;
                                        Log.v("TAG", AttachmentProvider.pendingFile.getAbsolutePath());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ImageEditorFragment imageEditorFragment = new ImageEditorFragment();
                                    // Audit screens pass 11 to the editor, while incident screens
                                    // pass 15.
                                    imageEditorFragment.setEntityId(11L);
                                    imageEditorFragment.setEditingExisting(true);
                                    imageEditorFragment.setAttachment((AttachmentEntity) filesItems.get(index));

                                    if (checkifDeviceIsTablet()) {
                                        replaceFragmentWithToolbar(imageEditorFragment, "ImageEditor", true);
                                    } else {
                                        replaceFragment(imageEditorFragment, "ImageEditor", true);
                                    }
                                } else {
                                    showImageFragment(filesItems, control);


                                }

                            } else {
                                showImageFragment(filesItems, control);
                            }

                        } else if (AttachmentFragment.this instanceof AuditQuestionAttachmentsFragment) {
                            // Question screens mark the form modified on any row tap, and a row
                            // whose control carries an attachment id searches only
                            // savedAttachments.
                            modified = true;
                            Long attachmentId = (Long) ((Control) adapter.getVisibleControls().get(position)).payloadAttachmentId;
                            if (attachmentId != null && savedAttachments != null) {
                                filesItems.clear();
                                filesItems.addAll(savedAttachments);
                            }
                            String entityId = "";
                            if (control.payload == null) {
                                entityId = control.getValueId();
                            } else {
                                if (control.payload2 != null) {
                                    entityId = (String) control.payload2;
                                }
                            }

                            int index = findAttachmentIndex(filesItems, entityId);
                            AttachmentEntity attachmentEntity1 = filesItems.isEmpty() ? null : (AttachmentEntity) filesItems.get(index);

                            if (attachmentEntity1 != null && AttachmentProvider.isImage(attachmentEntity1)) {
                                // Images of type default_Question open in the viewer, without the
                                // copy or the editor.
                                if (attachmentEntity1.Type != null && attachmentEntity1.Type.equalsIgnoreCase("default_Question")) {
                                    showImageFragment(filesItems, control);
                                    return;
                                }

                                // Same copy and static bookkeeping as on finding screens, read
                                // later by deleteUnsaved.
                                try {
                                    File externalFilesDir = AppContextHolder.getInstance().getContext().getExternalFilesDir(null);
                                    File file = new File(externalFilesDir, attachmentEntity1.LocalFilename);
                                    File file3 = new File(externalFilesDir, attachmentEntity1.ModuleId + "_" + attachmentEntity1.LocalFilename);
                                    AttachmentProvider.getInstance();
                                    AttachmentProvider.pendingFile = AttachmentProvider.copyFile(file, file3);
                                    AttachmentProvider.lastMessage = attachmentEntity1.EntityId;
                                    AttachmentProvider.cache.put(AttachmentProvider.lastMessage, AttachmentProvider.pendingFile.getAbsolutePath());
                                    AttachmentProvider.busy = true;
                                    Log.v("TAG", AttachmentProvider.pendingFile.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ImageEditorFragment imageEditorFragment = new ImageEditorFragment();
                                imageEditorFragment.setEntityId(11L);
                                imageEditorFragment.setEditingExisting(true);
                                imageEditorFragment.setAttachment((AttachmentEntity) filesItems.get(index));

                                if (checkifDeviceIsTablet()) {
                                    replaceFragmentWithToolbar(imageEditorFragment, "ImageEditor", true);
                                } else {
                                    replaceFragment(imageEditorFragment, "ImageEditor", true);
                                }
                            } else {
                                showImageFragment(filesItems, control);
                            }

                        } else  if (AttachmentFragment.this instanceof IncidentAttachmentsFragment) {
                            // Incident rows find their entity directly by payload2 rather than
                            // through the image list. The employee lookup and the second image
                            // lookup here are not used.
                            modified = true;

                            IncidentDataManager.getInstance().getEmployeeInvolvedByEntityId(parentEntityId);
        AttachmentEntity attachmentEntity1=   AttachmentProvider.getInstance().findByEntityId((String) control.payload2);

        AttachmentProvider.getInstance().findAllByOwnersEntityIdAndImage(parentEntityId);
        // All rows are redrawn before either fragment opens.
        adapter.notifyDataSetChanged();
        // The editor opens when the report status is not 1000 or completed reports may still be
        // edited, the fragment's canEdit is set and the entity is an image; otherwise the viewer
        // opens.
        if ((incidentReport.DetailReportStatus.longValue() != 1000L || (IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId))) && canEdit && AttachmentProvider.isImage(attachmentEntity1)) {

                // Same copy and static bookkeeping as on audit screens, read later by
                // deleteUnsaved.
                try {
                    File externalFilesDir = AppContextHolder.getInstance().getContext().getExternalFilesDir(null);
                    File file = new File(externalFilesDir, attachmentEntity1.LocalFilename);
                    File file3 = new File(externalFilesDir, attachmentEntity1.ModuleId + "_" + attachmentEntity1.LocalFilename);
                    AttachmentProvider.getInstance();
                    AttachmentProvider.pendingFile = AttachmentProvider.copyFile(file, file3);

                    AttachmentProvider.lastMessage = attachmentEntity1.EntityId;
                    AttachmentProvider.cache.put(AttachmentProvider.lastMessage, AttachmentProvider.pendingFile.getAbsolutePath());
                    AttachmentProvider.busy = true;
                    Log.v("TAG", AttachmentProvider.pendingFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any failure while building or showing the editor is swallowed, leaving the list
                // on screen.
                try {
                    ImageEditorFragment imageEditor = new ImageEditorFragment();
                    // modified was already set at the start of this branch.
                    if ((IncidentDataManager.getInstance().isReportPermissionGranted() || !IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId))) {
                        modified = true;
                    }
                    imageEditor.setEditingExisting(true);
                    imageEditor.setEntityId(15L);
                    imageEditor.setAttachment(attachmentEntity1);
                    if (checkifDeviceIsTablet()) {
                        replaceFragmentWithToolbar(imageEditor, "ImageEditor", true);
                    } else {
                        // Incident screens use setFragment on phones, not replaceFragment as the
                        // other branches do.
                        setFragment(imageEditor, "ImageEditor", true);
                    }
                } catch (Exception f) {
                    // the editor is simply not shown
                }
        } else {
            // The viewer gets the parent's image list and opens at the control's value id, without
            // the payload2 lookup the other branches use.
            ImageViewerFragment imageViewerFragment = new ImageViewerFragment();
            imageViewerFragment.images = filesItems;

            imageViewerFragment.imageId = control.getValueId();
            if (checkifDeviceIsTablet()) {
                replaceFragmentWithToolbar(imageViewerFragment, "calendar.image.fragment", true);
            } else {
                setFragment(imageViewerFragment, "calendar.image.fragment", true);
            }

        }
    }

                    }
                }
            }
        }));
    }

    /**
     * Same swipe and tap wiring as the editable setup, except that rows backed by a
     * default_Question attachment cannot be swiped and row taps are acted on only for question
     * screens. Here readOnly true blocks every swipe.
     */
    protected void setupReadOnlyTouchHandling(final boolean readOnly) {
        swipeHelper = new AssetRepository(new SwipeItemHolder(recyclerView), new AssetRepository.SwipeCallback() {
            @Override
            public boolean canSwipe(int position) {
                if (readOnly) {
                    return false;
                }
                if (swipeHelper.isItemOpen()) {
                    return false;
                }
                try {

                    final ArrayList visibleControls = adapter.getVisibleControls();
                    // The entity for a row is read one slot before its position in attachments; at
                    // position 0 that index is -1, the lookup throws and the catch returns false.
                    AttachmentEntity attachmentEntity = (AttachmentEntity) attachments.get(position - 1);

                    // default question attachments cannot be swiped away
                    if (attachmentEntity != null && attachmentEntity.Type != null && attachmentEntity.Type.equalsIgnoreCase("default_Question")) {
                        return false;
                    }
                    if (position < 0 || position >= visibleControls.size()) {
                        return false;
                    }
                    Control control = (Control) visibleControls.get(position);
                    if (!control.getId().startsWith("attachment:")) {
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onSwiped(SwipeItem swipeItem, int position) {
                onSwipeRemove((SwipeItemHolder) swipeItem, position);
            }

            public void onSwipeRemove(SwipeItemHolder viewHolder, int position) {
                removeAttachmentAt(position);
            }
        });

        swipeHelper.actionWidth = Math.round(DensityUtils.dpToPx(80.0F));
        recyclerView.setOnTouchListener(swipeHelper);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                swipeHelper.closeOpenItem();
                swipeHelper.setSwipeEnabled((newState != RecyclerView.SCROLL_STATE_DRAGGING));
            }
        });
        recyclerView.addOnItemTouchListener(new GestureItemTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemTouch(View view, MotionEvent motionEvent) {
            }

            @Override
            public void onItemClick(View view, int position) {

                if (view.getId() == ResourceIds.swipeActionButton) {
                    swipeHelper.triggerItemAction();
                    return;
                }

                if (swipeHelper.isItemOpen()) {
                    swipeHelper.closeOpenItem();
                    return;
                }

                Log.d("AttachmentFragment", "onItemClick() called with: view = [" + view + "], position = [" + position + "]");

                if (view.getId() != ResourceIds.inputField) {

                    Activity activity = getActivity();
                    if (activity != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                    }
                    focusTarget.requestFocus();

                    if (view.getId() == ResourceIds.attachmentRow) {
                        final ArrayList filesItems = AttachmentProvider.getInstance().findAllByOwnersEntityIdAndImage(parentEntityId);
                        AttachmentProvider.getInstance().findAllCannedByEntityId(questionId);
                        if (questionId != null && savedAttachments != null) {
                            filesItems.addAll(savedAttachments);
                        }
                        Control control = (Control) adapter.getVisibleControls().get(position);
                        // On question screens, edit rights come from the question that owns the
                        // image. Its sub-type chooses the finding or the audit check, and a
                        // program enabled for its type and ownership clears the right. Images with
                        // no owner keep canEditImage false.
                        if (AttachmentFragment.this instanceof AuditQuestionAttachmentsFragment) {
                            Boolean canEditImage = false;
                            Long attachmentId = (Long) ((Control) adapter.getVisibleControls().get(position)).payloadAttachmentId;
                            if (attachmentId != null && savedAttachments != null) {
                                filesItems.clear();
                                filesItems.addAll(savedAttachments);
                            }
                            String entityId = "";
                            if (control.payload == null) {
                                entityId = control.getValueId();
                            } else {
                                if (control.payload2 != null) {
                                    entityId = (String) control.payload2;
                                }
                            }

                            int index = findAttachmentIndex(filesItems, entityId);
                            AttachmentEntity attachmentEntity1 = filesItems.isEmpty() ? null : (AttachmentEntity) filesItems.get(index);

                            if (attachmentEntity1 != null && AttachmentProvider.isImage(attachmentEntity1)) {
                                if (attachmentEntity1.OwnerEntityId != null) {
                                    AuditQuestionEntity auditQuestionEntity = AuditManager.getInstance().findQuestionByEntityId(attachmentEntity1.OwnerEntityId);
                                    if (auditQuestionEntity.SubTypeDataId != null && auditQuestionEntity.SubTypeDataId != 0) {
                                        canEditImage = AuditManager.getInstance().canEditFinding(auditQuestionEntity.AuditProgramEntityId, auditQuestionEntity.SubTypeDataId);
                                    } else {
                                        canEditImage = AuditManager.getInstance().canEditAudit(auditQuestionEntity.AuditProgramEntityId);
                                    }

                                    AuditProgramEntity auditProgramEntity = AuditManager.getInstance().loadAuditProgramByEntityId(auditQuestionEntity.AuditProgramEntityId);
                                    String ownership = AuditManager.getInstance().getProgramOwnership(auditQuestionEntity.AuditProgramEntityId);
                                    boolean enabledForProgram = AuditManager.getInstance().isEnabledForProgram(auditProgramEntity.AuditTypeId, ownership);
                                    if (enabledForProgram) {
                                        canEditImage = false;
                                    }
                                }
                                if (attachmentEntity1.Type != null && attachmentEntity1.Type.equalsIgnoreCase("default_Question")) {
                                    showImageFragment(filesItems, control);
                                    return;
                                }

                                // The copy is made before the edit decision, so it happens even
                                // when the viewer opens next.
                                try {
                                    File externalFilesDir = AppContextHolder.getInstance().getContext().getExternalFilesDir(null);
                                    File file = new File(externalFilesDir, attachmentEntity1.LocalFilename);
                                    File file3 = new File(externalFilesDir, attachmentEntity1.ModuleId + "_" + attachmentEntity1.LocalFilename);
                                    AttachmentProvider.getInstance();
                                    AttachmentProvider.pendingFile = AttachmentProvider.copyFile(file, file3);
                                    AttachmentProvider.lastMessage = attachmentEntity1.EntityId;
                                    AttachmentProvider.cache.put(AttachmentProvider.lastMessage, AttachmentProvider.pendingFile.getAbsolutePath());
                                    AttachmentProvider.busy = true;
                                    Log.v("TAG", AttachmentProvider.pendingFile.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // When canEditImage is true the viewer opens; when it is false the
                                // editor opens.
                                if (canEditImage) {
                                    showImageFragment(filesItems, control);

                                } else {
                                    ImageEditorFragment imageEditorFragment = new ImageEditorFragment();
                                    imageEditorFragment.setEntityId(11L);
                                    imageEditorFragment.setEditingExisting(true);
                                    imageEditorFragment.setAttachment((AttachmentEntity) filesItems.get(index));

                                    if (checkifDeviceIsTablet()) {
                                        replaceFragmentWithToolbar(imageEditorFragment, "ImageEditor", true);
                                    } else {
                                        replaceFragment(imageEditorFragment, "ImageEditor", true);
                                    }
                                }
                            } else {
                                showImageFragment(filesItems, control);
                            }

                        }
                    }
                }
            }
        }));
    }

    /**
     * Receivers are registered before the result is handled; the flag in registerReceivers keeps a
     * later onStart from registering them a second time.
     */
    @Override
    public void onActivityResult(int id, int code, Intent intent) {
        registerReceivers();
        menuHelper.handleActivityResult(id, code, intent, parentEntityId);
        Log.d("CAM315", "onActivityResult() called with: requestCode = [" + id + "], resultCode = [" + code + "], data = [" + intent + "]");
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.attachmentMenu, menu);
    }

    /**
     * Each add action is launched with a request code that onActivityResult forwards to
     * menuHelper: 1 for a picked file and for video, 2 for the camera. Audio first asks for
     * storage permission with code 3 and opens the recorder only if that permission is already
     * granted. Unhandled items go to the superclass, and handled ones return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == ResourceIds.actionAddFile) {
            attachFile();
        } else if (id == ResourceIds.actionTakePhoto) {

            Intent intent = menuHelper.createCameraIntent(getActivity());
            if (checkifDeviceIsTablet())
                ((MainActivity) getActivity()).setLocationChangeAllowed(true);

            if (intent != null) {
                startActivityForResult(intent, 2);
                Log.v("CAM315", "Start external Camera app");
            }
        } else if (id == ResourceIds.actionRecordAudio) {

            if (menuHelper.checkStoragePermissions(getActivity(), 3))
                menuHelper.showAudioRecordDialog(getActivity(), parentEntityId);

        } else if (id == ResourceIds.action_video) {

            Intent intent = menuHelper.createVideoIntent(getActivity());
            if (checkifDeviceIsTablet())
                ((MainActivity) getActivity()).setLocationChangeAllowed(true);

            // The recorded clip comes back as a content uri, which request code 1 attaches like a
            // picked file.
            if (intent != null) {
                startActivityForResult(intent, 1);
            }
        } else if (id == ResourceIds.action_whiteboard) {

            menuHelper.attachWhiteboard(parentEntityId);

        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The Save title is restyled with the regular typeface each time the menu is prepared.
        SpannableString titleS;

        StyledTypefaceSpan span = new StyledTypefaceSpan("", regularType);
        MenuItem item = menu.findItem(ResourceIds.actionSave);
        titleS = new SpannableString(item.getTitle().toString());
        titleS.setSpan(span, 0, titleS.length(), 0);
        item.setTitle(titleS);
        // Save is only ever made visible here, when saveEnabled and either modified or
        // setModifiedTrue is set.
        if (modified && saveEnabled) {
            menu.findItem(ResourceIds.actionSave).setVisible(true);
        } else if (setModifiedTrue && saveEnabled) {
            menu.findItem(ResourceIds.actionSave).setVisible(true);
        }
        boolean enabled = true;
        // With targetId 6 and at least one attachment, the add-file, photo and audio items are
        // hidden; otherwise each one shows if menuHelper allows it. The video and whiteboard items
        // are not changed here.
        if (menuHelper.getTargetId() == 6 && attachments.size() != 0) {
            enabled = false;
        }
        MenuItem menuItem = menu.findItem(ResourceIds.actionAddFile);
        menuItem.setVisible(enabled && menuHelper.isFileAccessAllowed());

        menuItem = menu.findItem(ResourceIds.actionTakePhoto);
        menuItem.setVisible(enabled && menuHelper.isCameraAvailable());

        menuItem = menu.findItem(ResourceIds.actionRecordAudio);
        menuItem.setVisible(enabled && menuHelper.isRecordingAllowed());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A null intent from menuHelper leads only to a menu refresh, so items whose visibility
        // depends on permissions are checked again.
        Intent intent = menuHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (intent != null) {
            // Request code 3 is the audio permission request from onOptionsItemSelected. Once
            // granted it opens the recorder dialog instead of launching the returned intent. Other
            // codes relaunch the intent with the same code, so they must stay in step with the 1,
            // 2 and 4 used for file, camera and video.
            if (requestCode == 3) {
                menuHelper.showAudioRecordDialog(getActivity(), parentEntityId);
            } else {
                startActivityForResult(intent, requestCode);
            }
        } else {
            invalidateOptionsMenu();
        }
    }

    /**
     * Registration here pairs with the unregistration in onStop, so broadcasts reach this fragment
     * only while it is started, or after a result arrives.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerReceivers();
    }

    /**
     * All three receivers are removed and the flag cleared, so the next onStart or
     * onActivityResult registers them again.
     */
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(controlClickReceiver);
        localBroadcastManager.unregisterReceiver(attachmentAddedReceiver);
        localBroadcastManager.unregisterReceiver(syncReceiver);

        receiversRegistered = false;
        Log.v("CAM315","Broadcast receiver UNregistered");
    }

}
