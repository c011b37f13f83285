/*
 * Declares a buffered byte sink backed by Okio's Buffer that is also a Sink and an NIO
 * WritableByteChannel. Its write, emit and number-formatting methods return the sink itself, so
 * calls can be chained. writeAll drains a Source and returns a long.
 */
package stream;

import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;
import okio.Buffer;
import okio.ByteString;

public interface BufferedSink extends Sink, WritableByteChannel {
    Buffer buffer();

    @Override
    void flush();

    OutputStream outputStream();

    Buffer bufferSnapshot();

    long writeAll(Source source);

    BufferedSink emitCompleteSegments();

    BufferedSink emit();

    BufferedSink write(ByteString byteString);

    BufferedSink writeUtf8(String string);

    BufferedSink write(byte[] source);

    BufferedSink write(byte[] source, int offset, int byteCount);

    BufferedSink writeByte(int b);

    BufferedSink writeShort(int s);

    BufferedSink writeInt(int i);

    BufferedSink writeDecimalLong(long v);

    BufferedSink writeHexadecimalUnsignedLong(long v);
}
