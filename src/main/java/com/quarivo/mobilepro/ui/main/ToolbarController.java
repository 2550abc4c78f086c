package com.quarivo.mobilepro.ui.main;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

/**
 * Activity-scoped view model of MainActivity (getToolbarController / getViewModel). The action
 * item list posts its items and filter count here, and the toolbar's sub type picker posts the
 * chosen sub type id, which the list observes with the activity as owner.
 */
public class ToolbarController extends ViewModel {

    private final MutableLiveData<List<?>> actionItems = new MutableLiveData<>();
    private final MutableLiveData<Long> subTypeId = new MutableLiveData<>();
    private final MutableLiveData<Integer> filterCount = new MutableLiveData<>();

    public MutableLiveData<List<?>> getActionItems() {
        return actionItems;
    }

    public MutableLiveData<Long> getSubTypeId() {
        return subTypeId;
    }

    public MutableLiveData<Integer> getFilterCount() {
        return filterCount;
    }
}
