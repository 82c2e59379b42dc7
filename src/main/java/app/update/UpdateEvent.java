/*
 * Models reader update events as a small hierarchy keyed by a name; Progress alone also carries an
 * integer progress value.
 */
package app.update;

public abstract class UpdateEvent {

    private final String name;

    public UpdateEvent(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /**
     * UpdateNotificationManagerImpl.reduce throws AssertionError when it picks this event, so it
     * never becomes a notification state.
     */
    public final static class Unsupported extends UpdateEvent {

        public Unsupported(String name) {
            super(name);
        }
    }

    public final static class Progress extends UpdateEvent {

        /**
         * Passed on unchanged into the progress notification; no range is checked here.
         */
        private final int progress;

        public Progress(String name, int progress) {
            super(name);
            this.progress = progress;
        }

        public final int getProgress() {
            return this.progress;
        }
    }

    public final static class Started extends UpdateEvent {

        public Started(String name) {
            super(name);
        }
    }

    public final static class Completed extends UpdateEvent {

        public Completed(String name) {
            super(name);
        }
    }
}
