/*
 * A response that also yields a container through getContainer.
 */
package emv.apdu;

public interface DecryptedResponse extends Response
{
    Container getContainer();
}
