/*
 * Keeps an on-disk cache of locator data, with one directory per venue and one file per map, named
 * by the map id. updateCache writes map data received from the server, and addCache copies files
 * bundled in the app's assets into the same place. loadByMapId reads a file back through gzip and
 * Java deserialization, accepting only a fixed set of classes. The delete methods remove one map
 * or a whole venue. getVenueHashes reports an MD5 for each cached file, keyed by file name.
 * Debuggable builds use a separate root directory.
 */
package com.weltazo.android.locate;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.weltazo.wflibrary.common.StreamHelper;
import com.weltazo.wflibrary.main.Globals;
import com.weltazo.wflibrary.server.messages.FetchLocatorData;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public final class LocatorDataCache {

    private static final String LOG_TAG = "LocatorDataCache.java";
    /**
     * Upper-case digits, so toHex produces strings like "0A9F".
     */
    private static char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static String LOCATOR_DATA_CACHE_DIRECTORY = "ldCache";
    /**
     * Only these class names may appear in a cached stream; any other class makes loadFromFile
     * fail with InvalidClassException. A new field type in LocatorData or its records must be
     * added here before it can be loaded.
     */
    private static final Set<String> LOCATOR_DATA_CLASSES = new HashSet<String>(
            Arrays.asList(LocatorData.class.getName(),
                    LocationRecord.class.getName(),
                    AccessPointRecord.class.getName(),
                    ArrayList.class.getName(),
                    float[][].class.getName(), float[].class.getName(),
                    byte[][].class.getName(), byte[].class.getName()));

    private LocatorDataCache() {
    }

    /**
     * <p>
     * Update the LocatorData cache by the given context, venue id and locator
     * data array.
     * </p>
     *
     * @param context           context
     * @param venueId           venue id
     * @param venueLocatorData  an array of locator data
     * @throws IOException
     */
    public static void updateCache(Context context, long venueId,
                                   List<FetchLocatorData.MapLocatorData> venueLocatorData) throws IOException {
        File venueDir = getVenueCacheDirectory(context, venueId);
        // Creates only the venue level; the root already exists because Context.getDir creates it.
        // An existing directory is left as it is.
        venueDir.mkdir();
        for (FetchLocatorData.MapLocatorData mapLocatorData : venueLocatorData) {
            if (Globals.getDebuggable())
                Log.d(LOG_TAG, "New cache = " + mapLocatorData.getMapId()
                        + "=" + mapLocatorData.getHash());

            // Naming the file by map id is what lets loadByMapId and deleteMapCache find it. Any
            // earlier file for that map is overwritten.
            File mapFile = new File(venueDir, "" + mapLocatorData.getMapId());
            FileOutputStream gzFile = new FileOutputStream(mapFile);
            InputStream mapByteStream = new ByteArrayInputStream(mapLocatorData
                    .getLocatorData().toByteArray());
            // The bytes are stored as received, without being decompressed, since loadFromFile
            // expects gzip. If the copy throws, the partly written file is deleted, the exception
            // propagates, and later maps in the list are not written.
            boolean copied = false;
            try {
                StreamHelper.copyStream(mapByteStream, gzFile);
                copied = true;
            } finally {
                mapByteStream.close();
                // The nested finally still deletes a failed file even if closing the output stream
                // throws.
                try {
                    gzFile.close();
                } finally {
                    if (!copied) {
                        mapFile.delete();
                    }
                }
            }
        }

    }

    /**
     * <p>Adds a LocatorData object from the assets folder.</p>
     */
    public static void addCache(Context context, String[] files, long venueId) {
        // Copies bundled files from "assets-weltazo/cache<venueId>/" into the venue cache under
        // the same names. A file that fails is printed and skipped, and the rest still copy.
        File venueDir = getVenueCacheDirectory(context, venueId);
        venueDir.mkdir();

        AssetManager am = context.getAssets();

        for (String f : files) {
            try {
                // For example, venueId 12 and file "3" reads "assets-weltazo/cache12/3" and writes
                // a venue file named "3", overwriting any file of that name.
                InputStream fis = am.open("assets-weltazo/cache" + venueId
                        + "/" + f);
                try {
                    FileOutputStream fos = new FileOutputStream(
                            new File(venueDir, f));
                    try {
                        StreamHelper.copyStream(fis, fos);
                    } finally {
                        fos.close();
                    }
                } finally {
                    fis.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>
     * Load the LocatorDat with the given context, venue id and map id.
     * <p>
     *
     * @param context   context
     * @param venueId   venue id
     * @param mapId     map id
     * @return LocatorData object
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static LocatorData loadByMapId(Context context, long venueId,
                                          long mapId) throws IOException, ClassNotFoundException {
        // The path is <root>/<venueId>/<mapId>. A missing file surfaces as FileNotFoundException,
        // which is an IOException.
        File mapCache = new File(getVenueCacheDirectory(context, venueId), ""
                + mapId);

        LocatorData locatorData = loadFromFile(mapCache);
        return locatorData;
    }

    private static LocatorData loadFromFile(File mapCache) throws IOException,
            ClassNotFoundException {
        System.currentTimeMillis();
        FileInputStream fis = new FileInputStream(mapCache);
        try {
            // The layers run file, gzip, buffer, then object stream, so the file must be a gzip of
            // a serialized LocatorData.
            GZIPInputStream gzIn = new GZIPInputStream(fis);
            ObjectInputStream serializeIn = new ObjectInputStream(
                    new BufferedInputStream(gzIn)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    // resolveClass runs for each class descriptor in the stream, so the check
                    // applies before any object of that class is built.
                    if (!LOCATOR_DATA_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(),
                                "Unexpected class in locator data");
                    }
                    return super.resolveClass(desc);
                }
            };

            // If the root object is another whitelisted type, such as an ArrayList, the cast
            // throws ClassCastException.
            LocatorData locatorData = (LocatorData) serializeIn.readObject();
            serializeIn.close();
            return locatorData;
        } finally {
            // Runs on every path, so the file handle is released even when reading or resolving a
            // class fails.
            fis.close();
        }
    }


    /**
     * <p>Delete By Map</p>
     */
    public static void deleteMapCache(Context context, long venueId, long mapId) {
        File venueDir = getVenueCacheDirectory(context, venueId);

        File cacheFile = new File(venueDir, "" + mapId);
        // The result is ignored, so deleting a map that was never cached is a no-op.
        cacheFile.delete();
    }

    /**
     * <p>Delete By Venue</p>
     */
    public static void deleteVenueCache(Context context, long venueId) {
        File venueDir = getVenueCacheDirectory(context, venueId);

        // listFiles returns null when the venue directory does not exist. The directory itself is
        // removed only once it is empty, because File.delete does not remove non-empty
        // directories.
        File[] cacheFiles = venueDir.listFiles();
        if (cacheFiles != null) {
            for (File cacheFile : cacheFiles) {
                cacheFile.delete();
            }
        }
        venueDir.delete();
    }

    /**
     * <p>Get the Venue hashes</p>
     */
    public static Map<String, String> getVenueHashes(Context context,
                                                     long venueId) throws NoSuchAlgorithmException {
        Map<String, String> hashes = new HashMap<String, String>();
        try {
            hashes = new HashMap<String, String>();
            File[] venueCaches = getVenueCacheDirectory(context, venueId)
                    .listFiles();

            // A venue that was never cached yields an empty map.
            if (venueCaches != null) {
                for (File file : venueCaches) {
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Each file is read fully into memory before hashing.
                        StreamHelper.copyStream(fis, baos);

                        hashes.put(file.getName(), MD5(baos.toByteArray()));

                        baos.close();
                    } finally {
                        fis.close();
                    }
                }
            }
        } catch (IOException e) {
        }

        // An IOException ends the loop early, so the returned map may hold only the files hashed
        // before the failure.
        return hashes;
    }

    /**
     * <p>Get the venue cache directory</p>
     */
    private static File getVenueCacheDirectory(Context context, long venueId) {
        File rootCacheDir;
        // Debuggable builds use "ldCacheDev", which keeps their cached data apart from release
        // data. Mode 0 is private to the app.
        if (!Globals.getDebuggable()) {
            rootCacheDir = context.getDir(LOCATOR_DATA_CACHE_DIRECTORY, 0);
        } else {
            rootCacheDir = context.getDir(LOCATOR_DATA_CACHE_DIRECTORY + "Dev",
                    0);
        }

        return new File(rootCacheDir.getAbsolutePath(), venueId + "");
    }

    /**
     * Hashes the raw file bytes, which are still gzip-compressed, and returns 32 upper-case hex
     * characters.
     */
    private static String MD5(byte[] text) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("MD5");
        byte[] md5hash;
        md.reset();
        md5hash = md.digest(text);
        String result = toHex(md5hash);
        return result;
    }

    private static String toHex(byte[] buf) {
        int l = buf.length;
        // Each byte becomes two characters, so the output is twice the input length.
        char[] out = new char[l << 1];

        for (int i = 0, j = 0; i < l; i++) {
            // The masks drop the sign extension from promoting the byte to int. For example, byte
            // 0xAB (-85) gives (0xA0 >> 4) = 10, which is 'A', then 0x0B, which is 'B'.
            out[j++] = HEX_CHARS[(0xF0 & buf[i]) >> 4];
            out[j++] = HEX_CHARS[0x0F & buf[i]];
        }
        return new String(out);
    }
}
