/*
 * Describes one access rule: an action string with the controls, role and group ids, user types
 * and custom users it names.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

data class DapAccessKey(
        var action: String?,
        var controls: ArrayList<String>?,
        var roles: ArrayList<Int>?,
        var groups: ArrayList<Int>?,
        var userTypes: ArrayList<String>?,
        var customUsers: ArrayList<String>?,
        var uid: String?
)
