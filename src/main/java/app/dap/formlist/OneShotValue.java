/*
 * Hands out its wrapped value once: the first take returns it and every later take returns null,
 * so a stored null looks the same as a value already taken.
 */
package app.dap.formlist;

public class OneShotValue {

    private final Object value;
    private boolean consumed;

    public OneShotValue(Object value) {
        this.value = value;
    }

    public final Object take() {
        if (consumed) return null;
        consumed = true;
        return value;
    }
}
