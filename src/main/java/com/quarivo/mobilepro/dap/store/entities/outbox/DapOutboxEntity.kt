/*
 * Holds one mutable record that pairs an entity's JSON text with its user, location, action, form
 * and batch identifiers, plus response code and error message.
 */
package com.quarivo.mobilepro.dap.store.entities.outbox

/**
 * Every property has a default, so an instance can be built empty and filled in field by field.
 */
data class DapOutboxEntity (
    var uid: String = "",
    var userId: Int = 0,
    var locationId: Int = 0,
    var action: OutboxAction = OutboxAction.UNDEFINED,
    var entityType: String = "",
    var formVersion: Int = 1,
    var formId: String = "",
    var entityJSON: String = "",
    var batchId: String = "",
    var originalEntityId: String = "",
    var responseCode: Int = 0,
    var errorMessage: String = "",
    var IsDapSave : Boolean = true,
    var SavedBySystem : Boolean = false
)
