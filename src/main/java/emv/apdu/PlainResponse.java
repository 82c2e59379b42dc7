/*
 * A response whose payload can be read as a container.
 */
package emv.apdu;

public interface PlainResponse extends Response
{
    Container getContainer();
}
