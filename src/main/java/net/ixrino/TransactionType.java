/*
 * Names the two transaction kinds passed to the PaymentService factory; toString returns each
 * constant's name, chosen by ordinal.
 */
package net.ixrino;

import kotlin.NoWhenBranchMatchedException;

public enum TransactionType {
    Payment,
    Refund;


    @Override
    public String toString() {
        // Ordinal 0 falls out of the switch and returns Payment; neither constant reaches the
        // default branch.
        switch (this.ordinal()) {
            default: {
                throw new NoWhenBranchMatchedException();
            }
            case 1: {
                return "Refund";
            }
            case 0: 
        }
        return "Payment";
    }
}
