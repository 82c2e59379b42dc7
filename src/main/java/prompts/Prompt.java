package prompts;

/** What the reader asks the cardholder to do. */
public interface Prompt {
    enum Message {
        InsertCard,
        UseAnotherCard
    }
}
