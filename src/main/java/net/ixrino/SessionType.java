package net.ixrino;

/** Which kind of backend session a call runs in. */
public enum SessionType {
    CardPayment,
    Api
}
