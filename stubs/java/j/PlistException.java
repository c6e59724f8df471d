// Stand-in for the plist parser's exception behind the AppKit configuration (j.PlistException): the
// text given to PlistParser.parse is not an XML plist with a dict at its root.
package j;

public class PlistException extends Exception {

    public PlistException(String message, Throwable cause) {
        super(message, cause);
    }
}
