/*
 * Builds a CheckoutFlowImpl that mirrors the given ScanFlow's state on the given scheduler.
 */
package app.qrc.transaction;

import threads.Scheduler;

public final class CheckoutFlowFactory
{

    public final static CheckoutFlow create(CheckoutFlow.CheckoutFlowInstance instance, ScanFlow scanFlow, Scheduler looper)
    {
        return new CheckoutFlowImpl(scanFlow, looper);
    }
}
