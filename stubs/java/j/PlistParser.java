// Stand-in for the plist parser behind the AppKit configuration (j.PlistParser). No served library
// has this shape, so it hands on to the served dd-plist library: parse reads an XML plist whose
// root is a dict into a HashMap of String, Integer or Long, Double, Boolean, Date, byte[], ArrayList
// and HashMap values; write makes an XML plist of such a map.
package j;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.XMLPropertyListParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PlistParser {

    private PlistParser() {
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> parse(String xml) throws PlistException {
        NSObject root;
        try {
            root = XMLPropertyListParser.parse(xml.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new PlistException("Not a plist", e);
        }
        if (!(root instanceof NSDictionary)) {
            throw new PlistException("The plist's root is not a dict", null);
        }
        return (Map<String, Object>) toJava(root);
    }

    public static String write(Map<String, Object> values) {
        return NSObject.fromJavaObject(values).toXMLPropertyList();
    }

    /** Like NSObject.toJavaObject, but arrays become lists. */
    private static Object toJava(NSObject object) {
        if (object instanceof NSDictionary) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (object instanceof NSArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (NSObject item : ((NSArray) object).getArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        return object.toJavaObject();
    }
}
