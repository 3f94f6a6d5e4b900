// Stand-in for the Vuforia AR engine's DataSet (not served by any registry). Loading reads the target names
// (ImageTarget elements' name) from the target database's .xml, which needs its .dat beside it; no image data is read.
package com.qualcomm.vuforia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class DataSet {
    public static final int STORAGE_ABSOLUTE = 2;

    boolean active;
    private final List<Trackable> trackables = new ArrayList<Trackable>();

    public static boolean exists(String path, int storageType) {
        return storageType == STORAGE_ABSOLUTE && new File(path).isFile();
    }

    public boolean load(String path, int storageType) {
        if (!exists(path, storageType) || !new File(path.replaceAll("\\.xml$", ".dat")).isFile()) {
            return false;
        }
        try {
            NodeList targets = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
                    .getElementsByTagName("ImageTarget");
            trackables.clear();
            for (int i = 0; i < targets.getLength(); i++) {
                trackables.add(new Trackable(i + 1, ((Element) targets.item(i)).getAttribute("name")));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isActive() {
        return active;
    }

    public int getNumTrackables() {
        return trackables.size();
    }

    public Trackable getTrackable(int index) {
        return trackables.get(index);
    }
}
