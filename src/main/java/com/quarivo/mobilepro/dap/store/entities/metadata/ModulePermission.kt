/*
 * Groups a module id, a permissions mask and a list of role integers, each of which may be null.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

data class ModulePermission (var moduleId: Int?,  var permissionsMask: Int?, var roles: List<Int>?) {
}
