/*
 * Configuration version marker with a single constant, V2.
 */
package app.auth.model;

public enum ConfigVersion {
    V2
}
