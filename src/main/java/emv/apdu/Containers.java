package emv.apdu;

/** Frame helpers the V2 driver (app.state.StateMachine) calls. */
public final class Containers {
    private Containers() {
    }

    /** The payload as a 0x501 frame (the driver's response-with-payload frame) numbered by counter. */
    public static Container encode(byte[] payload, short counter) {
        return new FrameBuilder(counter, 0x501).setPayload(payload, 0, payload.length).build();
    }
}
