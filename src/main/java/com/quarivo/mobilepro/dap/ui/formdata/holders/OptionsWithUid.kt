/*
 * Pairs a list of options with the uid they belong to.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import com.quarivo.mobilepro.model.Option

data class OptionsWithUid(val uid: String, val options: List<Option>)
