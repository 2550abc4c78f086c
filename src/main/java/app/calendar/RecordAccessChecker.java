/*
 * Opens an action item's linked record once its form UID is resolved and the user is allowed to
 * read it. FormActionHandler.openRecordBySource passes an instance to getFormUidBySourceUIDNew
 * with the lower-cased record UID. invoke receives the form UID, and loadFormData fetches the
 * user's permissions for that form. applyRecordAccess fills the shared FormListViewModel and then
 * calls the fragment's handleBack.
 */
package app.calendar;

import app.capa.actionitem.CalendarActionItemFragment;
import app.dap.formlist.FormListViewModel;

import com.quarivo.mobilepro.dap.store.entities.metadata.UserPermissions;
import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * RecordAccessChecker
 *
 * Receives form UID resolution result, then checks read permission.
 * If allowed, opens the existing linked record in read-only mode.
 */
class RecordAccessChecker implements Function1 {

    private final FormActionHandler handler;
    private final FormDataViewModel model;
    private final Lazy<FormListViewModel> formViewModel;
    private final CalendarActionItemFragment fragment;

    RecordAccessChecker(FormActionHandler handler,
                        FormDataViewModel model,
                        Lazy<FormListViewModel> formViewModel,
                        CalendarActionItemFragment fragment) {
        this.handler = handler;
        this.model = model;
        this.formViewModel = formViewModel;
        this.fragment = fragment;
    }

    /**
     * Open existing record view when read permission is granted.
     */
    private Unit applyRecordAccess(Lazy<FormListViewModel> formViewModel,
                                  String formUid, CalendarActionItemFragment fragment,
                                  UserPermissions permission) {
        // Without permissions or read access nothing is set and handleBack is not called.
        if (permission != null && permission.getCanReadData()) {
            formViewModel.getValue().setFormUid(formUid);
            // The action item's recordUid must be non-null here because it is lower-cased
            // directly; lower-casing matches the UID used for the form lookup.
            formViewModel.getValue().setDataUid(
                    FormActionHandler.getActionItem(handler).recordUid.toLowerCase());
            formViewModel.getValue().setEmpty(true);
            formViewModel.getValue().setRefreshing(false);
            fragment.handleBack();
        }
        return null;
    }

    @Override
    public Object invoke(Object formUid) {
        return loadFormData((String) formUid);
    }

    public Unit loadFormData(String formUid) {
        model.getUsesPermissionByFormUid(formUid, permission -> applyRecordAccess(formViewModel, formUid, fragment, permission));
        return null;
    }
}
