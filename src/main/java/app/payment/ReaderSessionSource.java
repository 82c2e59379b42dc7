/*
 * Card command that also supplies the installment option for the session.
 */
package app.payment;

public interface ReaderSessionSource extends CardCommand {
    InstallmentOption getSessionConfig();
}
