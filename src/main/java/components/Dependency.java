package components;

/**
 * One library taking part in the identifier: an interface name and its type (version), shown
 * as "interface/type".
 */
public abstract class Dependency {
    public abstract String getInterface();

    public abstract String getType();
}
