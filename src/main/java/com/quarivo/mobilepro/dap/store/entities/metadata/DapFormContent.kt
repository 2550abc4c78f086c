/*
 * Holds a form's metadata as one mutable data class, keeping its sections, actions, access keys,
 * navigation controls, permissions and audit fields together as a single value.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import app.extensions.toUtc
import java.util.Date

/**
 * Every property has a default, so an instance can be built with no arguments. equals, hashCode
 * and copy cover all constructor properties, and copy is shallow, so copies share the same
 * ArrayList instances. actions, accessKeys and navigationControls are nullable while sections is
 * not, so readers must null-check those. The createdDate default is computed again at each
 * construction that omits it.
 */
data class DapFormContent(
    var uid: String = "",
    var title: String = "",
    var description: String = "",
    var code: String = "",
    var listTitle: String = "",
    var hash: String = "",
    var sections: ArrayList<DapSection> = ArrayList(),
    var actions: ArrayList<DapAction>? = ArrayList(),
    var accessKeys: ArrayList<DapAccessKey>? = ArrayList(),
    var systemGeneratedControls: ArrayList<NameValuePair> = ArrayList(),
    var navigationControls: ArrayList<DapNavigationControls>? = ArrayList(),
    var locationControlUid: String = "",
    var addLocationToList: Boolean = false,
    var enableFormVersioning: Boolean = false,
    var showEarlierVersionControl: Boolean = false,
    var version: Int = 0,
    var maxAllowedColumnsInMobile: Int = 0,
    var copyRule: CopyRule? = null,
    var isReadonly: Boolean = false,
    var icon: String = "",
    var iconType: String = "",
    var status: String = "",
    var userPermissions: UserPermissions = UserPermissions(),
    var createdBy: Int = 0,
    var createdByUserName: String? = "",
    var createdByFullName: String? = "",
    var createdDate: Date? = toUtc(java.util.Date()),
    var updatedBy: Int? = null,
    var updatedByUserName: String? = null,
    var updatedByFullName: String? = null,
    var updatedDate: Date? = null,
    var deletedBy: Int? = null,
    var deletedDate: Date? = null,
    var appSummary: AppSummary? = null,
    var formExportTemplateUid: String? = null,
    var uniqueConfig: uniqness? = null
) {

}
