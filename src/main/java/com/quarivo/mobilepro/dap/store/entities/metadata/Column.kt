package com.quarivo.mobilepro.dap.store.entities.metadata

/**
 * filter has no default, so every caller must supply it. rowPosition and columnPosition default to
 * -1, not 0.
 */
data class Column(
    var uid: String = "",
    var controlUid: String = "",
    var name: String = "",
    var subTitle: String = "",
    var order: Int = 0,
    var sortOrder: String = "",
    var viewDataType: String = "",
    var dataType: String = "",
    var type: String = "",
    var filter: Filter,
    var isVisible: Boolean = false,
    var allowSorting: Boolean = false,
    var showInMobile: Boolean = false,
    var rowPosition: Int = -1,
    var columnPosition: Int = -1
)
