package stream;

import java.io.EOFException;
import java.io.UncheckedIOException;
import okio.Buffer;
import okio.Timeout;

/**
 * Wraps a Source or Sink in its buffered form, and makes the sink that discards what it is given.
 */
abstract class RealOkio {
    static BufferedSource buffer(Source source) {
        return new RealBufferedSource(source);
    }

    static BufferedSink buffer(Sink sink) {
        return new RealBufferedSink(sink);
    }

    static Sink blackhole() {
        return new Sink() {
            @Override
            public void write(Buffer source, long byteCount) {
                try {
                    source.skip(byteCount);
                } catch (EOFException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public void flush() {
                // Nothing is held, so there is nothing to push on.
            }

            @Override
            public Timeout timeout() {
                return Timeout.NONE;
            }

            @Override
            public void close() {
                // Nothing is held open.
            }
        };
    }
}
