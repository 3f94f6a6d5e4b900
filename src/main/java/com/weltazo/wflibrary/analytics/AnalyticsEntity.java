/*
 * Wraps a location reading together with the local time at which the wrapper was built, and
 * exposes the reading's coordinates, map id and cell id for upload.
 */
package com.weltazo.wflibrary.analytics;

import com.weltazo.android.locate.LocationEntity;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AnalyticsEntity {
    public final LocationEntity entity;
    public final String time;

    public AnalyticsEntity(LocationEntity entity) {
        this.entity = entity;
        final Date now = new Date();
        // The timestamp uses the default time zone and locale, and HH gives a 24-hour clock.
        final Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = formatter.format(now);
    }

    public int getX() {
        return entity.xCoordinate;
    }

    public int getY() {
        return entity.yCoordinate;
    }

    public long getMapId() {
        return entity.mapId;
    }

    public long getCellId() {
        return entity.cellId;
    }

    public int getUser() {
        return 0;
    }

    public String getTime() {
        return time;
    }
}
