/*
 * Supplies tokens by key and can be invalidated; SessionFactory creates one for each SessionType.
 */
package net.ixrino;

public interface Session {
    public String tokenFor(String key);

    public void invalidate();
}
