package app.common;

/** Gives access to a component's services (implemented over the auth component). */
public interface ServiceProvider {
}
