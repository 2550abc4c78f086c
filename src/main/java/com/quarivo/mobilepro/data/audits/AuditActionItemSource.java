/*
 * Holds three values that identify an item's source; the Long overload stores the id's text form,
 * so passing a null Long throws NullPointerException.
 */
package com.quarivo.mobilepro.data.audits;

public class AuditActionItemSource {
    public String SourceEntityId;
    public String SourceId;
    public long SourceTypeId;

    public AuditActionItemSource(String sourceEntityId,String sourceId,long sourceTypeId) {
        SourceEntityId = sourceEntityId;
        SourceId=sourceId;
        SourceTypeId=sourceTypeId;
    }

    public AuditActionItemSource(String sourceEntityId,Long sourceId,long sourceTypeId) {
        this(sourceEntityId,sourceId.toString(),sourceTypeId);
    }
}
