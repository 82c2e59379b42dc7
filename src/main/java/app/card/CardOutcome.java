package app.card;

/**
 * A card transaction's outcome as the V2 driver's result handler (app.state.StateMachine) reads it:
 * Approved and Declined are final; any other outcome moves the transaction to online processing.
 */
public interface CardOutcome {
    final class Approved implements CardOutcome {
    }

    final class Declined implements CardOutcome {
    }
}
