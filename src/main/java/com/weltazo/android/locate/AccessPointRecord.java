/*
 * Stores a Wi-Fi access point's BSSID as a long, and converts between that number and the
 * colon-separated hex text form. It is serialized inside cached locator data, so its class name is
 * on LocatorDataCache's deserialization whitelist.
 */
package com.weltazo.android.locate;

import java.io.Serializable;

final class AccessPointRecord implements Serializable {
    /**
     * Changing this or the fields makes previously cached files fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private static final int OCTETS_IN_A_BSSID = 6;
    private static final int HEX_CHARS_IN_A_BSSID = OCTETS_IN_A_BSSID
            * 2;
    /**
     * 12 hex digits plus 5 colons gives 17 characters, for example "00:1A:2B:3C:4D:5E".
     */
    private static final int CHARS_IN_A_BSSID = HEX_CHARS_IN_A_BSSID
            + OCTETS_IN_A_BSSID - 1;
    private long mBssid;

    public AccessPointRecord(String bssid) {
        mBssid = convertBssidToLong(bssid);
    }

    public AccessPointRecord(long bssid) {
        mBssid = bssid;
    }

    /**
     * Strips the colons and parses the result as base 16. For example "00:1a:2b:3c:4d:5e" becomes
     * 0x001A2B3C4D5E. Any non-hex character throws NumberFormatException.
     */
    public static long convertBssidToLong(String bssid)
            throws NumberFormatException {
        String bssidWithoutColons = bssid.replace(":", "");
        return Long.parseLong(bssidWithoutColons, 16);
    }

    /**
     * Left-pads with zeros and keeps the last 12 digits. For example 0x1A2B becomes
     * "000000001a2b", which is then formatted as "00:00:00:00:1A:2B".
     */
    public static String convertBssidToString(long bssid) {
        String bssidString = "000000000000"
                + Long.toHexString(bssid);
        bssidString = bssidString.substring(bssidString.length()
                - HEX_CHARS_IN_A_BSSID);

        return insertColonsIntoBssid(bssidString);
    }

    private static String insertColonsIntoBssid(String hexString) {
        StringBuilder fullBssid = new StringBuilder(CHARS_IN_A_BSSID);
        fullBssid.append(hexString.subSequence(0, 2));
        for (int octetIndex = 1; octetIndex < OCTETS_IN_A_BSSID; octetIndex++) {
            fullBssid.append(":");
            fullBssid.append(hexString.subSequence(octetIndex * 2,
                    (octetIndex + 1) * 2));
        }
        return fullBssid.toString().toUpperCase();
    }

    @Override
    public final String toString() {
        return convertBssidToString(mBssid);
    }

    /**
     * Compares against a boxed Long BSSID, which is what LocatorData.getAPIndex passes when it
     * calls equals with a long. Any other type, including another AccessPointRecord, is unequal
     * unless it is this same object.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (obj != this) {
            if (!(obj instanceof Long)) {
                result = false;
            } else {
                Long bssid = (Long) obj;
                result = mBssid == bssid;
            }
        }
        return result;
    }

    public long getBssid() {
        return mBssid;
    }
}
