/*
 * Log writer that appends messages and can also write its content to a File. LogWriterFactory.open
 * wires up a BufferedFileWriter with a maxSize of 524288 bytes, a supplier that opens a
 * RandomAccessTape on the file, and a function that runs a block against a TapeChannel over an
 * append-mode stream on a target file.
 */
package app.diagnostics;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public interface LogWriter extends FileSink, Closeable {
    final LogWriterFactory COMPANION = LogWriterFactory.INSTANCE;

    void append(String message);

    static final class LogWriterFactory {
        public static final LogWriterFactory INSTANCE = new LogWriterFactory();

        private LogWriterFactory() {
        }

        public final LogWriter open(final File file) {
            // 524288 is 512 × 1024.
            long maxSize = 524288L;
            // The tape is passed as a function, so it is opened only when BufferedFileWriter
            // invokes it.
            return new BufferedFileWriter(maxSize, new Function0() {
                @Override
                public final Object invoke() {
                    return RandomAccessTape.COMPANION.open(file);
                }
            }, new Function2() {
                // Appends to the file through a channel; both are closed like Kotlin's use().
                @Override
                public final Object invoke(Object target, Object block) {
                    File file2 = (File) target;
                    Function1 writeBlock = (Function1) block;
                    try {
                        // Append mode keeps the existing bytes and writes at the end; the stream
                        // creates the file when it is missing.
                        FileOutputStream stream = new FileOutputStream(file2, true);
                        Throwable streamError = null;
                        try {
                            TapeChannel.TapeChannelFactory tapeChannelFactory = TapeChannel.COMPANION;
                            FileChannel channel = stream.getChannel();
                            TapeChannel tapeChannel = tapeChannelFactory.wrap(channel);
                            Throwable channelError = null;
                            try {
                                writeBlock.invoke(tapeChannel);
                            } catch (Throwable e) {
                                channelError = e;
                                throw e;
                            } finally {
                                // The channel is closed before the stream. If the block threw,
                                // closeFinally adds any close failure as a suppressed exception
                                // instead of replacing the original one.
                                CloseableKt.closeFinally(tapeChannel, channelError);
                            }
                        } catch (Throwable e) {
                            streamError = e;
                            throw e;
                        } finally {
                            CloseableKt.closeFinally(stream, streamError);
                        }
                    } catch (IOException e) {
                        // An IOException from opening, writing or closing leaves as an unchecked
                        // throw; other throwables pass through the outer catch untouched.
                        throw rethrow(e);
                    }
                    return Unit.INSTANCE;
                }
            });
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
