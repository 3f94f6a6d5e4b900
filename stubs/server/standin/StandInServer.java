/*
 * Stand-in server for the app's own backends, which can't be had here: the app-configuration host (app
 * kit plists), the content engine (CME) and the CMS API, the stadium API (events, tours, blackout dates),
 * and user management. It listens on 127.0.0.1, port from the system property standin.port (default 8089),
 * keeps its state in memory, seeded from the files in stubs/server/data (system property standin.data), and
 * answers every call from the request and that state. The app's settings (res/values/settings.xml) point
 * at it. Test-scoped: started in-process by the tests and the start command, or alone with main.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    private static StandInServer sInstance;

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final AnalyticsListener mAnalytics;

    private StandInServer(int port, File dataDir) throws Exception {
        Data data = new Data(dataDir, "http://127.0.0.1:" + port);
        Apps apps = new Apps(data);
        ContentStore content = new ContentStore(data);
        UserManagementHandler users = new UserManagementHandler(apps, data);
        // One handler per backend; a new backend is one more line here.
        Backend[] backends = {
                new AppConfigHandler(data),
                new CmeHandler(apps, content),
                new CmsHandler(apps, content),
                new StadiumApiHandler(data),
                new FilesHandler(data),
                users,
                new DallemexHandler(data),
                new IqHandler(data, users),
                new TwitterHandler(data),
                new VenueHandler(data),
                new AlertsHandler(apps, data),
                new WeltazoHandler(data),
                new ProfileHandler(),
                new ProfileHandler.Stadium(data),
                new S3Handler(),
                new GameHandler(data),
                new GameHandler.League(data),
                new ExploreHandler(data),
                new MeetupHandler(),
                new MeridianHandler(data),
                new PubnubHandler(data),
        };
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (Backend backend : backends) {
            mServer.createContext(backend.path(), backend);
        }
        mAnalytics = new AnalyticsListener(data);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Starts the server once for this process and returns it; later calls return the same one. */
    public static synchronized StandInServer startInProcess() {
        if (sInstance == null) {
            try {
                sInstance = new StandInServer(Integer.getInteger("standin.port", 8089),
                        new File(System.getProperty("standin.data", "stubs/server/data")));
            } catch (Exception e) {
                throw new IllegalStateException("Stand-in server did not start", e);
            }
        }
        return sInstance;
    }

    public void stop() {
        synchronized (StandInServer.class) {
            mServer.stop(0);
            mAnalytics.close();
            mExecutor.shutdown();
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    public static void main(String[] args) {
        StandInServer server = startInProcess();
        System.out.println("Stand-in server on http://127.0.0.1:" + server.mServer.getAddress().getPort() + "/");
    }
}
