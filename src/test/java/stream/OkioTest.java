/*
 * Exercises the stream package's Okio, BufferedSource, BufferedSink and Sink with okio's Buffer,
 * ByteString and Options: files and appending sinks written and read back, loose and strict lines,
 * option selection, peeking and bounds, loopback sockets, and a sink that drops its input.
 * trickle() gives a source whose stream hands out one byte per read, so each read here has to load
 * repeatedly. A failing read or open is expected as UncheckedIOException with the IOException,
 * often EOFException, as its cause, except where a test asserts EOFException itself.
 */
package stream;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import okio.Buffer;
import okio.ByteString;
import okio.Options;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OkioTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A source whose stream hands out one byte a read, so every read must load as it goes. */
    private static BufferedSource trickle(String text)
    {
        return Okio.buffer(Okio.source(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))
        {
            @Override
            public synchronized int read(byte[] b, int off, int len)
            {
                // Caps every read at one byte; synchronized matches the ByteArrayInputStream
                // method it overrides.
                return super.read(b, off, Math.min(len, 1));
            }
        }));
    }

    @Test
    public void fileWrittenThroughSinkReadsBack() throws Exception
    {
        File file = tmp.newFile();
        BufferedSink sink = Okio.buffer(Okio.sink(file));
        // Writes in order: "héllo\n" (é takes two UTF-8 bytes), byte 7, big-endian 01 02, 01 02 03
        // 04, the text "-9876543210", a space, and the text "cafe".
        sink.writeUtf8("héllo\n").writeByte(7).writeShort(0x0102).writeInt(0x01020304)
                .writeDecimalLong(-9876543210L).writeByte(' ').writeHexadecimalUnsignedLong(0xcafeL);
        sink.close();

        BufferedSource source = Okio.buffer(Okio.source(file));
        assertEquals("héllo", source.readUtf8Line());
        assertEquals(7, source.readByte());
        // Reading the big-endian 01 02 as little-endian gives 0x0201; the int likewise gives
        // 0x04030201.
        assertEquals(0x0201, source.readShortLe());
        assertEquals(0x04030201, source.readIntLe());
        assertEquals(-9876543210L, source.readDecimalLong());
        // Skips the space between the decimal and hexadecimal text.
        source.skip(1);
        assertEquals(0xcafeL, source.readHexadecimalUnsignedLong());
        assertTrue(source.exhausted());
        source.close();
    }

    @Test
    public void appendingSinkAddsOrReplaces() throws Exception
    {
        File file = tmp.newFile();
        write(Okio.sink(file), "one");
        write(Okio.appendingSink(file, true), "two");
        assertEquals("onetwo", Okio.buffer(Okio.source(file)).readString(StandardCharsets.UTF_8));
        // Unlike the two-argument form, which appended ("onetwo"), this form is expected to leave
        // only the new text.
        write(Okio.appendingSink(file, true, 1, null), "three");
        assertEquals("three", Okio.buffer(Okio.source(file)).readString(StandardCharsets.UTF_8));
    }

    private static void write(Sink sink, String text)
    {
        BufferedSink buffered = Okio.buffer(sink);
        buffered.writeUtf8(text);
        buffered.close();
    }

    @Test
    public void linesReadLooseAndStrict()
    {
        // "a\r\n" must yield "a" with both CR and LF dropped; "bb\n" passes a strict limit of 2;
        // "last" has no newline yet the loose read returns it; then null at the end.
        BufferedSource source = trickle("a\r\nbb\nlast");
        assertEquals("a", source.readUtf8Line());
        assertEquals("bb", source.readUtf8LineStrict(2));
        assertEquals("last", source.readUtf8Line());
        assertNull(source.readUtf8Line());

        // "abc\n" with limit 2 has no newline within the limit, and "abc" has none at all; both
        // must fail with EOFException as cause.
        assertStrictFails(trickle("abc\n"), 2);
        assertStrictFails(trickle("abc"), 10);
    }

    private static void assertStrictFails(BufferedSource source, long limit)
    {
        try {
            source.readUtf8LineStrict(limit);
            fail();
        } catch (UncheckedIOException e) {
            assertTrue(e.getCause() instanceof EOFException);
        }
    }

    @Test
    public void selectConsumesTheFirstMatchingOption()
    {
        // Order matters: on "abcabdz" the first select matches "abc" (0) although "ab" also fits,
        // the second meets "abd" and matches "ab" (1), and on "dz" nothing matches, so -1 consumes
        // nothing and 'd' is still next.
        Options options = Options.of(ByteString.encodeUtf8("abc"), ByteString.encodeUtf8("ab"),
                ByteString.encodeUtf8("x"));
        BufferedSource source = trickle("abcabdz");
        assertEquals(0, source.select(options));
        assertEquals(1, source.select(options));
        assertEquals(-1, source.select(options));
        assertEquals('d', source.readByte());
    }

    @Test
    public void peekRequireRequestAndEndOfSource() throws Exception
    {
        BufferedSource source = trickle("abcdef");
        // The peek reads ahead without consuming, so the source still starts at "ab".
        BufferedSource peek = source.peek();
        assertEquals("abc", peek.readString(3));
        assertEquals("ab", source.readString(2));
        // After "ab", four bytes "cdef" remain: request(4) is true, request(5) false, and
        // require(5) fails.
        assertTrue(source.request(4));
        assertFalse(source.request(5));
        source.require(4);
        try {
            source.require(5);
            fail();
        } catch (UncheckedIOException e) {
            assertTrue(e.getCause() instanceof EOFException);
        }
        assertFalse(source.exhausted());
        assertEquals("cd", new String(source.readByteArray(2), StandardCharsets.UTF_8));
        // With "ef" left, readLong needs 8 bytes and readInt 4; both fail but consume nothing,
        // since "ef" is still read afterwards.
        assertThrows(EOFException.class, source::readLong);
        assertThrows(UncheckedIOException.class, source::readInt);
        assertEquals("ef", source.readString(StandardCharsets.UTF_8));
        assertTrue(source.exhausted());
        assertThrows(EOFException.class, source::readShort);
    }

    @Test
    public void ioFailuresReachTheCaller()
    {
        // Every read fails, and its message must reach the caller as the cause.
        InputStream broken = new InputStream()
        {
            @Override
            public int read() throws IOException
            {
                throw new IOException("disk gone");
            }
        };
        UncheckedIOException e = assertThrows(UncheckedIOException.class,
                () -> Okio.buffer(Okio.source(broken)).readByte());
        assertEquals("disk gone", e.getCause().getMessage());
        // A missing file must fail when the source is opened, before any read.
        assertThrows(UncheckedIOException.class, () -> Okio.source(new File(tmp.getRoot(), "none")));
    }

    @Test
    public void socketsCarryBytesOverLoopback() throws Exception
    {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 takes a free port; the client connects before accept() and waits in the backlog
        // of 1, all on loopback.
        try (ServerSocket server = new ServerSocket(0, 1, loopback);
                Socket client = new Socket(loopback, server.getLocalPort());
                Socket accepted = server.accept()) {
            BufferedSink out = Okio.buffer(Okio.sink(client));
            // Flush is needed here: without it the bytes stay in the buffer and the reads below
            // would wait.
            out.writeUtf8("ping\n").writeInt(42).flush();
            BufferedSource in = Okio.buffer(Okio.source(accepted));
            assertEquals("ping", in.readUtf8LineStrict(10));
            assertEquals(42, in.readInt());
            // exhausted() can only be true once the peer's end is closed; closing the sink before
            // it is what lets it return.
            out.close();
            assertTrue(in.exhausted());
        }
    }

    @Test
    public void blackholeKeepsNothingAndGetsocknameErrorIsTold()
    {
        Buffer data = new Buffer().writeUtf8("gone");
        // Writing all 4 bytes to the blackhole must take them out of the buffer, leaving size 0.
        Okio.blackhole().write(data, 4);
        assertEquals(0, data.size());

        // Expected true only when the AssertionError's message is "getsockname failed" and it has
        // a cause; missing either gives false.
        assertTrue(Okio.isAndroidGetsocknameError(new AssertionError("getsockname failed", new IOException())));
        assertFalse(Okio.isAndroidGetsocknameError(new AssertionError("getsockname failed")));
        assertFalse(Okio.isAndroidGetsocknameError(new AssertionError("other", new IOException())));
    }
}
