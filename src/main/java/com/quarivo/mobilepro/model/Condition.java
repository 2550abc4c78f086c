/*
 * Plain data holder for one condition: a control, a comparison and a value.
 */
package com.quarivo.mobilepro.model;

public class Condition {
    public String control;
    public String comparison;
    public String value;
}
