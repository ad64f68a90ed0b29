/*
 * Builds an XDR byte stream in memory. The write methods return the writer so that calls chain,
 * and toByteArray returns a copy of everything written so far.
 */
package XDR;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes XDR: big-endian, every item padded to 4 bytes.
 */
public class XDRWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public XDRWriter writeInt(int v) {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so these shifts emit the four
        // bytes high byte first.
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
        return this;
    }

    public XDRWriter writeHyper(long v) {
        return writeInt((int) (v >>> 32)).writeInt((int) v);
    }

    public XDRWriter writeString(String s) {
        // A null string is written as the empty one, which is a zero length word and no padding.
        byte[] b = (s != null ? s : "").getBytes(StandardCharsets.UTF_8);
        writeInt(b.length);
        out.write(b, 0, b.length);
        for (int pad = (4 - b.length % 4) % 4; pad > 0; pad--) {
            out.write(0);
        }
        return this;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
