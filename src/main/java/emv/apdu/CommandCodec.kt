/*
 * Converts reader events into framed commands and parses TLV replies back into app values, all
 * through static companion functions. toApduCommand is the encoding entry point: it picks a frame
 * id per event type, fills the payload with helpers such as buildPayload, buildKcv, maskData or
 * encodeText, and builds the Container. Events that carry their own builder go through
 * buildResponseCommand instead. The read functions walk a Container's payloadSlice element by
 * element, mostly through lazySequence, and match on tag and tagClass or, in readTrackRecords, on
 * the length value. No state is kept between calls apart from a counter local to readTrackRecords.
 */
package emv.apdu

import app.cardreader.Command
import app.cardreader.ReaderCapabilities
import app.cardreader.ReaderEvent
import app.cardreader.ReaderSoftwareInfo
import app.cardreader.ValidationResult
import app.mirivo.ReaderCommand
import app.emv.UpdateResult
import app.payment.CvmMethod
import app.payment.Identified
import app.payment.PaymentMethod
import app.payment.ReaderCommandEnvelope
import app.payment.ReaderEvent3
import app.payment.TransactionEvent
import app.reader.config.ConfigurationState
import app.reader2.ReconnectCommand
import app.state.AltProtocol
import app.state.ConfigMessage
import app.state.ExtraProtocol
import app.state.FrameMessage
import app.state.PacketMessage
import app.state.RequestMessage
import app.state.ResponseMessage
import java.nio.charset.Charset
import printer.link.TlvElement
import printer.link.Checksums

/**
 * Holds no instance state; the private constructor leaves the companion functions as the only way
 * in.
 */
class CommandCodec private constructor() {

    companion object {
        const val FONT_NORMAL: Byte = 0x00
        const val FONT_DOUBLE: Byte = 0x01
        const val FONT_MONOSPACE: Byte = 0x02

        /**
         * Returns a six-byte header (bold flag, style, size, 0, vertical offset, 0) followed by
         * the text in Windows-1252. Only FONT_NORMAL and FONT_DOUBLE are accepted as size, giving
         * 8 or 16 pixel lines. Any other size, including the FONT_MONOSPACE value, throws
         * AssertionError. Text over 20 characters is wrapped only if it contains a space.
         */
        @JvmStatic fun encodeText(text: String, bold: Boolean = true, style: Byte = FONT_MONOSPACE, size: Byte = FONT_NORMAL): ByteArray {
            val width = when (size) {
                FONT_NORMAL -> 8
                FONT_DOUBLE -> 16
                else -> throw AssertionError("Unknown text size")
            }
            val formatted = if (text.length > 20 && text.contains(" ")) wrapLines(text) else text
            // Each newline adds a line; e.g. one FONT_NORMAL line gives offset (32 - 8) / 2 = 12,
            // and two FONT_DOUBLE lines give (32 - 32) / 2 = 0.
            val lines = formatted.count { it == '\n' } + 1
            // Vertical offset that centres the text lines on a 32 pixel high display
            val offset = (32 - width * lines) / 2
            val bytes = formatted.toByteArray(Charset.forName("Windows-1252"))
            val header = byteArrayOf(
                (if (bold) 1 else 0).toByte(),
                style,
                size,
                0,
                offset.toByte(),
                0
            )
            return ByteArray(header.size + bytes.size).also {
                header.copyInto(it)
                bytes.copyInto(it, header.size)
            }
        }

        /**
         * Lays out [marker, length, kcv...], where the marker is 0 when flag is set and 18
         * otherwise. A KCV of any size other than 3 fails require with IllegalArgumentException.
         */
        private fun buildKcv(kcv: ByteArray, flag: Boolean): ByteArray {
            require(kcv.size == 3) { "KCV must be exact 3 bytes length" }
            return ByteArray(2 + kcv.size).also {
                it[0] = if (flag) 0 else 18
                it[1] = kcv.size.toByte()
                kcv.copyInto(it, 2)
            }
        }

        /**
         * Gives the frame a fixed seven-byte payload whatever the event; toApduCommand uses it for
         * ReconnectCommand.
         */
        private fun maskData(frameBuilder: FrameBuilder): FrameBuilder {
            return frameBuilder.setPayload(
                byteArrayOf(0xC3.toByte(), 0xC2.toByte(), 0xCC.toByte(), 0xC1.toByte(), 0xC9.toByte(), 0xCA.toByte(), 0xC7.toByte()), 0, 7
            )
        }

        /**
         * Lays out [1 if flag else 0, 1, data size, data...], so 4 data bytes yield a 7-byte
         * payload; FrameMessage and PacketMessage differ only in the first byte.
         */
        private fun buildPayload(flag: Boolean, data: ByteArray): ByteArray {
            return ByteArray(3 + data.size).also {
                it[0] = if (flag) 1 else 0
                it[1] = 1
                it[2] = data.size.toByte()
                data.copyInto(it, 3)
            }
        }

        // Replaces the last space before every 20th character with a line break
        @JvmStatic fun wrapLines(text: String): String {
            var result = text
            var position = 20
            // The search for each space runs over the unchanged text, which keeps indices valid
            // because every replacement swaps one character for one. E.g. a 30-character text with
            // its only space at index 15 walks back from 20 to 15, breaks there and moves position
            // to 35, ending the loop.
            while (position < text.length) {
                var i = position
                while (text[i] != ' ') {
                    i--
                }
                result = result.replaceRange(i, i + 1, "\n")
                position = i + 20
            }
            return result
        }

        /**
         * Skips the first three payload values and turns each remaining value into the character
         * with that code, one character per value.
         */
        @JvmStatic fun formatCommand(command: Container): String {
            return command.payloadIterable.toList().drop(3).joinToString("") { value ->
                value.toInt().toChar().toString()
            }
        }

        /**
         * Only id 0x0405 is changed: its first byte is cleared and the last byte is rewritten with
         * Checksums.xor over every byte before it, so the trailing checksum matches the altered
         * content. A new Container is then created from those bytes. Any other id returns the same
         * command.
         */
        @JvmStatic fun fixSignedData(command: Container): Container {
            return if (command.id == 0x0405) {
                val payload = command.bytes
                payload[0] = 0
                payload[payload.lastIndex] = Checksums.xor(payload, 0, payload.lastIndex)
                Container.FACTORY.create(payload, 0, payload.size)
            } else {
                command
            }
        }

        /**
         * Builders that report a checksum already produce a complete frame, which is wrapped as
         * is. Otherwise the first two built bytes form a big-endian frame id and everything from
         * offset 5 becomes the payload under the given flags; e.g. bytes 0x08 0x01 give id 0x0801
         * = 2049.
         */
        @JvmStatic fun buildResponseCommand(
            commandBuilder: Command.CommandBuilder,
            flags: Short
        ): Container {
            return if (commandBuilder.hasChecksum()) {
                commandBuilder.build().let { Container.FACTORY.create(it, 0, it.size) }
            } else {
                val payload = commandBuilder.build()
                FrameBuilder(flags, ((payload[0].toInt() and 0xFF) shl 8) or (payload[1].toInt() and 0xFF))
                    .setPayload(payload, 5, payload.size - 5).build()
            }
        }

        /**
         * Chooses a frame id and payload by event type and builds one frame with the given flags.
         * Events that wrap their own command builder return straight from the when through
         * buildResponseCommand, skipping the final build. AltProtocol frames carry no payload, and
         * any unlisted event type throws IllegalArgumentException.
         */
        @JvmStatic fun toApduCommand(event: ReaderEvent, flags: Short): Container {
            val frameBuilder = when (event) {
                is FrameMessage -> {
                    val payload = buildPayload(false, event.data)
                    FrameBuilder(flags, 2049).setPayload(payload, 0, payload.size)
                }
                is PacketMessage -> {
                    val payload = buildPayload(true, event.data)
                    FrameBuilder(flags, 2049).setPayload(payload, 0, payload.size)
                }
                is ResponseMessage -> FrameBuilder(flags, 2050).setPayload(event.data, 0, event.data.size)
                is RequestMessage -> FrameBuilder(flags, 2051).setPayload(event.data, 0, event.data.size)
                is AltProtocol -> FrameBuilder(flags, 2052)
                is ConfigMessage -> {
                    val payload = buildKcv(event.payload, event.isFlag)
                    FrameBuilder(flags, 2053).setPayload(payload, 0, payload.size)
                }
                is ReconnectCommand -> maskData(FrameBuilder(flags, 257))
                is ConfigurationState.ConfigurationBatchCommand -> return buildResponseCommand(event.command, flags)
                is UpdateResult.ResultWithBuilder -> return buildResponseCommand(event.packetBuilder, flags)
                is ReaderCommand.BuilderCommand -> return buildResponseCommand(event.builder, flags)
                is ReaderCommandEnvelope -> return buildResponseCommand(event.command, flags)
                is TransactionEvent.Confirmed -> {
                    // The reason goes through encodeText with style 3, bold and FONT_NORMAL size,
                    // so it is wrapped and centred by the same rules.
                    encodeText(event.reason, style = 3).let { FrameBuilder(flags, 1281).setPayload(it, 0, it.size) }
                }
                is ExtraProtocol -> FrameBuilder(flags, 259).setPayload(byteArrayOf(0, 1), 0, 2)
                is ReaderEvent3.ReaderEventWithCode -> FrameBuilder(flags, 1031).setPayload(byteArrayOf(event.code.toByte()), 0, 1)
                else -> throw IllegalArgumentException("Unsupported command ${event::class.java.simpleName}")
            }
            return frameBuilder.build()
        }

        /** A prompt's relative timeout as the deadline counted from [now] (the pinpad driver's prompt states). */
        @JvmStatic fun timeoutAt(timeout: Long, now: Long): Long = now + timeout

        /** A reply's result stamped with the time [now] it reached the pinpad driver. */
        @JvmStatic fun resultAt(result: Any?, now: Long): Pair<Any?, Long> = Pair(result, now)

        /**
         * Returns the method for the first element with tag 0x0008 and tagClass 1, judged by its
         * first byte; later elements are not read. Values outside 1 to 5, or no such element, give
         * CvmMethod.Unknown.
         */
        @JvmStatic fun readCvmMethod(card: Container): CvmMethod {
            val reader = card.payloadSlice
            while (true) {
                val next = reader.next() ?: break
                if (next.tag == 0x0008L && next.tagClass == 1) {
                    return when (next[0].toInt()) {
                        1 -> CvmMethod.OfflinePin
                        2 -> CvmMethod.OnlinePin
                        3 -> CvmMethod.Signature
                        4 -> CvmMethod.NoCvm
                        5 -> CvmMethod.OnDevice
                        else -> CvmMethod.Unknown
                    }
                }
            }
            return CvmMethod.Unknown
        }

        /**
         * Collects fields from every element; when a tag repeats, the later element overwrites the
         * earlier value. Tags 1, 3, 9 and 10 are read only with tagClass 4, tags 7 and 12 with any
         * tagClass above 1, and other tags are skipped. Missing fields stay null and validation
         * stays Undetermined.
         */
        @JvmStatic fun readCardInfo(command: Container): CommandSpec {
            var validation: ValidationResult = ValidationResult.Undetermined.INSTANCE
            val tlvReader = command.payloadSlice
            var element = tlvReader.next()
            var ipAddress = 0L
            var address: String? = null
            var netmask: String? = null
            var gateway: String? = null
            var serialNumber: String? = null
            var batteryInfo: ReaderCapabilities? = null
            while (element != null) {
                when (element.tag) {
                    3L -> if (element.tagClass == 4) {
                        // Four bytes form an unsigned big-endian number printed in decimal and
                        // left-padded to ten digits; e.g. 00 00 01 00 gives 256 and "0000000256".
                        val serial = ((element[0].toLong() and 0xffL) shl 24) or
                            ((element[1].toLong() and 0xffL) shl 16) or
                            ((element[2].toLong() and 0xffL) shl 8) or
                            (element[3].toLong() and 0xffL)
                        serialNumber = serial.toString().padStart(10, '0')
                    }
                    1L -> if (element.tagClass == 4) {
                        address = "${element[0].toInt() and 0xff}.${element[1].toInt() and 0xff}.${element[2].toInt() and 0xff}.${element[3].toInt() and 0xff}"
                        ipAddress = ((element[0].toLong() and 0xffL) shl 24) or
                            ((element[1].toLong() and 0xffL) shl 16) or
                            ((element[2].toLong() and 0xffL) shl 8) or
                            (element[3].toLong() and 0xffL)
                    }
                    9L -> if (element.tagClass == 4) {
                        netmask = "${element[0].toInt() and 0xff}.${element[1].toInt() and 0xff}.${element[2].toInt() and 0xff}.${element[3].toInt() and 0xff}"
                    }
                    10L -> if (element.tagClass == 4) {
                        val gw0 = if (element[0] != 0.toByte()) "${element[0].toInt() and 0xff}" else ""
                        val gw1 = element[1].toInt() and 0xff
                        val gw2 = element[2].toInt() and 0xff
                        val gw3 = element[3].toInt() and 0xff
                        gateway = "$gw0$gw1.$gw2$gw3"
                    }
                    7L -> if (element.tagClass > 1) {
                        // Any non-zero second byte counts as true for the first argument, and the
                        // first byte is passed as a signed int.
                        validation = ValidationResult.FACTORY.of(element[1] != 0.toByte(), element[0].toInt())
                    }
                    12L -> if (element.tagClass > 1) {
                        // Bits 0x10 and 0x01 of the second byte fill the first two flags; the
                        // other three are fixed.
                        batteryInfo = ReaderCapabilities(
                            (element[1].toInt() and 0x10) == 0x10,
                            (element[1].toInt() and 0x01) == 0x01,
                            true,
                            false,
                            false
                        )
                    }
                }
                element = tlvReader.next()
            }
            // Reader software info needs both address and netmask; a reply with only one of them
            // gives null, while a missing gateway is passed on as null.
            val readerInfo = if (address != null && netmask != null) ReaderSoftwareInfo(ipAddress, address, netmask, gateway) else null
            return CommandSpec(serialNumber, batteryInfo, readerInfo, validation)
        }

        /** The device info reply (257) as the pinpad driver reads it: the same fields as [readCardInfo]. */
        @JvmStatic fun readDeviceInfo(command: Container): CommandSpec = readCardInfo(command)

        /**
         * Walks two nested levels: top elements whose length value is 0x6F, then, inside each,
         * entries whose length value is 0xA5, reading one track from each entry's fields. Entries
         * with no usable name are dropped without using up an index, so indices count named
         * entries in reply order before sorting.
         */
        @JvmStatic fun readTrackRecords(command: Container): List<Identified> {
            var index = 0
            return lazySequence(command.payloadSlice) { it.next() }
                .filter { it.length == 0x6FL }
                .flatMap { record ->
                    lazySequence(record.read()) { it.next() }
                        .filter { it.length == 0xA5L }
                        .mapNotNull { entry ->
                            var priority = Int.MAX_VALUE
                            var codeTableIndex: TlvElement? = null
                            var preferredName: TlvElement? = null
                            var label: TlvElement? = null
                            // When a field key repeats, the last one wins. Priority is the low
                            // nibble of the first 0x87 byte; without one it stays Int.MAX_VALUE,
                            // so such tracks sort after all prioritised ones.
                            for (field in lazySequence(entry.read()) { it.next() }) {
                                when (field.length) {
                                    0x50L -> label = field
                                    0x9F12L -> preferredName = field
                                    0x9F11L -> codeTableIndex = field
                                    0x87L -> priority = field[0].toInt() and 0xf
                                }
                            }
                            // The preferred name uses the issuer code table, the label falls back to ASCII
                            val name = codeTableIndex?.let { Charset.forName("ISO8859-${it[0]}") }
                                ?.let { charset -> preferredName?.decodeString(charset) }
                                ?: label?.decodeString(Charset.forName("ASCII"))
                            // The code table byte is written in decimal into the charset name,
                            // e.g. 1 gives ISO8859-1. index advances only here, and the stable
                            // sortedBy afterwards keeps tracks of equal priority in this order.
                            name?.let { Track(index++, it, priority) }
                        }
                }
                .sortedBy { it.priority }
                .toList()
        }

        /**
         * Uses the first element with tag 0x02 and returns -1 when there is none. Only tagClass 6
         * is decoded; any other tagClass returns 0.
         */
        @JvmStatic fun readAtcValue(command: Container): Long {
            val result = lazySequence(command.payloadSlice) { it.next() }
                .find { it.tag == 0x02L } ?: return -1

            var atcValue = 0L
            if (result.tagClass == 6) {
                // BCD encoded digits, two per byte
                for (byteValue in result) {
                    // Each byte adds two decimal digits, high nibble first; e.g. bytes 0x12 0x34
                    // give 12, then 12 * 100 + 34 = 1234.
                    atcValue = atcValue * 100 + ((byteValue.toLong() and 0xFFL) / 16 * 10 + (byteValue.toLong() and 0xFFL) % 16)
                }
            }

            return atcValue
        }

        /**
         * The first element with tag 0x000F and tagClass 1 decides the result from its first byte:
         * 0 chip, 1 contactless, 2 swipe, and anything else throws IllegalArgumentException. With
         * no such element, defaultMethod is returned, or AssertionError is thrown when it is null.
         */
        @JvmStatic fun readPaymentMethod(command: Container, defaultMethod: PaymentMethod? = null): PaymentMethod {
            val tlvReader = command.payloadSlice
            while (true) {
                val next = tlvReader.next() ?: break
                if (next.tag == 0x000FL && next.tagClass == 1) {
                    return when (next[0].toInt()) {
                        0 -> PaymentMethod.Chip
                        1 -> PaymentMethod.Contactless
                        2 -> PaymentMethod.Swipe
                        else -> throw IllegalArgumentException("Unknown payment method tag 0x${next[0]}")
                    }
                }
            }
            if (defaultMethod == null) {
                throw AssertionError("No payment method in command $command")
            }
            return defaultMethod
        }

        /**
         * Maps the first byte of the first tag 0x14 element to an attempt: 0 first, 1 retry, 2
         * last. Other values and a missing element both give Attempt.None.
         */
        @JvmStatic fun readResultCode(command: Container): Attempt {
            val result = lazySequence(command.payloadSlice) { it.next() }
                .find { it.tag == 0x14L }
                ?.let { element ->
                    when (element[0]) {
                        0.toByte() -> Attempt.FirstAttempt
                        1.toByte() -> Attempt.Retry
                        2.toByte() -> Attempt.LastAttempt
                        else -> Attempt.None
                    }
                }

            return result ?: Attempt.None
        }

        /**
         * Calls transform on the same reader for each item and ends at the first null, so
         * consuming the sequence advances the reader. generateSequence without a seed allows only
         * one iteration.
         */
        fun <R, T : Any> lazySequence(reader: R, transform: (R) -> T?): Sequence<T> {
            return generateSequence { transform(reader) }
        }
    }
}
