package emv.apdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.bluetooth.CharacteristicChannel;
import app.bluetooth.FrameWriter;
import app.bluetooth.WritableCharacteristic;
import org.junit.Test;
import printer.link.TlvElement;
import printer.link.TlvReader;
import standin.reader.FakeCardReader;

public class FrameTest {

    @Test
    public void frameAndTlvAreEncodedAndParsed() {
        // tag 0x83 (class 4, number 3) and the two-byte tag 9F12 with a long-form length
        byte[] payload = {(byte) 0x83, 2, 0x12, 0x34, (byte) 0x9F, 0x12, (byte) 0x81, 1, 'A'};
        Container frame = new FrameBuilder((short) 7, 0x501).setPayload(payload, 0, payload.length).build();

        assertArrayEquals(FakeCardReader.frame(7, 0x501, 0, payload), frame.getBytes());
        Container parsed = Container.FACTORY.create(frame.getBytes(), 0, frame.getBytes().length);
        assertTrue(parsed.isValid());
        assertEquals(7, parsed.getType());
        assertEquals(0x501, parsed.getId());
        TlvReader tlv = parsed.getPayloadSlice();
        TlvElement first = tlv.next();
        assertEquals(3L, first.getTag());
        assertEquals(4, first.getTagClass());
        assertEquals(0x34, first.get(1));
        TlvElement second = tlv.next();
        assertEquals(0x9F12L, second.getLength());
        assertEquals("A", second.decodeString(java.nio.charset.StandardCharsets.US_ASCII));
        assertNull(tlv.next());

        byte[] damaged = frame.getBytes();
        damaged[damaged.length - 1] ^= 1;
        assertFalse(Container.FACTORY.create(damaged, 0, damaged.length).isValid());
    }

    @Test(expected = java.io.IOException.class)
    public void aTlvValueLongerThanItsFrameIsRefused() {
        byte[] payload = {(byte) 0x83, 4, 0x12, 0x34};
        new FrameBuilder((short) 1, 0x101).setPayload(payload, 0, payload.length).build().getPayloadSlice().next();
    }

    @Test
    public void fakeReaderAnswersByTypeAndRefusesADamagedChecksum() throws Exception {
        FakeCardReader device = new FakeCardReader("reader", 12345);
        Object link = device.listServices().get(0).getServices().get(0);
        FrameWriter out = ((WritableCharacteristic) link).openStream();
        ContainerStream in = new ContainerStreamReader(((CharacteristicChannel) link).openReader());

        byte[] damaged = new FrameBuilder((short) 1, 0x101).build().getBytes();
        damaged[damaged.length - 1] ^= 1;
        out.writeFrame(app.diagnostics.ByteSource.COMPANION.wrap(damaged, 0, damaged.length));
        CommandCodec.toApduCommand(app.reader2.ReconnectCommand.INSTANCE, (short) 2).writeTo(out);

        Container reply = in.read();
        assertEquals(2, reply.getType()); // the damaged request got no answer
        assertTrue(reply.isValid());
        CommandSpec readerInfo = CommandCodec.readCardInfo(reply);
        assertEquals("0000012345", readerInfo.getLabel());
        assertEquals("1.0.0.0", readerInfo.getCodec().getSoftwareVersionName());
        assertEquals(1, device.getReceived().size());
        device.powerOff();
        assertNull(in.read());
    }
}
