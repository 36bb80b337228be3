package utils

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Formats amounts of money, given as number text, for display: "₹1,250.50". */
class CurrencyFormatter private constructor() {

    @JvmOverloads
    fun formatAmount(amount: String, decimals: Int = 2): String {
        // decimals 2 gives "#,##0.00", so "1250.5" shows as "₹1,250.50"; zero or less drops the
        // fraction.
        val pattern = if (decimals > 0) "#,##0." + "0".repeat(decimals) else "#,##0"
        val format = DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.getDefault()))
        // A half rounds up rather than to the even neighbour, DecimalFormat's default.
        format.roundingMode = RoundingMode.HALF_UP
        // Text that is not a number throws NumberFormatException.
        return SYMBOL + format.format(amount.toDouble())
    }

    fun format(amount: String): String = formatAmount(amount)

    /** The first letters of the first two words, in capitals: "ravi kumar singh" gives "RK". */
    fun initials(name: String): String =
        name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
            .joinToString("") { it.first().uppercase() }

    companion object Instance {
        private const val SYMBOL = "₹"
        private val formatter = CurrencyFormatter()

        fun getInstance(): CurrencyFormatter = formatter
    }
}
