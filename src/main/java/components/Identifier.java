package components;

/**
 * Publishes the one-line identifier built from the registered dependencies (see
 * ComponentIdentifier).
 */
public interface Identifier {
    String getFullName();
}
