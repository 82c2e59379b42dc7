/*
 * Collects one frame's bytes and builds a Container over the whole accumulated buffer.
 */
package emv.apdu;

public final class ContainerAccumulator extends FrameAccumulator<Container>
{
    public final Container build()
    {
        return Container.Factory.create$default(Container.FACTORY, getBuffer(), 0, 0, 6, null);
    }
}
