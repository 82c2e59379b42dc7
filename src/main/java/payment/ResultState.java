package payment;

/**
 * A V1 card state that holds the result of an authorization; an approval sends it back to
 * authorizing.
 */
public interface ResultState extends CardState {
}
