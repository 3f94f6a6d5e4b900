package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The seed files in the data directory. In their text "{today+N}" / "{today-N}" become the date N days
 * from today (yyyy-MM-dd), "{server}" the server's base URL, so dates stay upcoming and links local, "{socket}"
 * the base URL of the WebSocket server beside it (port + 1), and
 * "{cms_container}" the content-engine container name that the app looks for (read from the app's AttCMEApi).
 */
public class Data {

    private static final Pattern DAYS = Pattern.compile("\\{today([+-]\\d+)?\\}");

    private final File mDir;
    private final String mServer;

    public Data(File dir, String server) {
        mDir = dir;
        mServer = server;
    }

    public File file(String name) {
        return new File(mDir, name);
    }

    public String text(String name) throws java.io.IOException {
        String text = new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8).replace("{server}", mServer)
                .replace("{cms_container}", cmsContainer())
                .replace("{socket}", "ws://127.0.0.1:" + (java.net.URI.create(mServer).getPort() + 1));
        Matcher m = DAYS.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_YEAR, m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", "")));
            m.appendReplacement(out, new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
        }
        return m.appendTail(out).toString();
    }

    public JsonElement json(String name) throws java.io.IOException {
        return JsonParser.parseString(text(name));
    }

    private static String cmsContainer() {
        try {
            Field f = Class.forName("com.cyromex.attstadium.android.io.cme.AttCMEApi").getDeclaredField("CMS_CONTAINER");
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (Exception e) {
            throw new IllegalStateException("the app's classes must be on the class path", e);
        }
    }
}
