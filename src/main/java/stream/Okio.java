/*
 * A static factory facade that builds no objects itself. Buffering and blackhole calls delegate to
 * RealOkio, while stream, socket and file adapters delegate to JvmOkio, with arguments passed
 * through unchanged.
 */
package stream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public abstract class Okio {
    public static final BufferedSource buffer(Source source) {
        return RealOkio.buffer(source);
    }

    public static final BufferedSink buffer(Sink sink) {
        return RealOkio.buffer(sink);
    }

    public static final Sink sink(OutputStream out) {
        return JvmOkio.sink(out);
    }

    /**
     * The socket adapters declare IOException, while the stream adapters declare no checked
     * exception.
     */
    public static final Sink sink(Socket socket) throws IOException {
        return JvmOkio.sink(socket);
    }

    public static final Source source(InputStream in) {
        return JvmOkio.source(in);
    }

    public static final Source source(Socket socket) throws IOException {
        return JvmOkio.source(socket);
    }

    /**
     * Opening a file for writing declares FileNotFoundException, but source(File) declares none.
     */
    public static final Sink sink(File file) throws FileNotFoundException {
        return JvmOkio.sink(file);
    }

    public static final Source source(File file) {
        return JvmOkio.source(file);
    }

    /**
     * All four arguments, including the trailing Object, go to JvmOkio as given.
     */
    public static Sink appendingSink(File file, boolean append, int mask, Object unused) throws FileNotFoundException {
        return JvmOkio.appendingSink(file, append, mask, unused);
    }

    public static final Sink appendingSink(File file, boolean append) throws FileNotFoundException {
        return JvmOkio.appendingSink(file, append);
    }

    public static final Sink blackhole() {
        return RealOkio.blackhole();
    }

    /**
     * Delegates the AssertionError check to JvmOkio and returns its answer.
     */
    public static final boolean isAndroidGetsocknameError(AssertionError error) {
        return JvmOkio.isAndroidGetsocknameError(error);
    }
}
