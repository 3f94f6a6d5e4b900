// Stand-in for xmlwise.Plist of the xmlwise library (no registry serves it): reads and writes Apple
// property-list XML. dict -> Map, array -> List, string, integer -> Integer (Long when larger), real ->
// Double, true/false -> Boolean, date -> Date, data -> byte[].
package xmlwise;

import android.util.Base64;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Plist {

    @SuppressWarnings("unchecked")
    public static Map<String, Object> fromXml(String xml) throws XmlParseException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // the plist DTD is never fetched
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
            Element top = "plist".equals(root.getTagName()) ? first(root) : root;
            return (Map<String, Object>) read(top);
        } catch (Exception e) {
            throw new XmlParseException("Not a plist dictionary: " + e.getMessage(), e);
        }
    }

    public static String toXml(Map<String, Object> plist) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">");
        write(xml, plist);
        return xml.append("</plist>").toString();
    }

    private static Element first(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element next(Node node) {
        for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Object read(Element e) throws Exception {
        String tag = e.getTagName();
        String text = e.getTextContent().trim();
        if ("dict".equals(tag)) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Element key = first(e); key != null; key = next(key)) {
                Element value = next(key);
                if (!"key".equals(key.getTagName()) || value == null) {
                    throw new IllegalArgumentException("dict needs key/value pairs");
                }
                map.put(key.getTextContent(), read(value));
                key = value;
            }
            return map;
        } else if ("array".equals(tag)) {
            List<Object> list = new ArrayList<Object>();
            for (Element item = first(e); item != null; item = next(item)) {
                list.add(read(item));
            }
            return list;
        } else if ("string".equals(tag)) {
            return e.getTextContent();
        } else if ("integer".equals(tag)) {
            long value = Long.parseLong(text);
            return value == (int) value ? (Object) (int) value : (Object) value;
        } else if ("real".equals(tag)) {
            return Double.parseDouble(text);
        } else if ("true".equals(tag) || "false".equals(tag)) {
            return Boolean.valueOf(tag);
        } else if ("date".equals(tag)) {
            return dateFormat().parse(text);
        } else if ("data".equals(tag)) {
            return Base64.decode(text, Base64.DEFAULT);
        }
        throw new IllegalArgumentException("Unknown plist element " + tag);
    }

    private static void write(StringBuilder xml, Object value) {
        if (value instanceof Map) {
            xml.append("<dict>");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                xml.append("<key>").append(escape(String.valueOf(entry.getKey()))).append("</key>");
                write(xml, entry.getValue());
            }
            xml.append("</dict>");
        } else if (value instanceof List) {
            xml.append("<array>");
            for (Object item : (List<?>) value) {
                write(xml, item);
            }
            xml.append("</array>");
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            xml.append("<integer>").append(value).append("</integer>");
        } else if (value instanceof Number) {
            xml.append("<real>").append(value).append("</real>");
        } else if (value instanceof Boolean) {
            xml.append((Boolean) value ? "<true/>" : "<false/>");
        } else if (value instanceof Date) {
            xml.append("<date>").append(dateFormat().format((Date) value)).append("</date>");
        } else if (value instanceof byte[]) {
            xml.append("<data>").append(Base64.encodeToString((byte[]) value, Base64.NO_WRAP)).append("</data>");
        } else {
            xml.append("<string>").append(escape(String.valueOf(value))).append("</string>");
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
