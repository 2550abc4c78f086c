/*
 * Data holder with one string, addButton, used as a section's header action.
 */
package com.quarivo.mobilepro.model;

public class HeaderAction {
    public String addButton;
}
