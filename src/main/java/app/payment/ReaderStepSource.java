/*
 * Authorize card command that also exposes its list of identified steps.
 */
package app.payment;

import java.util.List;

public interface ReaderStepSource extends CardCommand.AuthorizeCommand {
    List<Identified> getSteps();
}
