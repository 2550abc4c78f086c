/*
 * Opens an action item's source record read-only once its form UID is known.
 * FormActionHandler.checkSourceForm passes an instance to getFormUidBySourceUIDNew, which calls
 * invoke with the resolved form UID. loadFormData then asks the FormDataViewModel for the user's
 * permissions on that form. openDocumentIfAllowed fills the shared FormListViewModel and opens the
 * form in the fragment. The constructor fields carry checkSourceForm's context into these later
 * callbacks.
 */
package app.calendar;

import app.capa.actionitem.ActionItemDetailFragment;
import app.dap.formlist.FormListViewModel;

import com.quarivo.mobilepro.dap.DapAction;
import com.quarivo.mobilepro.dap.DapAnalytics;
import com.quarivo.mobilepro.dap.store.entities.metadata.UserPermissions;
import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel;

import org.koin.java.KoinJavaComponent;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Document opener callback after source form UID is resolved.
 * Resolved formUid is passed via invoke.
 */
class DocumentOpener implements Function1 {

    /**
     * Gives access to the action item, whose SourceUID becomes the record to open.
     */
    private final FormActionHandler handler;
    private final FormDataViewModel model;
    private final boolean isFromOnActivityResult;
    private final Lazy<FormListViewModel> formViewModel;
    private final ActionItemDetailFragment fragment;

    DocumentOpener(FormActionHandler handler,
                   FormDataViewModel model,
                   boolean isFromOnActivityResult,
                   Lazy<FormListViewModel> formViewModel,
                   ActionItemDetailFragment fragment) {
        this.handler = handler;
        this.model = model;
        this.isFromOnActivityResult = isFromOnActivityResult;
        this.formViewModel = formViewModel;
        this.fragment = fragment;
    }

    /**
     * Open read-only document after permission resolves, unless this is an activity-result refresh pass.
     */
    private Unit openDocumentIfAllowed(boolean isFromOnActivityResult,
                                      Lazy<FormListViewModel> formViewModel,
                                      String formUid, ActionItemDetailFragment fragment,
                                      UserPermissions permission) {
        // Nothing happens when the permissions are null, read access is denied, or the call comes
        // from an activity-result pass; the method returns null in every case.
        if (permission != null && permission.getCanReadData() && !isFromOnActivityResult) {
            formViewModel.getValue().setFormUid(formUid);
            // The record shown is the action item's SourceUID, the same value checkSourceForm
            // resolved the form from.
            formViewModel.getValue().setDataUid(FormActionHandler.getActionItem(handler).SourceUID);
            formViewModel.getValue().setEmpty(true);
            formViewModel.getValue().setRefreshing(false);
            KoinJavaComponent.<DapAnalytics>inject(DapAnalytics.class).getValue().logEvent(
                    DapAction.DapOpenDocument, formViewModel.getValue().getFormUid(),
                    "00000000-0000-0000-0000-000000000000");
            fragment.openCompleteForm(false, true);
        }
        return null;
    }

    @Override
    public Object invoke(Object formUid) {
        // A non-String argument throws ClassCastException.
        return loadFormData((String) formUid);
    }

    public Unit loadFormData(String formUid) {
        model.getUsesPermissionByFormUid(formUid,
                permission -> openDocumentIfAllowed(isFromOnActivityResult,
                        formViewModel, formUid,
                        fragment, permission));
        return null;
    }
}
