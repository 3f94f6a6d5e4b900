/*
 * Holds one stadium seat location: level, section, row, seat, aisle, their uuids, and a map id
 * with map x and y coordinates. A Seat is built from web JSON, copied from another seat, or given
 * section, row and seat directly. toJSON writes the key names the JSON constructor reads first, so
 * toJSONString and fromJSONString round-trip. The formatting methods choose between suite, table
 * (section only) and full section, row and seat layouts using inSuite and isSectionOnly.
 */
package com.cynetor.vnlocationservice.stadium;

import com.cynetor.vncoredata.utils.Utils;

import java.io.Serializable;

import org.json.JSONObject;

/** Seat. */

public class Seat implements Serializable {
    protected String m_Level;
    protected String m_Section;
    protected String m_Row;
    protected String m_Aisle;
    protected String m_Seat;
    protected String m_AisleUuid;
    protected String m_SeatUuid;
    protected String m_MapId;
    protected double m_MapX;
    protected double m_MapY;

    public Seat() {
        clear();
    }

    /**
     * set copies every field, and a null source gives a cleared seat; all fields are Strings or
     * doubles, so the copy shares nothing mutable.
     */
    public Seat(Seat b) {
        set(b);
    }

    public Seat(JSONObject fromWebData) {
        if (fromWebData != null) {
            m_Level = Utils.JSON.optString(fromWebData, "level", null);
            m_Section = Utils.JSON.optString(fromWebData, "section", null);
            m_Row = Utils.JSON.optString(fromWebData, "row", null);
            m_Seat = Utils.JSON.optString(fromWebData, "seat", null);
            m_Aisle = Utils.JSON.optString(fromWebData, "aisle", null);
            // Prefers the camelCase key and falls back to the snake_case one, giving null if
            // neither is present.
            m_AisleUuid = Utils.JSON.optString(fromWebData, "aisleUuid", Utils.JSON.optString(fromWebData, "aisle_uuid", null));
            m_SeatUuid = Utils.JSON.optString(fromWebData, "seatUuid", Utils.JSON.optString(fromWebData, "seat_uuid", null));
            // Missing coordinates become 0, which hasMeridianLocation treats as having no map
            // location.
            m_MapX = Utils.JSON.optDouble(fromWebData, "map_x", 0);
            m_MapY = Utils.JSON.optDouble(fromWebData, "map_y", 0);
            m_MapId = Utils.JSON.optString(fromWebData, "map_id", null);
        } else {
            // A null object here yields an all-cleared seat, whereas fromJSON returns null for the
            // same input.
            clear();
        }
    }

    public Seat(String sectionParam, String rowParam, String seatParam) {
        // Level, aisle, uuids and map fields stay cleared; only section, row and seat are set.
        clear();

        m_Section = sectionParam;
        m_Row = rowParam;
        m_Seat = seatParam;
    }

    /** Set from another seat. */
    public void set(Seat b) {
        if (b != null) {
            m_Level = b.m_Level;
            m_Section = b.m_Section;
            m_Row = b.m_Row;
            m_Seat = b.m_Seat;
            m_Aisle = b.m_Aisle;
            m_AisleUuid = b.m_AisleUuid;
            m_SeatUuid = b.m_SeatUuid;
            m_MapX = b.m_MapX;
            m_MapY = b.m_MapY;
            m_MapId = b.m_MapId;
        } else {
            clear();
        }
    }


    /** Set seat from another. */
    public void setSeat(Seat seat) {
        // Copies only the seat, aisle and map fields and keeps this seat's level, section and row.
        // A null argument clears exactly those same fields.
        if (seat != null) {
            m_Seat = seat.m_Seat;
            m_Aisle = seat.m_Aisle;
            m_AisleUuid = seat.m_AisleUuid;
            m_SeatUuid = seat.m_SeatUuid;
            m_MapX = seat.m_MapX;
            m_MapY = seat.m_MapY;
            m_MapId = seat.m_MapId;
        } else {
            m_Seat = null;
            m_Aisle = null;
            m_AisleUuid = null;
            m_SeatUuid = null;
            m_MapX = 0;
            m_MapY = 0;
            m_MapId = null;
        }
    }


    /** Clear. */
    public void clear() {
        m_Level = null;
        m_Section = null;
        m_Row = null;
        m_Seat = null;
        m_Aisle = null;
        m_AisleUuid = null;
        m_SeatUuid = null;
        m_MapX = 0;
        m_MapY = 0;
        m_MapId = null;
    }


    /** Level. */
    public String getLevel() {
        return m_Level;
    }
    public void setLevel(String value) {
        m_Level = value;
    }


    /** Section. */
    public String getSection() {
        return m_Section;
    }
    public void setSection(String value) {
        m_Section = value;
    }


    /** Row. */
    public String getRow() {
        return m_Row;
    }
    public void setRow(String value) {
        m_Row = value;
    }


    /** Seat. */
    public String getSeat() {
        return m_Seat;
    }
    public void setSeat(String value) {
        m_Seat = value;
    }


    /** Aisle. */
    public String getAisle() {
        return m_Aisle;
    }
    public void setAisle(String value) {
        m_Aisle = value;
    }


    /** Aisle UUID. */
    public String getAisleUuid() {
        return m_AisleUuid;
    }
    public void setAisleUuid(String value) {
        m_AisleUuid = value;
    }


    /** Seat UUID. */
    public String getSeatUuid() {
        return m_SeatUuid;
    }
    public void setSeatUuid(String value) {
        m_SeatUuid = value;
    }


    /** Map X coord. */
    public double getMapX() {
        return m_MapX;
    }
    public void setMapX(double value) {
        m_MapX = value;
    }


    /** Map Y coord. */
    public double getMapY() {
        return m_MapY;
    }
    public void setMapY(double value) {
        m_MapY = value;
    }


    /** Map ID. */
    public String getMapId() {
        return m_MapId;
    }
    public void setMapId(String value) {
        m_MapId = value;
    }

    /** Point on the map, as navigation reads it. */
    public android.graphics.PointF getPoint() {
        // Coordinates are narrowed to float, losing precision beyond float range.
        return new android.graphics.PointF((float) m_MapX, (float) m_MapY);
    }


    /** Does this have a Meridian map location? */
    public boolean hasMeridianLocation() {
        // Needs a non-empty map id and both coordinates non-zero. A seat with map_x 0 and map_y
        // 12.5 counts as having no location.
        return ((getMapId() != null) && (getMapId().length() > 0) &&
                (getMapX() != 0) && (getMapY() != 0));
    }


    /** Get full name using specified separator. */
    public String getDisplayName(String separator) {
        StringBuilder result = new StringBuilder();

        // A separator follows section and row only when each is present. Section "101", row null,
        // seat "5" with " " gives "101 5", and a null seat leaves a trailing separator.
        if (getSection() != null) {
            result.append(getSection());
            result.append(separator);
        }

        if (getRow() != null) {
            result.append(getRow());
            result.append(separator);
        }

        if (getSeat() != null) {
            result.append(getSeat());
        }

        return result.toString();
    }


    /** Single-line section, row, seat as string. */
    public String toString() {
        String titleSection = "SECTION";
        String titleRow = "ROW";
        String titleSeat = "SEAT";
        // The suite check comes first, then section-only gives "TABLE 101". Level "Suite", section
        // "A", seat "3" gives "SUITE A | SEAT 3". String.format prints null fields as "null".
        String valStr = (!inSuite()) ?
                (isSectionOnly() ? String.format("TABLE %s", m_Section) :
                        String.format("%s %s | %s %s | %s %s", titleSection, m_Section, titleRow, m_Row, titleSeat, m_Seat)) :
                String.format("SUITE %s | %s %s", m_Section, titleSeat, m_Seat);
        return valStr;
    }


    /** Multi-line section, row, seat as string. */
    public String toMultiLineString() {
        String titleSection = "SECTION";
        String titleRow = "ROW";
        // Has no table case, so a section-only seat still prints its row and seat values.
        String valStr = (!inSuite()) ?
                String.format("%s %s\n%s %s | %s %s", titleSection, m_Section, titleRow, m_Row, "SEAT", m_Seat) :
                String.format("SUITE %s\nSEAT %s", m_Section, m_Seat);
        return valStr;
    }

    /** Short Format section, row, seat as string. */
    public String toShortString() {
        return toShortString("-");
    }

    /** Short Format section, row, seat as string. */
    public String toShortString(final String separator) {
        // Suite form omits the row, giving "A-3"; the normal form is "101-B-5".
        String valStr = (!inSuite()) ?
                (isSectionOnly() ? String.format("TABLE %s", m_Section) :
                        String.format("%s%s%s%s%s", m_Section, separator, m_Row,
                                separator, m_Seat)) :
                String.format("%s%s%s", m_Section, separator, m_Seat);
        return valStr;
    }


    /** Is this a suite? */
    public boolean inSuite() {
        // Case-insensitive match, the same test Sections.isSuiteLevel applies to a level name.
        return ((m_Level != null) && m_Level.equalsIgnoreCase("suite"));
    }


    /** Is this a section without row and seat? */
    public boolean isSectionOnly() {
        // True when a section is set and row and seat are each null or "0". Section "12", row "0",
        // seat null gives true.
        return ((m_Section != null) && ((m_Seat == null) || m_Seat.equals("0"))
                && ((m_Row == null) || m_Row.equals("0")));
    }


    /** Compare. */
    public int compare(Seat b) {
        // b must be non-null. Fields are compared in order level, section, row, seat, and a field
        // that is null on either side counts as equal. String compareTo is lexicographic, so row
        // "10" sorts before "9".
        int result;

        // Compare level
        result = ((m_Level != null) && (b.m_Level != null)) ? m_Level.compareTo(b.m_Level) : 0;
        if (result != 0) {
            return result;
        }

        // Compare section
        result = ((m_Section != null) && (b.m_Section != null)) ? m_Section.compareTo(b.m_Section) : 0;
        if (result != 0) {
            return result;
        }

        // Compare row
        result = ((m_Row != null) && (b.m_Row != null)) ? m_Row.compareTo(b.m_Row) : 0;
        if (result != 0) {
            return result;
        }

        // Compare seat
        result = ((m_Seat != null) && (b.m_Seat != null)) ? m_Seat.compareTo(b.m_Seat) : 0;

        return result;
    }


    /** Convert to JSON. */
    public JSONObject toJSON() {
        JSONObject toWebData = new JSONObject();

        // Null fields are written as JSONObject.NULL so every key is present. put exceptions are
        // dropped, and org.json rejects NaN or infinite doubles, so such coordinates would leave
        // map_x or map_y out.
        try { toWebData.put("level", (m_Level != null) ? m_Level : JSONObject.NULL); } catch (Exception ignore) {}
        try { toWebData.put("section", (m_Section != null) ? m_Section : JSONObject.NULL); } catch (Exception ignore) {}
        try { toWebData.put("row", (m_Row != null) ? m_Row : JSONObject.NULL); } catch (Exception ignore) {}
        try { toWebData.put("seat", (m_Seat != null) ? m_Seat : JSONObject.NULL); } catch (Exception ignore) {}
        try { toWebData.put("aisle", (m_Aisle != null) ? m_Aisle : JSONObject.NULL); } catch (Exception ignore) {}
        try { toWebData.put("aisleUuid", (m_AisleUuid != null) ? m_AisleUuid : JSONObject.NULL); } catch (Exception ignore) {}
        try { toWebData.put("seatUuid", (m_SeatUuid != null) ? m_SeatUuid : JSONObject.NULL); } catch (Exception ignore) {}
        try { toWebData.put("map_x", m_MapX); } catch (Exception ignore) {}
        try { toWebData.put("map_y", m_MapY); } catch (Exception ignore) {}
        try { toWebData.put("map_id", (m_MapId != null) ? m_MapId : JSONObject.NULL); } catch (Exception ignore) {}

        return toWebData;
    }


    /** Construct from JSON. */
    public static Seat fromJSON(JSONObject fromWebData) {
        return ((fromWebData != null) ? new Seat(fromWebData) : null);
    }

    /** Convert to JSON String. */
    public String toJSONString() {
        return toJSON().toString();
    }

    /** Construct from JSON String. */
    public static Seat fromJSONString(String fromString) {
        Seat result = null;

        // A null or malformed string yields null rather than throwing.
        if (fromString != null) {
            try {
                JSONObject jsonData = new JSONObject(fromString);
                result = fromJSON(jsonData);
            } catch (Exception ignore) {
            }
        }

        return result;
    }
}
