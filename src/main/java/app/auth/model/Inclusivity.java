/*
 * Enum with two constants, INCLUSIVE and EXCLUSIVE, and no fields or methods.
 */
package app.auth.model;

public enum Inclusivity {
   INCLUSIVE,
   EXCLUSIVE
}
