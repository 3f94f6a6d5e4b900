/*
 * Builds a flat key/value map that describes one game event, for filling in display entries, and
 * labels the event "past", "current" or "future" relative to a reference event.
 * constructEventEntryValues reads each field of the GameEvent into the map under a shared key
 * prefix, and calls getEventStatus for the status key. getEventStatus picks the reference event in
 * order: first the event whose UUID is the Game singleton's current one, then a next event from
 * the Events singleton. It then compares dates.
 */
package com.cynetor.vnshared.utils;

import com.cynetor.vncoreui.utils.Utils.Colors;
import com.cynetor.vnshared.data.events.Events.GameEvent;
import com.cynetor.vnshared.data.game.Game;

import java.util.Date;
import java.util.HashMap;

public class Utils {
    public static class Events {
        /**
         * Short form that always starts a new map and uses the "event" prefix, so keys come out as
         * "event.event_status", "event.home_score" and so on.
         */
        public static HashMap constructEventEntryValues(GameEvent gameEvent, String eventType) {
            return constructEventEntryValues(gameEvent, null, "event", eventType);
        }

        /**
         * Fills entryValues when it is given, so one map can collect several events under
         * different prefixes; a null map makes a new one. A null gameEvent adds nothing and
         * returns the map unchanged.
         */
        public static HashMap constructEventEntryValues(GameEvent gameEvent, HashMap entryValues, String keyName, String eventType) {
            HashMap result = entryValues != null ? entryValues : new HashMap();
            // An empty or null keyName means no prefix; for example "next" gives keys like
            // "next.away_score".
            String prefix = com.cynetor.vncoredata.utils.Utils.Str.isNotEmpty(keyName) ? keyName + "." : "";
            if (gameEvent != null) {
                result.put(prefix + "event_status", getEventStatus(gameEvent, eventType));

                result.put(prefix + "event_type", gameEvent.getEventType());
                result.put(prefix + "away_logo", gameEvent.getAwayLogo());
                // Missing scores show as "-", and a missing team gives an empty abbreviation and
                // colour, so consumers never see null for these keys.
                result.put(prefix + "away_score", gameEvent.getAwayScore() != null ? gameEvent.getAwayScore() : "-");
                result.put(prefix + "visiting_abbr", gameEvent.getAwayTeam() != null ? gameEvent.getAwayTeam().getAbbreviation() : "");
                result.put(prefix + "away_record", gameEvent.getAwayRecprd());
                result.put(prefix + "visiting_color", gameEvent.getAwayTeam() != null ? Colors.optStringHexColor(gameEvent.getAwayTeam().getColor(), "") : "");
                result.put(prefix + "home_logo", gameEvent.getHomeLogo());
                result.put(prefix + "home_score", gameEvent.getHomeScore() != null ? gameEvent.getHomeScore() : "-");
                result.put(prefix + "home_abbr", gameEvent.getHomeTeam() != null ? gameEvent.getHomeTeam().getAbbreviation() : "");
                result.put(prefix + "home_record", gameEvent.getHomeRecord());
                result.put(prefix + "home_color", gameEvent.getHomeTeam() != null ? Colors.optStringHexColor(gameEvent.getHomeTeam().getColor(), "") : "");
                result.put(prefix + "event_uuid", gameEvent.getEventUUID());

                result.put(prefix + "name", gameEvent.getEventName());
                result.put(prefix + "detail_title", gameEvent.getChdDetailTitle());
                result.put(prefix + "detail_date", gameEvent.getChdDetailDate());
                result.put(prefix + "time", gameEvent.getTimeString());
                result.put(prefix + "time_zone", gameEvent.getTimeZone());
                result.put(prefix + "utc_datetime", gameEvent.getEventDateUTC());
                result.put(prefix + "duration", gameEvent.getDuration());
                result.put(prefix + "detail_time", gameEvent.getChdDetailTime());
                result.put(prefix + "short_description", gameEvent.getShortDescription());
                result.put(prefix + "description", gameEvent.getDescription());
                result.put(prefix + "gates_open", gameEvent.getGatesOpen());
                result.put(prefix + "tm_tickets_purchase_url", gameEvent.getTicketsPurchaseUrl());
                result.put(prefix + "event_image_url", gameEvent.getEventImageUrl());
                result.put("tipoff_day", gameEvent.getJsonData().opt("local_day_of_week"));
                result.put("tipoff_time", gameEvent.getJsonData().opt("local_tipoff"));
            }

            return result;
        }

        /**
         * Returns null when either the reference event or its date is missing, or when gameEvent
         * has no date. Because the comparison uses full timestamps, "current" means the dates are
         * exactly equal.
         */
        private static String getEventStatus(GameEvent gameEvent, String eventType) {
            String status = null;
            String currentEventUUID = Game.getInstance() != null ? Game.getInstance().getCurrentEventUuid() : null;
            GameEvent currentEvent = com.cynetor.vnshared.data.events.Events.getInstance().getEvent(currentEventUUID);
            if (currentEvent == null) {
                // When no current event resolves, "nba" asks for the next game event of that type,
                // and every other type uses the generic next event.
                currentEvent = "nba".equals(eventType)
                        ? com.cynetor.vnshared.data.events.Events.getInstance().getNexGameEvent(eventType)
                        : com.cynetor.vnshared.data.events.Events.getInstance().getNextEvent();
            }

            Date currentEventDate = currentEvent != null ? currentEvent.getEventDateUTC() : null;
            Date eventDate = gameEvent.getEventDateUTC();
            if (currentEventDate != null && eventDate != null) {
                // Example: an event dated one day before the reference gives a negative result, so
                // the status is "past".
                int compareResult = eventDate.compareTo(currentEventDate);
                if (compareResult < 0) {
                    status = "past";
                } else if (compareResult > 0) {
                    status = "future";
                } else {
                    status = "current";
                }
            }

            return status;
        }
    }
}
