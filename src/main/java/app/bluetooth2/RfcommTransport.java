/*
 * Runs one RFCOMM socket. The first reader or writer reference starts a thread that waits for
 * permission, connects under the shared connection lock and copies incoming bytes into
 * inputBuffer, while outgoing frames pass through outputBuffer to onWriteData. The state moves
 * from idle to connected, or straight to closed, and openInputStream and writeFrame block until it
 * leaves idle. When the reference count drops to zero, both buffers and the socket close. The read
 * thread always ends by marking the state closed and invoking onDisconnected.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothSocket;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.bluetooth.BufferedSession;
import app.bluetooth.ChannelToken;
import app.bluetooth.ConnectionLock;
import app.bluetooth.FrameChannelImpl;
import app.bluetooth.FrameReader;
import app.bluetooth.FrameWriter;
import app.bluetooth.Session;
import logging.Logger;
import app.diagnostics.ByteSource;
import threads.ThreadFactory;

/**
 * Wrapper for {@link BluetoothSocket}.
 * Here we are managing life-cycle of the read-loop, connection lock and socket session.
 */
public final class RfcommTransport implements BluetoothTransport {
	private static final int STATE_IDLE = 0;
	private static final int STATE_CONNECTED = 1;
	private static final int STATE_CLOSED = 2;

	private final FrameChannelImpl inputBuffer = new FrameChannelImpl();

	private volatile int state;
	/**
	 * Counts open readers and writers; it is changed only under the lock.
	 */
	private volatile int refCount;
	private final ReentrantLock lock = new ReentrantLock();
	private final Condition condition = lock.newCondition();
	private final BufferedSession outputBuffer = new BufferedSession(new WriteChunkCallback(this));

	private final ConnectionLock config;
	private final String name;
	private final BluetoothSocket socket;
	private final Function0<Unit> onConnected;
	private final Function0<Unit> onDisconnected;
	private final Function0<Boolean> canConnect;
	private final Logger logger;

	public RfcommTransport(ConnectionLock config, String name, BluetoothSocket socket, Function0<Unit> onConnected, Function0<Unit> onDisconnected, Function0<Boolean> canConnect, Logger logger) {
		this.config = config;
		this.name = name;
		this.socket = socket;
		this.onConnected = onConnected;
		this.onDisconnected = onDisconnected;
		this.canConnect = canConnect;
		this.logger = logger;
	}

	public static void runReadLoop(RfcommTransport transport) {
		transport.doRead();
	}

	public static boolean writeData(RfcommTransport transport, Session sink, ByteSource data, int start, int length) throws IOException {
		return transport.onWriteData(sink, data, start, length);
	}

	private void acquireReference() {
		int count;
		lock.lock();
		try {
			count = ++refCount;
		} finally {
			lock.unlock();
		}
		// Only the step from 0 to 1 starts the read thread, and the thread is started after the
		// lock is released.
		if (count == 1) {
			String threadName = "bt-worker-" + name;
			ThreadFactory.DEFAULT.newThread(threadName, true, new ReadLoopCallback(this)).start();
		}
	}

	private void doRead() {
		logger.debug("Starting thread, state: " + state);
		// May block for up to ten seconds in the owning connection's back-off; false skips
		// connecting and just closes both buffers.
		if (canConnect.invoke()) {
			try {
				boolean connected = false;
				// Waits at most one second for the shared connection lock; failing to get it
				// throws TimeoutException, which the catch below turns into failed buffers.
				if (config.tryLock("Connection", 1, TimeUnit.SECONDS)) {
					try {
						// If close has already set the state to closed, the connect is skipped.
						if (state == STATE_IDLE) {
							socket.connect();
							onConnected.invoke();
						}
					} finally {
						config.unlock();
					}
				} else {
					throw new TimeoutException();
				}
				lock.lock();
				try {
					// Wakes openInputStream and writeFrame waiters; the state becomes connected
					// only if nothing closed it during the connect.
					condition.signalAll();
					if (state == STATE_IDLE) {
						connected = true;
						state = STATE_CONNECTED;
					}
				} finally {
					lock.unlock();
				}
				if (connected) {
					// The socket is closed once the stream ends or reading fails
					try (BluetoothSocket connectedSocket = socket) {
						InputStream stream = connectedSocket.getInputStream();
						byte[] buf = new byte[64];
						int readAmount = 0;
						while (readAmount >= 0) {
							readAmount = stream.read(buf);
							if (readAmount > 0) {
								inputBuffer.write(buf, 0, readAmount);
							}
						}
						// End of stream closes the input buffer normally, so readers see an end
						// rather than an error.
						inputBuffer.close();
					}
				}
			} catch (Throwable exc) {
				logger.error("Reading error", exc);
				// Any failure, including a connect error or lock timeout, is passed to both
				// buffers so readers and writers see it.
				inputBuffer.fail(exc);
				outputBuffer.fail(exc);
			}
		} else {
			inputBuffer.close();
			outputBuffer.close();
		}
		// Closed is final: waiters wake and the owning connection is told through onDisconnected.
		lock.lock();
		try {
			state = STATE_CLOSED;
			condition.signalAll();
		} finally {
			lock.unlock();
		}
		onDisconnected.invoke();
		logger.debug("Stopping thread");
	}

	private boolean onWriteData(Session sink, ByteSource data, int start, int length) throws IOException {
		try {
			OutputStream stream = socket.getOutputStream();
			stream.write(data.copyRange(start, length));
			stream.flush();
			logger.debug("Device -> Peripheral " + data);
		} catch (IOException e) {
			// A failed write fails the sending session and the input buffer and closes the socket,
			// which ends the read loop; the method still returns true.
			sink.fail(e);

			inputBuffer.fail(e);
			socket.close();
		}
		return true;
	}

	private void releaseRef() throws IOException {
		int count;
		lock.lock();
		try {
			count = --refCount;
		} finally {
			lock.unlock();
		}
		// A negative count means a reference was released more often than taken.
		if (count < 0) {
			throw new AssertionError("Unexpected refs count " + count);
		}
		if (count == 0) {
			inputBuffer.close();
			outputBuffer.close();
			socket.close();
		}
	}

	@Override
	public FrameReader openInputStream() throws IOException {
		// The reference is taken first so the read thread exists before this call waits on it; the
		// wait ignores interrupts until the state leaves idle.
		acquireReference();
		if (state == STATE_IDLE) {
			lock.lock();
			try {
				while (state == STATE_IDLE) {
					condition.awaitUninterruptibly();
				}
			} finally {
				lock.unlock();
			}
			// If the connection never came up, this caller's reference is given back before
			// throwing.
			if (state == STATE_CLOSED) {
				releaseRef();
				throw new IOException("Connection to " + name + " can not be established");
			}
		}
		return new InputReader(inputBuffer.getHolder());
	}

	@Override
	public FrameWriter openOutputStream() {
		final OutputWriter writer = new OutputWriter(outputBuffer);
		acquireReference();
		return writer;
	}

	@Override
	public void close() throws IOException {
		// Marks the state closed before closing the socket, so a read thread not yet connected
		// skips its connect and all waiters wake.
		lock.lock();
		try {
			state = STATE_CLOSED;
			condition.signalAll();
		} finally {
			lock.unlock();
		}
		socket.close();
		inputBuffer.close();
		outputBuffer.close();
	}

	public final class OutputWriter implements FrameWriter {
		private Session sink;
		private final AtomicBoolean closed = new AtomicBoolean(false);

		public OutputWriter(Session sink) {
			this.sink = sink;
		}

		@Override
		public void writeFrame(final ByteSource data) throws IOException {
			// Frames wait until the connection is up or closed. Once this writer is closed, sink
			// is null and frames are dropped.
			if (state == STATE_IDLE) {
				lock.lock();
				try {
					while (state == STATE_IDLE) {
						condition.awaitUninterruptibly();
					}
				} finally {
					lock.unlock();
				}
			}
			if (sink != null) {
				sink.sendFrame(data, data.getSize());
			}
		}

		@Override
		public void close() throws IOException {
			// compareAndSet makes the reference release happen only once, even on repeated or
			// concurrent close calls.
			if (closed.compareAndSet(false, true)) {
				sink = null;
				releaseRef();
			}
		}
	}

	public final class InputReader implements FrameReader {
		private ChannelToken source;

		public InputReader(ChannelToken source) {
			this.source = source;
		}

		@Override
		public void close() throws IOException {
			if (source != null) {
				// The reference is released only when the buffer accepts this reader's token.
				// Clearing source afterwards turns later closes into no-ops and makes read return
				// null.
				if (inputBuffer.accepts(source)) {
					releaseRef();
				}
			}
			source = null;
		}

		@Override
		public ByteSource read() {
			ByteSource frame = null;
			if (source != null) {
				frame = inputBuffer.openStream(source);
			}
			if (frame != null) {
				logger.debug("Device <- Peripheral " + frame);
			}
			return frame;
		}
	}
}
