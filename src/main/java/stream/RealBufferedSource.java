/*
 * Reads a Source lazily into one okio Buffer, in chunks of up to 8192 bytes, and decodes from that
 * buffer. Helpers such as request, requireBytes, loadWhile and loadUntil load only as many bytes
 * as the next read needs and leave any surplus buffered for later reads; then the Buffer consumes
 * and decodes them. peek returns a second RealBufferedSource that copies from this buffer without
 * consuming it. The loading paths check the closed flag, which close sets.
 */
package stream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import okio.Buffer;
import okio.ByteString;
import okio.Options;
import okio.Timeout;

/**
 * BufferedSource over a Source: each read first loads the bytes it needs into an okio Buffer,
 * then lets that Buffer decode them. A shortfall where the interface declares no EOFException
 * comes out as an UncheckedIOException around one.
 */
final class RealBufferedSource implements BufferedSource {
    private static final long SEGMENT = 8192;

    private final Source source;
    private final Buffer buffer = new Buffer();
    private boolean closed;

    RealBufferedSource(Source source) {
        this.source = source;
    }

    private interface Read<T> {
        T read() throws IOException;
    }

    /**
     * Lets lambdas throw IOException and rewraps it as UncheckedIOException, for methods whose
     * interface signature declares none.
     */
    private static <T> T unchecked(Read<T> read) {
        try {
            return read.read();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("closed");
    }

    /** Makes sure the buffer holds at least one byte; false at the end of the source. */
    private boolean fill() {
        checkOpen();
        // Reads from the source only when the buffer is empty, so bytes already buffered are used
        // first.
        return buffer.size() > 0 || source.read(buffer, SEGMENT) != -1;
    }

    private void requireBytes(long byteCount) throws EOFException {
        if (!request(byteCount)) {
            // For example, readInt with three bytes left before the end throws "needed 4 bytes,
            // only 3 remain", which unchecked then wraps.
            throw new EOFException("needed " + byteCount + " bytes, only " + buffer.size() + " remain");
        }
    }

    /** Loads bytes while each next byte is one of chars, so a number is whole in the buffer. */
    private void loadWhile(String chars) throws EOFException {
        // An empty source fails here with EOFException, rather than leaving the Buffer to parse
        // nothing.
        requireBytes(1);
        // For "-12x" the scan stops at x with three bytes known to be buffered; bytes at or above
        // 0x80 widen to negative ints and match none of the chars.
        long pos = 0;
        while (request(pos + 1) && chars.indexOf(buffer.getByte(pos)) >= 0) pos++;
    }

    /** Loads until b is buffered before toIndex, the buffer reaches toIndex or the source ends. */
    private void loadUntil(byte b, long toIndex) {
        checkOpen();
        long from = 0;
        while (buffer.indexOf(b, from, toIndex) == -1 && buffer.size() < toIndex) {
            // The next search starts at the newly read bytes, so bytes already scanned are not
            // searched again.
            from = buffer.size();
            if (source.read(buffer, SEGMENT) == -1) return;
        }
    }

    private void loadAll() {
        checkOpen();
        while (source.read(buffer, SEGMENT) != -1) {
            // each pass appends the next chunk
        }
    }

    @Override
    public Buffer buffer() {
        return buffer;
    }

    @Override
    public long read(Buffer sink, long byteCount) {
        if (byteCount < 0) throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        if (!fill()) return -1;
        // Returns only what is buffered after at most one source read; for example, with 100 bytes
        // buffered and byteCount 8192 it returns 100 without waiting for more.
        return buffer.read(sink, Math.min(byteCount, buffer.size()));
    }

    @Override
    public int read(ByteBuffer sink) throws IOException {
        if (!fill()) return -1;
        return buffer.read(sink);
    }

    @Override
    public InputStream inputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                if (!fill()) return -1;
                // The mask keeps byte 0xFF as 255, since -1 would signal the end of the stream.
                return buffer.readByte() & 0xff;
            }

            @Override
            public int read(byte[] data, int offset, int byteCount) {
                if (!fill()) return -1;
                return buffer.read(data, offset, byteCount);
            }

            @Override
            public int available() {
                checkOpen();
                // Reports only the bytes already buffered and never reads the source; a count
                // above Integer.MAX_VALUE is clamped.
                return (int) Math.min(buffer.size(), Integer.MAX_VALUE);
            }

            @Override
            public void close() throws IOException {
                RealBufferedSource.this.close();
            }
        };
    }

    @Override
    public boolean exhausted() {
        return !fill();
    }

    @Override
    public void require(long byteCount) {
        unchecked(() -> {
            requireBytes(byteCount);
            return null;
        });
    }

    @Override
    public boolean request(long byteCount) {
        if (byteCount < 0) throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        checkOpen();
        // Loads whole chunks until enough is buffered and leaves any surplus for later reads;
        // false means the source ended first, and whatever it gave stays buffered.
        while (buffer.size() < byteCount) {
            if (source.read(buffer, SEGMENT) == -1) return false;
        }
        return true;
    }

    @Override
    public byte readByte() {
        return unchecked(() -> {
            requireBytes(1);
            return buffer.readByte();
        });
    }

    @Override
    public short readShort() throws EOFException {
        // These fixed-width reads declare EOFException themselves, so it is thrown directly rather
        // than wrapped.
        requireBytes(2);
        return buffer.readShort();
    }

    @Override
    public short readShortLe() throws EOFException {
        requireBytes(2);
        return buffer.readShortLe();
    }

    @Override
    public int readInt() {
        return unchecked(() -> {
            requireBytes(4);
            return buffer.readInt();
        });
    }

    @Override
    public int readIntLe() {
        return unchecked(() -> {
            requireBytes(4);
            return buffer.readIntLe();
        });
    }

    @Override
    public long readLong() throws EOFException {
        requireBytes(8);
        return buffer.readLong();
    }

    @Override
    public long readLongLe() throws EOFException {
        requireBytes(8);
        return buffer.readLongLe();
    }

    @Override
    public long readDecimalLong() throws EOFException {
        // The whole run of sign and digit characters must be buffered before the Buffer parses;
        // otherwise a number split across chunks would be read only in part.
        loadWhile("-0123456789");
        return buffer.readDecimalLong();
    }

    @Override
    public long readHexadecimalUnsignedLong() throws EOFException {
        loadWhile("0123456789abcdefABCDEF");
        return buffer.readHexadecimalUnsignedLong();
    }

    @Override
    public void readFully(byte[] sink) throws EOFException {
        requireBytes(sink.length);
        buffer.readFully(sink);
    }

    @Override
    public void readFully(Buffer sink, long byteCount) throws EOFException {
        requireBytes(byteCount);
        buffer.readFully(sink, byteCount);
    }

    @Override
    public ByteString readByteString(long byteCount) {
        return unchecked(() -> {
            requireBytes(byteCount);
            return buffer.readByteString(byteCount);
        });
    }

    @Override
    public byte[] readByteArray() {
        // Reads the source to its end first, so the array holds every remaining byte.
        loadAll();
        return buffer.readByteArray();
    }

    @Override
    public byte[] readByteArray(long byteCount) {
        return unchecked(() -> {
            requireBytes(byteCount);
            return buffer.readByteArray(byteCount);
        });
    }

    @Override
    public String readString(Charset charset) {
        loadAll();
        return buffer.readString(charset);
    }

    /** Reads byteCount bytes as UTF-8. */
    @Override
    public String readString(long byteCount) {
        return unchecked(() -> {
            requireBytes(byteCount);
            return buffer.readUtf8(byteCount);
        });
    }

    /**
     * The first option in the list that the next bytes start with wins, so bytes are loaded while
     * an earlier option than any already matched could still match with more of them.
     */
    @Override
    public int select(Options options) {
        checkOpen();
        // Stops reading once mayMatchLonger reports that no option still needs more bytes, or once
        // the source ends.
        while (mayMatchLonger(options) && source.read(buffer, SEGMENT) != -1) {
            // each pass appends the next chunk
        }
        return buffer.select(options);
    }

    private boolean mayMatchLonger(Options options) {
        long size = buffer.size();
        for (ByteString option : options) {
            // Options are checked in list order, and a fully buffered match ends the search
            // because it wins over every later option.
            if (option.size() <= size && buffer.rangeEquals(0, option)) return false;
            // A longer option whose buffered prefix matches asks for more bytes; the cast is safe
            // because size is below that option's int size. For example, options ["abc", "a"] with
            // "ab" buffered load more, while ["a", "abc"] stop.
            if (option.size() > size && buffer.rangeEquals(0, option, 0, (int) size)) return true;
        }
        return false;
    }

    @Override
    public void skip(long byteCount) {
        unchecked(() -> {
            for (long left = byteCount; left > 0; ) {
                if (!fill()) throw new EOFException(left + " bytes left to skip at the end");
                // Skips at most what is buffered on each pass; for example, skipping 20000 bytes
                // from chunks of 8192 takes 8192, 8192 and then 3616.
                long step = Math.min(left, buffer.size());
                buffer.skip(step);
                left -= step;
            }
            return null;
        });
    }

    @Override
    public String readUtf8Line() {
        // Loads until a newline is buffered or the source ends, with no bound on length.
        loadUntil((byte) '\n', Long.MAX_VALUE);
        return unchecked(buffer::readUtf8Line);
    }

    /** The buffer is loaded up to limit + 2 bytes, enough to find a limit-byte line ended by \r\n. */
    @Override
    public String readUtf8LineStrict(long limit) {
        if (limit < 0) throw new IllegalArgumentException("limit < 0: " + limit);
        // limit + 2 overflows for limits near Long.MAX_VALUE, and the negative sum is replaced by
        // Long.MAX_VALUE, meaning no bound.
        loadUntil((byte) '\n', limit + 2 < 0 ? Long.MAX_VALUE : limit + 2);
        return unchecked(() -> buffer.readUtf8LineStrict(limit));
    }

    @Override
    public BufferedSource peek() {
        // The peek reader has its own buffer and position, so reading from it leaves this source's
        // unread bytes in place.
        return new RealBufferedSource(new PeekSource());
    }

    /** Copies the upstream's bytes from its buffer without consuming them; loads more as read. */
    private final class PeekSource implements Source {
        /**
         * Offset in the upstream buffer of the next byte to copy.
         */
        private long pos;

        @Override
        public long read(Buffer sink, long byteCount) {
            // Loads upstream bytes as needed; they stay in the upstream buffer, so later reads
            // from this source see them too.
            if (!request(pos + 1)) return -1;
            long count = Math.min(byteCount, buffer.size() - pos);
            buffer.copyTo(sink, pos, count);
            pos += count;
            return count;
        }

        @Override
        public Timeout timeout() {
            return source.timeout();
        }

        @Override
        public void close() {
            // the upstream stays open: only its owner closes it
        }
    }

    @Override
    public Timeout timeout() {
        return source.timeout();
    }

    @Override
    public boolean isOpen() {
        return !closed;
    }

    @Override
    public void close() throws IOException {
        if (closed) return;
        // Set before the source is closed, so later calls fail in checkOpen and a second close
        // returns at once.
        closed = true;
        source.close();
        buffer.clear();
    }
}
