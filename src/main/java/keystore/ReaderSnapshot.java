/*
 * Holds a name, a tag and a list of commands. The list is kept by reference, so later changes the
 * caller makes to it show through getReaders.
 */
package keystore;

import app.cardreader.Command;

import java.util.List;

public final class ReaderSnapshot {
    private final String name;
    private final List<Command> readers;
    private final String tag;

    public ReaderSnapshot(String name, List<? extends Command> readers, String tag) {
        this.name = name;
        this.readers = (List<Command>) readers;
        this.tag = tag;
    }

    public final List<Command> getReaders() {
        return this.readers;
    }

    public final String getName() {
        return this.name;
    }

    public final String getTag() {
        return this.tag;
    }
}
