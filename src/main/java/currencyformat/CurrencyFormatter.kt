/*
 * Turns an amount in minor units into display text for a currency, either as a styled
 * SpannableString or as separate parts. FormattedAmount does the shared work: it scales the
 * amount, formats it with the given DecimalFormat, keeps only the run from first to last digit,
 * and picks the symbol's side. format then rebuilds sign, symbol, spacers and number in display
 * order and attaches size and style spans to each piece.
 */
package currencyformat

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.MetricAffectingSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import currencylayout.SymbolPosition
import java.text.DecimalFormat
import java.util.Currency

class CurrencyFormatter(
    private val formatter: DecimalFormat,
    private val currency: Currency,
    private val fractionScale: Float
) : AmountFormatter {

    class FormattedAmount(amount: Long, currency: Currency, formatter: DecimalFormat) {
        /**
         * Converts minor units to a decimal value; with two default fraction digits, 12345 becomes
         * 123.45.
         */
        private val amount = amount / Math.pow(10.0, currency.defaultFractionDigits.toDouble())
        val symbol = formatter.decimalFormatSymbols.currencySymbol
        private val formatted = formatter.format(this.amount)
        /**
         * Index of the first digit; with digitEnd it trims symbol, sign and padding from both
         * ends, so "-$1,234.50" yields "1,234.50".
         */
        private val digitStart = (0 until formatted.length).find {
            Character.isDigit(formatted[it])
        } ?: -1
        private val digitEnd = (formatted.length - 1 downTo 0).find {
            Character.isDigit(formatted[it])
        } ?: -1
        val number: String = formatted.substring(digitStart, digitEnd + 1)

        // The symbol counts as leading when it appears in the first half of the formatted text
        val symbolAtStart = formatted.indexOf(symbol) < formatted.length / 2
        val position = if (symbolAtStart) SymbolPosition.START else SymbolPosition.END
    }

    /**
     * Queues a closure that applies every given span to the range later, because the
     * SpannableString exists only after all text is appended; with no spans the closure does
     * nothing.
     */
    private fun addSpans(
        list: MutableList<(SpannableString) -> Unit>,
        range: Pair<Int, Int>,
        vararg spans: MetricAffectingSpan
    ) {
        list.add { spannable ->
            spans.forEach { span ->
                spannable.setSpan(span, range.first, range.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * Appends s and returns its start and exclusive end offsets, e.g. appending "12.50" to a
     * 3-character builder gives (3, 8).
     */
    private fun StringBuilder.part(s: String): Pair<Int, Int> {
        val start = length
        append(s)
        return start to length
    }

    override fun format(amount: Long): SpannableString {
        val fa = FormattedAmount(amount, currency, formatter)
        val sb = StringBuilder()
        val sf = mutableListOf<(SpannableString) -> Unit>()
        // The sign is added here because number holds only the digit run; for a symbol at the end,
        // pieces come out as "-", " ", "5.00", " ", "€".
        if (amount < 0) {
            addSpans(
                sf,
                sb.part("-"),
                StyleSpan(Typeface.BOLD),
                RelativeSizeSpan(0.5f),
                FractionSpan(0.5f)
            )
            addSpans(sf, sb.part(" "), RelativeSizeSpan(0.25f))
        }
        if (fa.symbolAtStart) {
            addSpans(
                sf,
                sb.part(fa.symbol),
                StyleSpan(Typeface.BOLD),
                RelativeSizeSpan(0.5f),
                FractionSpan(fractionScale)
            )
            addSpans(sf, sb.part(" "), RelativeSizeSpan(0.25f))
        }
        addSpans(sf, sb.part(fa.number))
        if (!fa.symbolAtStart) {
            addSpans(sf, sb.part(" "), RelativeSizeSpan(0.25f))
            addSpans(
                sf,
                sb.part(fa.symbol),
                StyleSpan(Typeface.BOLD),
                RelativeSizeSpan(0.5f),
                FractionSpan(fractionScale)
            )
        }
        return SpannableString(sb.toString()).also { spannable ->
            sf.forEach { it(spannable) }
        }
    }

    override fun parts(amount: Long): AmountParts {
        val fa = FormattedAmount(amount, currency, formatter)
        return AmountParts(fa.position, fa.number, fa.symbol, amount < 0)
    }
}
