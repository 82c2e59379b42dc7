/*
 * Holds an immutable payment transaction: id, amount, currency, card data, payment config,
 * outcome, installment choice, card prompt, limit kind, accessibility state and four boolean
 * flags. Every change goes through a with* method or copy, each of which builds a new
 * PaymentRequest through the mask constructor and leaves the receiver unaltered. Several alias
 * methods delegate to these builders under other names. The boolean getters do not read the fields
 * with matching names, so check the getter-to-field pairing before changing either side.
 */
package app.payment;

import app.cardreader.AccessibilityMode;
import app.cardreader.ContrastScheme;
import app.cardreader.AccessibilityConfig;
import app.tipping.PaymentConfig;
import java.util.Currency;
import java.util.UUID;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PaymentRequest extends PaymentTransaction {
    private final UUID id;
    private final long amount;
    private final Currency currency;
    private final PaymentExtras account;
    private final PaymentConfig cardProfile;
    private final TransactionOutcome terminal;
    private final InstallmentOption config;
    /**
     * The four flags are read by differently named getters: online by isApproved and isFlagSet,
     * offline by isMarkedOffline, contactless by isOffline, and forced by isOnline.
     */
    private final boolean online;
    private final CardPrompt prompt;
    private final boolean offline;
    private final boolean contactless;
    private final boolean forced;
    private final LimitKind limit;
    private final AccessibilityState mode;

    public PaymentRequest(UUID id, long amount, Currency currency, PaymentExtras account, PaymentConfig cardProfile, TransactionOutcome terminal, InstallmentOption config, boolean online, CardPrompt prompt, boolean offline, boolean contactless, boolean forced, LimitKind limit, AccessibilityState mode) {
        this.id = id;
        this.amount = amount;
        this.currency = currency;
        this.account = account;
        this.cardProfile = cardProfile;
        this.terminal = terminal;
        this.config = config;
        this.online = online;
        this.prompt = prompt;
        this.offline = offline;
        this.contactless = contactless;
        this.forced = forced;
        this.limit = limit;
        this.mode = mode;
    }

    // Bits of defaultsMask select the default value for the matching optional argument.
    public PaymentRequest(UUID uuid, long amount, Currency currency, PaymentExtras cardInfo, PaymentConfig paymentConfig, TransactionOutcome transactionOutcome, InstallmentOption installmentOption, boolean online, CardPrompt cardPrompt, boolean offline, boolean contactless, boolean forced, LimitKind limitKind, AccessibilityState accessibilityState, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 64 nulls the installment, 128 clears online, 256 sets the prompt to None, 512 clears
        // offline, 1024 and 2048 set contactless and forced to true, 4096 sets the limit kind to
        // Unknown, and 8192 sets the idle accessibility state. For example, 768 changes only the
        // prompt and offline.
        this(uuid, amount, currency, cardInfo, paymentConfig, transactionOutcome, (defaultsMask & 64) != 0 ? null : installmentOption, (defaultsMask & 128) != 0 ? false : online, (defaultsMask & 256) != 0 ? CardPrompt.None : cardPrompt, (defaultsMask & 512) != 0 ? false : offline, (defaultsMask & 1024) != 0 ? true : contactless, (defaultsMask & 2048) != 0 ? true : forced, (defaultsMask & 4096) != 0 ? LimitKind.Unknown : limitKind, (defaultsMask & 8192) != 0 ? AccessibilityState.IdleState.INSTANCE : accessibilityState);
    }

    @Override
    public AccessibilityState getConfig() {
        // Returns the accessibility state held in mode; the installment choice comes from
        // getInstallment.
        return this.mode;
    }

    @Override
    public long getLimit() {
        // The limit is the transaction amount, including any tip applied through
        // withAmountAndTerminal.
        return this.amount;
    }

    @Override
    public TransactionOutcome getOutcome() {
        return this.terminal;
    }

    @Override
    public UUID getUuid() {
        return this.id;
    }

    @Override
    public PaymentExtras getData() {
        return this.account;
    }

    @Override
    public boolean isApproved() {
        return this.online;
    }

    @Override
    public boolean isOnline() {
        return this.forced;
    }

    @Override
    public boolean isOffline() {
        return this.contactless;
    }

    @Override
    public CardPrompt getPrompt() {
        return this.prompt;
    }

    @Override
    public Currency getCurrency() {
        return this.currency;
    }

    @Override
    public LimitKind getLimitKind() {
        return this.limit;
    }

    @Override
    public InstallmentOption getInstallment() {
        return this.config;
    }

    @Override
    public PaymentConfig getCardProfile() {
        return this.cardProfile;
    }

    @Override
    public boolean isMarkedOffline() {
        return this.offline;
    }

    @Override
    public PaymentTransaction withOnline() {
        // Every builder here passes mask 2048, so the copy's forced flag, and thus isOnline, is
        // true whatever the original held. This builder also sets offline, read by
        // isMarkedOffline, to true.
        return new PaymentRequest(getUuid(), getLimit(), getCurrency(), getData(), getCardProfile(), getOutcome(), getInstallment(), isApproved(), getPrompt(), true, isOffline(), false, getLimitKind(), getConfig(), 2048, null);
    }

    @Override
    public PaymentTransaction withLimit(LimitKind kind) {
        // Replaces only the limit kind, with forced set as described above.
        return new PaymentRequest(getUuid(), getLimit(), getCurrency(), getData(), getCardProfile(), getOutcome(), getInstallment(), isApproved(), getPrompt(), isMarkedOffline(), isOffline(), false, kind, getConfig(), 2048, null);
    }

    @Override
    public PaymentTransaction withMode(AccessibilityMode mode, AccessibilityConfig config) {
        AccessibilityState accessibilityState;
        if (config instanceof ContrastScheme) {
            // Only ContrastScheme configs are accepted. HighContrast gives a StartedState and
            // Speech gives a StoppedState; any other mode throws NoWhenBranchMatchedException, and
            // a null mode throws NullPointerException from the switch.
            switch (mode) {
                case HighContrast:
                    accessibilityState = new AccessibilityState.StartedState((ContrastScheme) config);
                    break;
                case Speech:
                    accessibilityState = new AccessibilityState.StoppedState((ContrastScheme) config);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return new PaymentRequest(getUuid(), getLimit(), getCurrency(), getData(), getCardProfile(), getOutcome(), getInstallment(), isApproved(), getPrompt(), isMarkedOffline(), isOffline(), false, getLimitKind(), accessibilityState, 2048, null);
        }
        // Any other config type, including null, ends in an AssertionError.
        throw new AssertionError("Not supported config " + config + " for mode " + mode);
    }

    @Override
    public PaymentTransaction withAmountAndTerminal(long amount, TransactionOutcome terminal) {
        // The amount replaces the limit outright, so callers pass the total including any tip, as
        // DefaultPaymentProcessor does.
        return new PaymentRequest(getUuid(), amount, getCurrency(), getData(), getCardProfile(), terminal, getInstallment(), isApproved(), getPrompt(), isMarkedOffline(), isOffline(), false, getLimitKind(), getConfig(), 2048, null);
    }

    @Override
    public PaymentTransaction withPrompt(CardPrompt prompt) {
        return new PaymentRequest(getUuid(), getLimit(), getCurrency(), getData(), getCardProfile(), getOutcome(), getInstallment(), isApproved(), prompt, isMarkedOffline(), isOffline(), false, getLimitKind(), getConfig(), 2048, null);
    }

    @Override
    public PaymentTransaction withConfig(InstallmentOption config) {
        // Replaces the installment choice; withInstallment delegates here.
        return new PaymentRequest(getUuid(), getLimit(), getCurrency(), getData(), getCardProfile(), getOutcome(), config, isApproved(), getPrompt(), isMarkedOffline(), isOffline(), false, getLimitKind(), getConfig(), 2048, null);
    }

    @Override
    public PaymentTransaction withCardProfile(PaymentConfig cardProfile) {
        return new PaymentRequest(getUuid(), getLimit(), getCurrency(), getData(), cardProfile, getOutcome(), getInstallment(), isApproved(), getPrompt(), isMarkedOffline(), isOffline(), false, getLimitKind(), getConfig(), 2048, null);
    }
    @Override
    public PaymentTransaction copy() {
        // Yields the receiver's values, except that forced is always true.
        return new PaymentRequest(getUuid(), getLimit(), getCurrency(), getData(), getCardProfile(), getOutcome(), getInstallment(), isApproved(), getPrompt(), isMarkedOffline(), isOffline(), false, getLimitKind(), getConfig(), 2048, null);
    }

    @Override
    public PaymentTransaction withCard(PaymentExtras card) {
        // Replaces the card data, which getData and getCard both return.
        return new PaymentRequest(getUuid(), getLimit(), getCurrency(), card, getCardProfile(), getOutcome(), getInstallment(), isApproved(), getPrompt(), isMarkedOffline(), isOffline(), false, getLimitKind(), getConfig(), 2048, null);
    }

    @Override
    public PaymentExtras getCard() {
        return getData();
    }

    @Override
    public PaymentTransaction withReaderSettings(AccessibilityMode mode, AccessibilityConfig config) {
        // The same ContrastScheme rule and exceptions as withMode apply.
        return withMode(mode, config);
    }

    @Override
    public PaymentTransaction withTip(long amount, TransactionOutcome outcome) {
        return withAmountAndTerminal(amount, outcome);
    }

    @Override
    public PaymentTransaction withInstallment(InstallmentOption option) {
        return withConfig(option);
    }

    @Override
    public PaymentTransaction withConfig(PaymentConfig config) {
        // An overload of withConfig: a PaymentConfig replaces the card profile, while an
        // InstallmentOption replaces the installment.
        return withCardProfile(config);
    }

    @Override
    public boolean isFlagSet() {
        return isApproved();
    }
}
