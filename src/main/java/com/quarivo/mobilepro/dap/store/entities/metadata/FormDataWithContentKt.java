package com.quarivo.mobilepro.dap.store.entities.metadata;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

public final class FormDataWithContentKt {
    /**
     * Returns the first DapSection or DapControl with this uid, checking each section before its
     * controls, or null if none matches. A null uid matches the first null uid.
     */
    public static final Object getControl(DapFormContent dapFormContent, String controlUid) {
        Iterator<DapSection> sections = dapFormContent.getSections().iterator();
        while (sections.hasNext()) {
            DapSection section = sections.next();
            if (Intrinsics.areEqual(section.getUid(), controlUid)) {
                return section;
            }
            Iterator<DapControl> controls = section.getControls().iterator();
            while (controls.hasNext()) {
                DapControl control = controls.next();
                if (Intrinsics.areEqual(control.getUid(), controlUid)) {
                    return control;
                }
            }
        }
        return null;
    }
}
