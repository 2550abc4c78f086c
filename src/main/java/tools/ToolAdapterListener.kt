package tools

import options.ToolType

/** Told which tool the user picked in the photo editor's tool row. */
interface ToolAdapterListener {
    fun onToolSelected(toolType: ToolType?)
}
