/*
 * Summary settings made of an actions value and two string lists, fields and cards. The actions
 * field is read and written under the JSON key Actions. All three fields start non-null (actions
 * built with three false arguments, the lists empty), so Gson leaves those defaults when the input
 * omits a key. The setters still accept null.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class AppSummary {
    @SerializedName("Actions")
    private AppSummeryActions actions = new AppSummeryActions(false, false, false);
    private ArrayList<String> fields = new ArrayList<>();
    private ArrayList<String> cards = new ArrayList<>();

    public final AppSummeryActions getActions() {
        return this.actions;
    }

    public final ArrayList<String> getCards() {
        return this.cards;
    }

    public final ArrayList<String> getFields() {
        return this.fields;
    }

    public final void setActions(AppSummeryActions appSummeryActions) {
        this.actions = appSummeryActions;
    }

    public final void setCards(ArrayList<String> arrayList) {
        this.cards = arrayList;
    }

    public final void setFields(ArrayList<String> arrayList) {
        this.fields = arrayList;
    }
}
