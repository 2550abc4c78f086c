package com.quarivo.mobilepro.dap.store.entities.metadata

/**
 * Đối tượng chứa phân quyền người dùng.
 */
data class UserPermissions (
        /**
         * Xác định người dùng có quyền đọc form không.
         * true: có
         * false: không
         */
        var canReadForm: Boolean = false,

        /**
         * Xác định người dùng có quyền tạo dữ liệu không.
         * true: có
         * false: không
         */
        var canCreateData: Boolean = false,

        /**
         * Xác định người dùng có quyền xóa form không
         * true: có
         * false: không
         */
        var canDeleteForm: Boolean = false,

        /**
         * Xác định người dùng có quyền đọc dữ liệu không
         * true: có
         * false: không
         */
        var canReadData: Boolean = false,

        /**
         * Xác định người dùng có quyền chia sẻ form không
         * true: có
         * false: không
         */
        var canShareForm: Boolean = false,

        /**
         * Xác định người dùng có quyền cập nhật form hay không
         * true: có
         * false: không
         */
        var canUpdateForm: Boolean = false
)
