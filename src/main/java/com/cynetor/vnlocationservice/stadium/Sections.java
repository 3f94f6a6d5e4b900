/*
 * Maps each stadium level name to its list of section names, kept in JSON order by LinkedHashMap.
 * fromJSON loads an array of objects holding a level and a sections array. Lookups then find a
 * section's level case-insensitively, flatten all sections into one array, and test sections and
 * seats for a level named "suite" in any case.
 */
package com.cynetor.vnlocationservice.stadium;

import com.cynetor.vncoredata.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sections extends LinkedHashMap<String, ArrayList<String>> {
    private static final long serialVersionUID = 1L;


    /** Constructor. */
    protected Sections() {
        super();
    }


    /** Construct from JSON data. */
    protected Sections(JSONArray fromWebData) {
        super();
        load(fromWebData);
    }


    /** Construct from JSON data. */
    public static Sections fromJSON(JSONArray fromWebData) {
        return (fromWebData != null) ? (new Sections(fromWebData)) : null;
    }


    /** Load sections from JSON data. */
    protected void load(JSONArray fromWebData) {
        clear();

        // fromWebData must be non-null here; fromJSON guards this by returning null instead.
        for (int i = 0; i < fromWebData.length(); i++) {
            JSONObject jsonLevel = fromWebData.optJSONObject(i);
            String level = (jsonLevel != null) ? Utils.JSON.optString(jsonLevel, "level", null) : null;
            JSONArray jsonSections = (jsonLevel != null) ? jsonLevel.optJSONArray("sections") : null;
            // Entries lacking a level or a sections array are skipped. A repeated level replaces
            // the earlier list but keeps its first position in iteration order.
            if ((level != null) && (jsonSections != null)) {
                ArrayList<String> sections = new ArrayList<>();

                for (int j = 0; j < jsonSections.length(); j++) {
                    String section = jsonSections.optString(j);
                    if (section != null) {
                        sections.add(section);
                    }
                }

                put(level, sections);
            }
        }
    }


    /** Get section level. */
    public String getSectionLevel(String section) {
        if (section != null) {
            // Levels are searched in insertion order, so a section listed under two levels returns
            // the first level; an unknown section gives null.
            for (Map.Entry<String, ArrayList<String>> entry : this.entrySet()) {
                for (String aSection : entry.getValue()) {
                    if (aSection.compareToIgnoreCase(section) == 0) {
                        return entry.getKey();
                    }
                }
            }
        }

        return null;
    }


    /** Convert to array. */
    public String[] toArray() {
        List<String> result = new ArrayList<>();

        for (Map.Entry<String, ArrayList<String>> entry : this.entrySet()) {
            for (String aSection : entry.getValue()) {
                result.add(aSection);
            }
        }

        // Flattened level by level in insertion order, keeping any duplicates.
        return result.toArray(new String[0]);
    }


    /** Is specified level suite level? */
    public static boolean isSuiteLevel(String level) {
        return (level != null) && (level.compareToIgnoreCase("suite") == 0);
    }


    /** Is specified section a suite? */
    public boolean isSuiteSection(String section) {
        return (section != null) && isSuiteLevel(getSectionLevel(section));
    }


    /** Is specified seat a suite's? */
    public boolean isSuiteSeat(Seat seat) {
        // Uses the level this map gives the seat's section, not the seat's own level field, so it
        // can disagree with Seat.inSuite.
        return (seat != null) && isSuiteSection(seat.getSection());
    }
}
