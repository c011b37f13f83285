/*
 * Declares a buffered byte source backed by Okio's Buffer that is also a Source and an NIO
 * ReadableByteChannel. It can test or demand available bytes, read fixed-width numbers, decimal or
 * hex text, strings, lines and arrays, skip bytes, match Options and peek. Only some reads declare
 * EOFException; the rest declare no checked exception.
 */
package stream;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import okio.Buffer;
import okio.ByteString;
import okio.Options;

public interface BufferedSource extends Source, ReadableByteChannel {
    Buffer buffer();

    InputStream inputStream();

    boolean exhausted();

    void require(long byteCount);

    boolean request(long byteCount);

    byte readByte();

    short readShort() throws EOFException;

    short readShortLe() throws EOFException;

    int readInt();

    int readIntLe();

    long readLong() throws EOFException;

    long readLongLe() throws EOFException;

    long readDecimalLong() throws EOFException;

    long readHexadecimalUnsignedLong() throws EOFException;

    void readFully(byte[] sink) throws EOFException;

    void readFully(Buffer sink, long byteCount) throws EOFException;

    ByteString readByteString(long byteCount);

    byte[] readByteArray();

    byte[] readByteArray(long byteCount);

    String readString(Charset charset);

    String readString(long byteCount);

    int select(Options options);

    void skip(long byteCount);

    String readUtf8Line();

    String readUtf8LineStrict(long limit);

    /**
     * peek returns another BufferedSource, so everything above is available on the peeked view.
     */
    BufferedSource peek();
}
