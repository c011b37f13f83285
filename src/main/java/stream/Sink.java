/*
 * Closeable, flushable sink that accepts byteCount bytes from a Buffer and exposes a Timeout.
 */
package stream;

import java.io.Closeable;
import java.io.Flushable;
import okio.Buffer;
import okio.Timeout;

public interface Sink extends Closeable, Flushable {
    void write(Buffer source, long byteCount);

    @Override
    void flush();

    Timeout timeout();

    @Override
    public void close();
}
