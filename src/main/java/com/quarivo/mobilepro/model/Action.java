/*
 * Gson-mapped action with target element ids; its conditions list is read from the JSON key "if".
 */
package com.quarivo.mobilepro.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Action  {
    public String id;
    public String value;
    public String action;
    public ArrayList<String> elements;

    @SerializedName("if")
    public ArrayList<Condition> conditions;
}
