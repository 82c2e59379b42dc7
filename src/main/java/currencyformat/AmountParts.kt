package currencyformat

import currencylayout.SymbolPosition

/** A formatted amount split for layout: symbol position, the unsigned number, the symbol and the sign. */
data class AmountParts(
    val position: SymbolPosition,
    val number: String,
    val symbol: String,
    val negative: Boolean,
)
