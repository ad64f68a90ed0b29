/*
 * Reads XDR items in order from a byte array, moving one cursor forward from the start offset.
 * Each read first checks the remaining length and throws XDRException rather than running past the
 * end.
 */
package XDR;

import java.nio.charset.StandardCharsets;

/**
 * Reads XDR from a byte array: big-endian, every item padded to 4 bytes.
 */
public class XDRReader {
    private final byte[] data;
    private int pos;

    public XDRReader(byte[] data, int offset) {
        this.data = data;
        this.pos = offset;
    }

    private void need(int n) throws XDRException {
        if (pos + n > data.length) {
            throw new XDRException("the message ends at " + data.length + ", " + n + " more bytes needed at " + pos);
        }
    }

    public int readInt() throws XDRException {
        need(4);
        // Masking each byte with 0xff stops sign extension, so the bytes ff 00 00 01 give
        // -16777215.
        int v = ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8)
                | (data[pos + 3] & 0xff);
        pos += 4;
        return v;
    }

    public long readHyper() throws XDRException {
        // The low word is masked to unsigned; without the mask a negative low int would fill the
        // high 32 bits with ones.
        return ((long) readInt() << 32) | (readInt() & 0xffffffffL);
    }

    public String readString() throws XDRException {
        int n = readInt();
        if (n < 0) {
            throw new XDRException("negative string length " + n);
        }
        need(n);
        String s = new String(data, pos, n, StandardCharsets.UTF_8);
        // Skips the padding as well: a 5-byte string moves the cursor 5 + 3 = 8 bytes past its
        // length word, and a 4-byte string moves it 4.
        pos += n + (4 - n % 4) % 4;
        return s;
    }
}
