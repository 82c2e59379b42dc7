package currencylayout

/** Where a formatted amount shows its currency symbol: before or after the number. */
enum class SymbolPosition {
    START,
    END
}
