/*
 * Base for messages that serialize themselves: Save runs the subclass's write into a new XDRWriter
 * and returns its bytes, and Load parses bytes from an offset through read.
 */
package XDR;

import java.io.IOException;

/**
 * A message with an XDR layout.
 */
public abstract class XDRMessage {
    protected abstract void write(XDRWriter out);

    protected abstract void read(XDRReader in) throws XDRException;

    public byte[] Save() {
        XDRWriter out = new XDRWriter();
        write(out);
        return out.toByteArray();
    }

    public void Load(byte[] data, int offset) throws IOException, XDRException {
        if (data == null) {
            throw new IOException("no message");
        }
        read(new XDRReader(data, offset));
    }
}
