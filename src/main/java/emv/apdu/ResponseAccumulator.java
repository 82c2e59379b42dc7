/*
 * Collects one response frame's bytes and builds a Response from the full buffer.
 */
package emv.apdu;

public final class ResponseAccumulator extends FrameAccumulator<Response>
{
    public final Response build()
    {
        return Response.Factory.create$default(Response.FACTORY, getBuffer(), 0, 0, 6, null);
    }
}
