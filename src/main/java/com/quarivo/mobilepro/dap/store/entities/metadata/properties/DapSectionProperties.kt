/*
 * Groups one section's display settings: the title and sub-label text, visibility, collapse state,
 * repeater collapse and a repetition limit.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata.properties

/**
 * Each default builds a new property object, so no two sections share one.
 */
data class DapSectionProperties(
    var title: StringProperty = StringProperty(),
    var visible: BooleanProperty = BooleanProperty(),
    var collapsed: BooleanProperty = BooleanProperty(),
    var collapsible: BooleanProperty = BooleanProperty(),
    var RepeaterCollapsed: BooleanProperty = BooleanProperty(),
    var maxNumOfRepetitions: NumberProperty = NumberProperty(),
    var subLabel: StringProperty = StringProperty()
)
