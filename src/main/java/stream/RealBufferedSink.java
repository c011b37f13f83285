/*
 * Collects every write in one okio Buffer and, after each write, hands the bytes in its complete
 * segments to the wrapped Sink, keeping the partial last segment back. emit pushes everything
 * without flushing the sink, flush pushes everything and then flushes the sink, and close pushes
 * the rest and closes it. Once the sink is closed, any write or emit throws IllegalStateException.
 */
package stream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import okio.Buffer;
import okio.ByteString;
import okio.Timeout;

/**
 * BufferedSink over a Sink: writes go into an okio Buffer, and each complete segment is handed on
 * to the sink at once; flush and close hand on the rest.
 */
final class RealBufferedSink implements BufferedSink {
    /**
     * Chunk size asked of a Source on each read in writeAll.
     */
    private static final long SEGMENT = 8192;

    private final Sink sink;
    private final Buffer buffer = new Buffer();
    /**
     * Set by close and checked by checkOpen before writes and emits.
     */
    private boolean closed;

    RealBufferedSink(Sink sink) {
        this.sink = sink;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("closed");
    }

    @Override
    public Buffer buffer() {
        return buffer;
    }

    /** A copy of the bytes written but not yet handed on. */
    @Override
    public Buffer bufferSnapshot() {
        return buffer.copy();
    }

    @Override
    public void write(Buffer source, long byteCount) {
        checkOpen();
        // Moves byteCount bytes out of source into this buffer.
        buffer.write(source, byteCount);
        emitCompleteSegments();
    }

    @Override
    public int write(ByteBuffer source) throws IOException {
        checkOpen();
        int count = buffer.write(source);
        emitCompleteSegments();
        return count;
    }

    @Override
    public long writeAll(Source source) {
        checkOpen();
        long total = 0;
        // Reads until the source reports -1, pushing full segments after each chunk so the buffer
        // never has to hold the whole source; the last partial segment stays buffered until flush,
        // emit or close.
        for (long count; (count = source.read(buffer, SEGMENT)) != -1; ) {
            total += count;
            emitCompleteSegments();
        }
        return total;
    }

    @Override
    public BufferedSink emitCompleteSegments() {
        checkOpen();
        // Counts only the bytes in filled segments; for example, 10000 bytes laid out as one full
        // 8192-byte segment and a tail send 8192 bytes to the sink and keep 1808.
        long count = buffer.completeSegmentByteCount();
        if (count > 0) sink.write(buffer, count);
        return this;
    }

    @Override
    public BufferedSink emit() {
        checkOpen();
        long count = buffer.size();
        // Hands on every buffered byte but leaves the sink unflushed.
        if (count > 0) sink.write(buffer, count);
        return this;
    }

    @Override
    public BufferedSink write(ByteString byteString) {
        checkOpen();
        buffer.write(byteString);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSink writeUtf8(String string) {
        checkOpen();
        buffer.writeUtf8(string);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSink write(byte[] source) {
        checkOpen();
        buffer.write(source);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSink write(byte[] source, int offset, int byteCount) {
        checkOpen();
        buffer.write(source, offset, byteCount);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSink writeByte(int b) {
        checkOpen();
        buffer.writeByte(b);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSink writeShort(int s) {
        checkOpen();
        buffer.writeShort(s);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSink writeInt(int i) {
        checkOpen();
        buffer.writeInt(i);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSink writeDecimalLong(long v) {
        checkOpen();
        buffer.writeDecimalLong(v);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSink writeHexadecimalUnsignedLong(long v) {
        checkOpen();
        buffer.writeHexadecimalUnsignedLong(v);
        return emitCompleteSegments();
    }

    @Override
    public OutputStream outputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) {
                writeByte(b);
            }

            @Override
            public void write(byte[] data, int offset, int byteCount) {
                RealBufferedSink.this.write(data, offset, byteCount);
            }

            @Override
            public void flush() {
                // Skips the flush once the sink is closed, since flush calls emit and its
                // checkOpen would throw.
                if (!closed) RealBufferedSink.this.flush();
            }

            @Override
            public void close() {
                RealBufferedSink.this.close();
            }
        };
    }

    @Override
    public void flush() {
        // The buffered bytes must reach the sink before its flush, or they would be missing from
        // what it flushes.
        emit();
        sink.flush();
    }

    @Override
    public Timeout timeout() {
        // Shares the wrapped sink's timeout rather than keeping one of its own.
        return sink.timeout();
    }

    @Override
    public boolean isOpen() {
        return !closed;
    }

    /** Hands on what is buffered, then closes the sink even when that write fails. */
    @Override
    public void close() {
        if (closed) return;
        // Set before the write, so a second close returns at once even when this one fails.
        closed = true;
        try {
            if (buffer.size() > 0) sink.write(buffer, buffer.size());
        } finally {
            sink.close();
        }
    }
}
