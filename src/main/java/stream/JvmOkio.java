/*
 * Adapts java.io byte streams to the Source and Sink shapes. The socket and file factories open
 * the matching stream and pass it to the two stream factories, which wrap it in InputStreamSource
 * or OutputStreamSink. Each wrapper checks its own Timeout before every stream call and turns the
 * stream's IOException into an UncheckedIOException, so buffered layers can call read and write
 * without a throws clause.
 */
package stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import okio.Buffer;
import okio.Timeout;

/**
 * Sources and sinks over java.io streams, sockets and files. Their failures come out as
 * UncheckedIOException, since Source.read and the Sink calls declare no IOException.
 */
abstract class JvmOkio {
    static Sink sink(OutputStream out) {
        return new OutputStreamSink(out);
    }

    /**
     * Closing the returned sink closes the socket's output stream, which in java.net also closes
     * the socket.
     */
    static Sink sink(Socket socket) throws IOException {
        return sink(socket.getOutputStream());
    }

    static Source source(InputStream in) {
        return new InputStreamSource(in);
    }

    static Source source(Socket socket) throws IOException {
        return source(socket.getInputStream());
    }

    static Sink sink(File file) throws FileNotFoundException {
        return sink(new FileOutputStream(file));
    }

    /**
     * Unlike sink(File), this does not declare a missing file; it surfaces as an
     * UncheckedIOException around the FileNotFoundException.
     */
    static Source source(File file) {
        try {
            return source(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Sink appendingSink(File file, boolean append) throws FileNotFoundException {
        return sink(new FileOutputStream(file, append));
    }

    /**
     * Bit 1 of mask set means append was not given, so it takes its default, false.
     */
    static Sink appendingSink(File file, boolean append, int mask, Object unused) throws FileNotFoundException {
        // For example, mask 1 with append true opens a truncating sink, while mask 0 with append
        // true appends.
        return appendingSink(file, (mask & 1) == 0 && append);
    }

    /**
     * Android's socket code can throw an AssertionError, with a cause, when getsockname fails.
     */
    static boolean isAndroidGetsocknameError(AssertionError error) {
        String message = error.getMessage();
        return error.getCause() != null && message != null && message.contains("getsockname failed");
    }

    private static final class InputStreamSource implements Source {
        private final InputStream in;
        private final Timeout timeout = new Timeout();

        InputStreamSource(InputStream in) {
            this.in = in;
        }

        @Override
        public long read(Buffer sink, long byteCount) {
            // A zero request returns 0 without touching the stream, so it can neither block nor
            // report the end of the stream.
            if (byteCount < 0) throw new IllegalArgumentException("byteCount < 0: " + byteCount);
            if (byteCount == 0) return 0;
            try {
                // Throws once the deadline has passed or the thread is interrupted, before the
                // read that may block.
                timeout.throwIfReached();
                // Reads at most 8192 bytes per call, so a large byteCount never allocates a large
                // array; the cast is safe because the value is at most 8192.
                byte[] data = new byte[(int) Math.min(byteCount, 8192)];
                // The stream may return fewer bytes than asked; only that count is copied and
                // reported.
                int read = in.read(data);
                if (read == -1) return -1;
                sink.write(data, 0, read);
                return read;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public Timeout timeout() {
            return timeout;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }

    private static final class OutputStreamSink implements Sink {
        private final OutputStream out;
        private final Timeout timeout = new Timeout();

        OutputStreamSink(OutputStream out) {
            this.out = out;
        }

        @Override
        public void write(Buffer source, long byteCount) {
            try {
                timeout.throwIfReached();
                // Buffer.writeTo moves byteCount bytes out of the buffer into the stream, so the
                // caller's buffer shrinks by that much.
                source.writeTo(out, byteCount);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void flush() {
            try {
                out.flush();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public Timeout timeout() {
            return timeout;
        }

        @Override
        public void close() {
            try {
                out.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
