package com.quarivo.mobilepro.model.bbsCustomSettings;

import com.quarivo.mobilepro.model.Source;

/**
 * One entry of a BBS custom-setting rule in a form definition: when the module setting reads
 * value ("YES"/"NO"), the control takes this type, or this source.
 */
public class CsValue {
    public String value;
    public String type;
    public Source source;
}
