package app.core;

/** The device id and the client data JSON sent with the mobile backend calls. */
public interface ClientDataProvider {
    String udid();

    String clientData();
}
