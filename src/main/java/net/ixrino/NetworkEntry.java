/*
 * Pairs a network's hash with its metered limit so networks can be kept in a set. Equality and
 * hashCode use only the hash, so a set holds one entry per hash, and lookups or removals match
 * whatever limit is stored.
 */
package net.ixrino;

public final class NetworkEntry {
    /**
     * Taken from Network.hashCode, so two networks with equal hash codes count as one entry.
     */
    private final int hash;
    private final ConnectivityMonitor.MeteredLimit state;

    public NetworkEntry(int hash, ConnectivityMonitor.MeteredLimit meteredLimit) {
        this.hash = hash;
        this.state = meteredLimit;
    }

    public final int getHash() {
        return this.hash;
    }

    public final ConnectivityMonitor.MeteredLimit getState() {
        return this.state;
    }

    // Entries are identified by the network's hash alone.
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof NetworkEntry)) {
            return false;
        }
        return ((NetworkEntry)object).hash == this.hash;
    }

    @Override
    public int hashCode() {
        return this.hash;
    }
}
