/*
 * Decides whether a reader's EMV state has everything its model needs. The factory turns a
 * CardReaderInfo into a RequiredCommandsPolicy over named command block names, and callers then
 * test a parsed EmvReaderState with isSatisfiedBy.
 */
package app.reader.config;

import app.cardreader.CardReaderInfo;

import kotlin.NoWhenBranchMatchedException;

import kotlin.collections.SetsKt;

import java.util.Set;

public interface CommandPolicy {
    CommandPolicyFactory FACTORY = CommandPolicyFactory.instance;

    public static final class CommandPolicyFactory {
        public static final CommandPolicyFactory instance = new CommandPolicyFactory();

        private CommandPolicyFactory() {
        }

        public final CommandPolicy create(CardReaderInfo readerInfo) {
            switch (readerInfo.getModel()) {
                case MirivoV1:
                case MirivoV2:
                case MirivoTouchV1:
                    // The three Mirivo models need these five named blocks.
                    Set<String> set = SetsKt.mutableSetOf("CONFIGURATION", "SOFTWARE_UPDATE", "RESET_DEVICE", "DESCRIPTORS_RESPONSE", "INIT_TRANSACTION");
                    // Software version codes at or above 16779265 also require a CAPTURE_GRATUITY
                    // block. Lower codes need only the five base names.
                    if (readerInfo.getSoftware().getSoftwareVersionCode() >= 16779265L) {
                        set.add("CAPTURE_GRATUITY");
                    }
                    return new RequiredCommandsPolicy(set);
                // Any other model throws rather than getting a default policy.
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
    }

    boolean isSatisfiedBy(EmvReaderState emvReaderState);
}
