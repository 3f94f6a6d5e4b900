package standin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app-configuration host that the app kit (com.dorvofen.appkit PWAppKitAPI) reads, below
 * /app-configuration/: GET PACKAGE-android-ENV.plist answers the plist kept for that package and
 * environment (data/app-configuration/), PUT of a plist replaces it; an unknown one is 404.
 */
public class AppConfigHandler extends Backend {

    private static final Pattern NAME = Pattern.compile("[\\w.]+-android-(dev|stage|prod)\\.plist");

    private final Data mData;
    private final java.util.Map<String, String> mPlists = new java.util.HashMap<String, String>();

    public AppConfigHandler(Data data) {
        mData = data;
    }

    @Override
    public String path() {
        return "/app-configuration/";
    }

    @Override
    protected Reply serve(Request request) throws Exception {
        Matcher m = NAME.matcher(request.path);
        if (!m.matches()) {
            throw new Refusal(404, "Not a configuration: " + request.path);
        }
        synchronized (mPlists) {
            if (request.method.equals("PUT")) {
                if (!request.body.contains("<plist")) {
                    throw new Refusal(400, "Not a plist");
                }
                mPlists.put(request.path, request.body);
            } else if (!mPlists.containsKey(request.path)) {
                if (!mData.file("app-configuration/" + request.path).isFile()) {
                    throw new Refusal(404, "No configuration " + request.path);
                }
                mPlists.put(request.path, mData.text("app-configuration/" + request.path));
            }
            return new Reply(200, "application/x-plist", mPlists.get(request.path));
        }
    }
}
