/*
 * Enumerates consent outcomes, with a separate constant for no decision made.
 */
package app.auth.model;

public enum ConsentStatus {
    OPT_IN,
    OPT_OUT,
    NO_TSS_OPT_IN_OUT_DECISION
}
