/*
 * Groups a form uid, a document uid, a time zone, a list of control maps and a Document into one
 * object. The strings start empty and the Document starts as a fresh instance, which is therefore
 * marked as synced and dated now. Controls has no setter and is filled through getControls.
 */
package com.quarivo.mobilepro.dap.ui.summery;

import java.util.ArrayList;
import java.util.Map;

public final class EmailCopyData {

    private String FormUid = "";

    private String DocumentUid = "";

    private String TimeZone = "";

    /**
     * Each control is a string-keyed map of untyped values.
     */
    private final ArrayList<Map<String, Object>> Controls = new ArrayList<>();

    private Document Document = new Document();

    public final ArrayList<Map<String, Object>> getControls() {
        return this.Controls;
    }

    public final Document getDocument() {
        return this.Document;
    }

    public final String getDocumentUid() {
        return this.DocumentUid;
    }

    public final String getFormUid() {
        return this.FormUid;
    }

    public final String getTimeZone() {
        return this.TimeZone;
    }

    public final void setDocument(Document document) {
        this.Document = document;
    }

    public final void setDocumentUid(String str) {
        this.DocumentUid = str;
    }

    public final void setFormUid(String str) {
        this.FormUid = str;
    }

    public final void setTimeZone(String str) {
        this.TimeZone = str;
    }
}
