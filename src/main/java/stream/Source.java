/*
 * Closeable source that reads into a Buffer and returns a long, exposing a Timeout.
 */
package stream;

import java.io.Closeable;
import java.io.IOException;
import okio.Buffer;
import okio.Timeout;

public interface Source extends Closeable {
    long read(Buffer sink, long byteCount);

    Timeout timeout();

    @Override
    public void close() throws IOException;
}
