package expressions

/**
 * Tests and cleans the text of a DAP default-value formula: a formula starts with an `@@` tag
 * (`@@Eval(..)`, `@@Sum(..)`, ...), and the tag markers are dropped before the rest is used.
 */
object ExpressionHelper {

    @JvmStatic
    fun isFormula(text: String): Boolean = text.trim().startsWith("@@")

    @JvmStatic
    fun stripFormulaMarkers(text: String): String = text.replace("@@Eval", "").replace("@@", "").trim()
}
