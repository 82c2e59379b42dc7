package app.cardreader;

/**
 * A reader driver that a reader component creates (the built-in pinpad's ActionReducer); the
 * driver factory hands it out as the StatefulReader of its session.
 */
public interface Reader extends StatefulReader {
}
