/*
 * Builds a summary of a form record for the action item detail screen once the source form UID is
 * resolved. FormActionHandler.loadFormSummary hands an instance to getFormUidBySourceUIDNew, and
 * invoke receives the form UID. loadFormData queries the form's content with the stored UID. The
 * query's callback turns the field list into a name-to-value map plus an ordered name list and
 * passes both to the summary callback.
 */
package app.calendar;

import com.quarivo.mobilepro.dap.store.entities.metadata.FormSummeryItem;
import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemCategoriesEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * FORM DATA LOADER
 *
 * Receives source form UID from DB resolution callback,
 * then queries form content for summary display,
 * titled with the action item's category description.
 */
class FormDataLoader implements Function1 {

    private final FormActionHandler handler;
    private final FormDataViewModel model;
    /**
     * loadFormSummary fills this with the action item's SourceUID, or an empty string when that is
     * null.
     */
    private final String recordUid;
    private final FormActionHandler.FormSummaryCallback callback;

    FormDataLoader(FormActionHandler handler,
                   FormDataViewModel model,
                   String recordUid,
                   FormActionHandler.FormSummaryCallback callback) {
        this.handler = handler;
        this.model = model;
        this.recordUid = recordUid;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object formUid) {
        return loadFormData((String) formUid);
    }

    public Unit loadFormData(String formUid) {
        model.queryFormDataWithContent(formUid, recordUid, true,
                (formData, fieldList, formTitle, formUidRes, recordUidRes) -> {
                    String categoryTitle = "";
                    CalendarActionItemCategoriesEntity category = CalendarActionItemRepository
                            .getInstance().getCategoryById(FormActionHandler.getActionItem(handler).CalenderCategoryId);

                    // The category's Description is used only when the category exists and has a
                    // non-null Hierarchy; otherwise the title stays empty.
                    if (category != null && category.Hierarchy != null) {
                        categoryTitle = category.Description;
                    }

                    java.util.HashMap<String, String> formDataItems = new java.util.HashMap<>();
                    java.util.ArrayList<String> valueOrder = new java.util.ArrayList<>();

                    for (Object item : fieldList) {
                        FormSummeryItem summary = (FormSummeryItem) item;
                        String fieldName = summary.getName();
                        String value = summary.getValue();

                        // valueOrder keeps the query's field order, which the HashMap does not; a
                        // repeated field name is listed twice, but the map keeps only its last
                        // value.
                        valueOrder.add(fieldName);
                        formDataItems.put(fieldName, value);
                    }

                    callback.onSummaryReady(recordUidRes, formUidRes, categoryTitle,
                            formDataItems, valueOrder);

                    return null;
                });
        return null;
    }
}
