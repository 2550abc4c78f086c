package options

/** The photo editor's tools, in the order the tool row shows them. */
enum class ToolType {
    BRUSH,
    TEXT,
    ERASER,
    FILTER,
    EMOJI,
    STICKER
}
