/*
 * Enum with three constants, NONE, VAT and SALES_TAX, and no fields.
 */
package app.auth.model;

public enum TaxType {
   NONE,
   VAT,
   SALES_TAX
}
