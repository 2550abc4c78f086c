/*
 * Immutable pairing of a template uid with its generated template content. Both values are fixed
 * by the constructor, have no setters and are not checked, so either may be null.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata;

import com.quarivo.mobilepro.dap.ui.summery.SystemGeneratedTemplate;

public final class FormReport {
    private final SystemGeneratedTemplate reportContent;
    private final String templateUid;

    public FormReport(String templateUid, SystemGeneratedTemplate systemGeneratedTemplate) {
        this.templateUid = templateUid;
        this.reportContent = systemGeneratedTemplate;
    }

    public final SystemGeneratedTemplate getReportContent() {
        return this.reportContent;
    }

    public final String getTemplateUid() {
        return this.templateUid;
    }
}
