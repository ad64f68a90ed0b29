package XDR;

/**
 * A message that does not follow its XDR layout.
 */
public class XDRException extends Exception {
    /**
     * Thrown when the data runs short or a string length is negative.
     */
    public XDRException(String message) {
        super(message);
    }
}
