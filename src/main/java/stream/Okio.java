package stream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Static entry points that forward unchanged to RealOkio and JvmOkio, adding no behaviour of their
 * own.
 */
public abstract class Okio {
    public static final BufferedSource buffer(Source $this$buffer) {
        return RealOkio.buffer($this$buffer);
    }

    public static final BufferedSink buffer(Sink $this$buffer) {
        return RealOkio.buffer($this$buffer);
    }

    public static final Sink sink(OutputStream $this$sink) {
        return JvmOkio.sink($this$sink);
    }

    /**
     * The Socket variants declare IOException, unlike the stream variants.
     */
    public static final Sink sink(Socket $this$sink) throws IOException {
        return JvmOkio.sink($this$sink);
    }

    public static final Source source(InputStream $this$source) {
        return JvmOkio.source($this$source);
    }

    public static final Source source(Socket $this$source) throws IOException {
        return JvmOkio.source($this$source);
    }

    /**
     * Opening a file for writing may throw FileNotFoundException, while the File source declares
     * no checked exception.
     */
    public static final Sink sink(File $this$sink) throws FileNotFoundException {
        return JvmOkio.sink($this$sink);
    }

    public static final Source source(File $this$source) {
        return JvmOkio.source($this$source);
    }

    /**
     * Passes all four arguments on to JvmOkio.appendingSink as given.
     */
    public static/* synthetic default parameter handler */
    Sink appendingSink(File $this$appendingSink, boolean append, int mask$iv, Object o) throws FileNotFoundException {
        return JvmOkio.appendingSink($this$appendingSink, append, mask$iv, o);
    }

    public static final Sink appendingSink(File $this$appendingSink, boolean append) throws FileNotFoundException {
        return JvmOkio.appendingSink($this$appendingSink, append);
    }

    public static final Sink blackhole() {
        return RealOkio.blackhole();
    }

    public static final boolean isAssertionError(AssertionError $this$isAndroidGetsocknameError) {
        return JvmOkio.isAssertionError($this$isAndroidGetsocknameError);
    }
}
