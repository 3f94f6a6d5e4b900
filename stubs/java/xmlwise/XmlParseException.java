// Stand-in for xmlwise.XmlParseException of the xmlwise library (no registry serves it): a plist text
// that cannot be read.
package xmlwise;

public class XmlParseException extends Exception {

    public XmlParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
