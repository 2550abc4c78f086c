package app.formula

import com.udojava.evalex.Expression
import java.math.BigDecimal
import java.math.MathContext

/**
 * Computes the aggregate tags of a DAP formula once its identifiers are replaced by values:
 * each `@@Sum(..)`, `@@Avg(..)`, `@@Min(..)` and `@@Max(..)` is replaced by its result and what
 * remains is evaluated as arithmetic. Arguments that are not numbers are skipped.
 */
object AggregateFunctions {

    private val aggregate = Regex("@@(Sum|Avg|Min|Max)\\s*\\(([^()]*)\\)")

    @JvmStatic
    fun calculate(expression: String): String {
        var text = expression
        while (true) {
            val match = aggregate.find(text) ?: break
            val numbers = match.groupValues[2].split(",").mapNotNull { it.trim().toBigDecimalOrNull() }
            val result = when {
                numbers.isEmpty() -> BigDecimal.ZERO
                match.groupValues[1] == "Sum" -> numbers.fold(BigDecimal.ZERO, BigDecimal::add)
                match.groupValues[1] == "Avg" -> numbers.fold(BigDecimal.ZERO, BigDecimal::add)
                    .divide(BigDecimal(numbers.size), MathContext.DECIMAL64)
                match.groupValues[1] == "Min" -> numbers.min()
                else -> numbers.max()
            }
            text = text.replaceRange(match.range, result.toPlainString())
        }
        return try {
            Expression(text).eval().stripTrailingZeros().toPlainString()
        } catch (e: Exception) {
            ""
        }
    }
}
