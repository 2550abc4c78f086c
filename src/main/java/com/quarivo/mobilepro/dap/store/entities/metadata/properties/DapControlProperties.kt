/*
 * Holds one form control's configuration as a flat set of typed property wrappers, filled by Gson
 * from JSON metadata. Each field holds a StringProperty, BooleanProperty, IntProperty, AnyProperty
 * or another wrapper rather than a bare value. Settings such as visibility, data-source binding,
 * selection limits and guide notes are read through those wrappers. The class has no logic of its
 * own and only carries these values.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata.properties

import com.google.gson.annotations.SerializedName

data class DapControlProperties(

    var label: StringProperty = StringProperty(),


    var subLabel: StringProperty = StringProperty(),


    var visible: BooleanProperty = BooleanProperty(),


    var enabled: BooleanProperty = BooleanProperty(),


    var defaultViewEnabled: BooleanProperty = BooleanProperty(),


    var required: BooleanProperty = BooleanProperty(),


    var mask: BooleanProperty = BooleanProperty(),


    var dataSource: StringProperty = StringProperty(),


    var dataSourceDisplayField: StringProperty = StringProperty(),


    var useCustomDataSource: BooleanProperty = BooleanProperty(),


    @SerializedName(value = "DataSourceFilter")
    var dataSourceFilter: FilterProperty = FilterProperty(),


    var singleSelect: BooleanProperty = BooleanProperty(),


    var defaultValue: AnyProperty = AnyProperty(),


    val inputType: AnyProperty=AnyProperty(),

    var hasDependency: BooleanProperty = BooleanProperty(),

    var parentControl: StringProperty = StringProperty(),

    var parentControlField: StringProperty = StringProperty(),

    var dataSourceField: StringProperty = StringProperty(),

    var autopopulate: BooleanProperty = BooleanProperty(),

    var minimumSelections: IntProperty = IntProperty(),

    var maximumSelections: IntProperty = IntProperty(),

    var maximumSegmentsAllowed: IntProperty = IntProperty(),

    var maxCharCount: IntProperty = IntProperty(),

    var maxValue: AnyProperty = AnyProperty(),

    var minValue: AnyProperty = AnyProperty(),

    var actionItemDisplayColumns: ArrayOfStringProperty = ArrayOfStringProperty(),


    var actionItemControls: ArrayOfControlProperty = ArrayOfControlProperty(),


    @SerializedName(value = "URL")
    var url: StringProperty = StringProperty(),


    var attachment: StringProperty = StringProperty(),


    var controlFormat: StringProperty = StringProperty(),

    var linkedForm: StringProperty? = null,

    var linkedFormDisplayColumns: ArrayOfStringProperty? = null,


    var dependentColumns: StringProperty = StringProperty(),


    var guideNotes: BooleanProperty = BooleanProperty(),


    var guideNotesFormat: StringProperty = StringProperty(),


    var guideNotesUrl: StringProperty = StringProperty(),


    var customText: StringProperty = StringProperty(),


    var accentColour: AccentColourProperty? = null,


    var iconContent: StringProperty? = StringProperty(),

    @SerializedName(value = "SearchColumns")
    var searchColumns: ArrayOfStringProperty = ArrayOfStringProperty(),


    @SerializedName(value = "SearchBoxLabel")
    var searchBoxLabel: StringProperty? = StringProperty(),


    @SerializedName(value = "AddButtonLabel")
    var addButtonLabel: StringProperty? = StringProperty(),


    @SerializedName(value = "ControlType")
    var controlType: StringProperty? = StringProperty(),


    var dataSourceAdditionalDisplayField: StringProperty = StringProperty(),


    @SerializedName(value = "RoundOffDigits")
    var roundOffDigits: AnyProperty = AnyProperty(),


    @SerializedName(value = "EnableRestiction")
    var enableRestiction: BooleanProperty = BooleanProperty(),


    @SerializedName(value = "NumberOfRecords")
    var numberOfRecords: IntProperty = IntProperty()

)
