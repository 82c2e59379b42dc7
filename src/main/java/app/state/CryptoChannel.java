/*
 * Declares access to an encrypted channel's key material, counter, IV, ciphertext and MAC, plus
 * two checks of the MAC.
 */
package app.state;

public interface CryptoChannel {
    void setKey(byte[] key);
    byte[] getSessionKey();
    int getCounter();
    byte[] getIv();
    byte[] getPublicKey();
    byte[] getCipherText();
    byte[] getMac();
    boolean verifyMac(byte[] payload);
    boolean checkMac(byte[] key);
}
