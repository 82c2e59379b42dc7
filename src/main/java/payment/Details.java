/*
 * Adds nothing of its own; subclasses must meet the parcelable string-map contract of References.
 */
package payment;

public abstract class Details implements References {

}
