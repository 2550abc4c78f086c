package app.activity;

import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped view model that AppModule registers for the screens sharing one activity.
 */
public class ActivityViewModel extends ViewModel {
}
