/*
 * Identifies each kind of landing row; NONE is the adapter's initial selection.
 */
package app.dap.landing;

public enum LandingItemId {
    CREATE,
    VIEW,
    MANAGE_ACTION_ITEM,
    MY_OPEN_ACTION_ITEM,
    MY_OVER_DUE_ACTION_ITEM,
    OPEN_ASSIGNED_ACTION_ITEM,
    OVER_DUE_ASSIGNED_ACTION_ITEM,
    TODO,
    NONE
}
