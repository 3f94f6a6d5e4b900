/*
 * Groups a destination value type, holding a name, a point and a perimeter list, with a
 * process-wide data holder built on DataActivity.
 */
package com.cynetor.vnshared.data.navigation;

import android.app.Application;

import com.cynetor.vncoredata.data.DataActivity;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Outdoor navigation: the destinations a map panel can be opened on.
 */
public class Navigation {

    public static class Destination {
        private final String m_Name;
        private final LatLng m_Location;
        /**
         * Stored as given, so later changes to the caller's list show through getPerimeter.
         */
        private final List<LatLng> m_Perimeter;

        public Destination(String name, LatLng location, List<LatLng> perimeter) {
            m_Name = name;
            m_Location = location;
            m_Perimeter = perimeter;
        }

        public String getName() {
            return m_Name;
        }

        public LatLng getLocation() {
            return m_Location;
        }

        public List<LatLng> getPerimeter() {
            return m_Perimeter;
        }
    }

    public static class Data extends DataActivity {

        protected static Data g_Instance = null;

        public static Data initInstance(Application context) {
            // Replaces any earlier instance; getInstance returns null until this has run.
            g_Instance = new Data(context);
            return g_Instance;
        }

        public static Data getInstance() {
            return g_Instance;
        }

        /**
         * Protected so instances come from initInstance or subclasses.
         */
        protected Data(Application context) {
            super(context);
        }
    }
}
