package util;

/**
 * Callback that Control applies to one control of a composite (nested layout) control.
 */
public interface FormItemHolderBase {
    void accept(Object control);
}
