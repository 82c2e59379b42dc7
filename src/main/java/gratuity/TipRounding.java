/*
 * Enumerates five tip rounding modes as plain constants that carry no data.
 */
package gratuity;

public enum TipRounding
{
	RAW,
	BACK,
	DOUBLE_ZERO,
	DECIMAL,
	ADD;
}
