/*
 * Integer codes for ticket types, with a mapping to upper-case names.
 */
package com.cynetor.vnshared.data;

/**
 * Ticket types of EventTicket.
 */
public class Type {

    public static final int Unknown = 0;
    public static final int Game = 1;
    public static final int Park = 2;

    public static String convertTypeToString(int type) {
        // Any code other than 1 or 2, including 0, gives "UNKNOWN".
        switch (type) {
            case Game: return "GAME";
            case Park: return "PARK";
            default: return "UNKNOWN";
        }
    }
}
