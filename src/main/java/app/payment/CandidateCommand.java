package app.payment;

/**
 * A payment state in which the transaction goes to the backend with its verification prompt:
 * ScaAnalyticsReporter starts (or challenges) its SCA tracking here.
 */
public interface CandidateCommand extends CardCommand {
}
