package currencyformat

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** Raises its text by scale of the font's ascent, so a shrunk symbol or sign sits high beside the number. */
class FractionSpan(private val scale: Float) : MetricAffectingSpan() {
    override fun updateMeasureState(paint: TextPaint) = raise(paint)

    override fun updateDrawState(paint: TextPaint) = raise(paint)

    private fun raise(paint: TextPaint) {
        paint.baselineShift += (paint.ascent() * scale).toInt()
    }
}
