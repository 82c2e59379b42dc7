package currencyformat

import android.text.SpannableString
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/** Formats amounts in minor units of one currency, for display (CurrencyFormatter). */
interface AmountFormatter {
    fun format(amount: Long): SpannableString

    fun parts(amount: Long): AmountParts

    /** The currency defaults to the locale's, the locale to the default one. */
    class Builder {
        private var currency: Currency? = null
        private var locale: Locale = Locale.getDefault()

        fun currency(currency: Currency) = apply { this.currency = currency }

        fun locale(locale: Locale) = apply { this.locale = locale }

        fun build(): AmountFormatter {
            val currency = this.currency ?: Currency.getInstance(locale)
            val formatter = NumberFormat.getCurrencyInstance(locale) as DecimalFormat
            formatter.currency = currency
            formatter.minimumFractionDigits = currency.defaultFractionDigits
            formatter.maximumFractionDigits = currency.defaultFractionDigits
            return CurrencyFormatter(formatter, currency, 0.5f)
        }
    }
}
