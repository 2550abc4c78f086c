package com.quarivo.mobilepro.dap.store.entities.metadata

/**
 * Đối tượng lỗi validate của control
 */
data class ValidationError (
    /**
     * UId của control bị lỗi
     */
    val uid: String,

    /**
     * UId của repeater control
     */
    val repeaterUid: String? = null,

    /**
     * Vị trí của bản ghi trong Repeater Control chứa bản ghi lỗi
     */
    val position: Int? = null,

    /**
     * Thông báo lỗi
     */
    val errorMessage: String?
)
