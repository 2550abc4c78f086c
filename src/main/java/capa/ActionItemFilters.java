package capa;

/**
 * Filters the action item list opens with.
 */
public final class ActionItemFilters {

    /**
     * Every action item of the calendar source, the list the drawer's calendar entry opens.
     */
    public static final String DEFAULT_FILTER = "CAL";

    private ActionItemFilters() {
    }
}
