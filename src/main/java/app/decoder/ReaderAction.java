package app.decoder;

/**
 * Where StreamDecoder stands in the bit stream and which mode it reads in: numeric (digit pairs,
 * the start mode), alphanumeric or ISO/IEC 646.
 */
final class ReaderAction {

    private enum Mode {
        NUMERIC,
        ALPHA,
        ISO_IEC_646
    }

    private int position;
    private Mode mode = Mode.NUMERIC;

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    void incrementPosition(int delta) {
        position += delta;
    }

    boolean isAlpha() {
        return mode == Mode.ALPHA;
    }

    boolean isIsoIec646() {
        return mode == Mode.ISO_IEC_646;
    }

    void setNumeric() {
        mode = Mode.NUMERIC;
    }

    void setAlpha() {
        mode = Mode.ALPHA;
    }

    void setIsoIec646() {
        mode = Mode.ISO_IEC_646;
    }
}
