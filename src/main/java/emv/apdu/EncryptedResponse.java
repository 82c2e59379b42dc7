/*
 * A response that a crypter can turn into a DecryptedResponse.
 */
package emv.apdu;

import keystore.Crypter;

public interface EncryptedResponse extends Response
{
    DecryptedResponse decrypt(Crypter crypter);
}
