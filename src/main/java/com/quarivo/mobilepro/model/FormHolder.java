/*
 * Wrapper that holds a single Form in its form field.
 */
package com.quarivo.mobilepro.model;

public class FormHolder {
    public Form form;
}
