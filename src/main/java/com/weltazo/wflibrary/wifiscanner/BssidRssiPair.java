/*
 * Holds one access point's BSSID and signal level from a scan, and checks both in the constructor.
 * Every instance therefore carries a 17-character, colon-separated hex BSSID and an RSSI from -120
 * to -1. toString joins the two with '|', the form that the file playback parser splits on.
 */
package com.weltazo.wflibrary.wifiscanner;

/**
 * Contains a single scan's Bssid and RSSI signal strength values
 *
 */

public final class BssidRssiPair {

  private final static String HEX_CHARS = "0123456789abcdefABCDEF";

  private final String bssid;

  private final long rssi;

  public BssidRssiPair(String bssid, int rssi) {

    // Any failure from the checks, including one not thrown as BssidRssiException, is rethrown as
    // BssidRssiException with the original message, so callers see one unchecked type.
    try {
      validateBssid(bssid);
      validateRssi(rssi);
      this.bssid = bssid;
      this.rssi = rssi;
    } catch (Throwable ex) {
      throw new BssidRssiException(ex.getMessage());
    }

  }

  public String getBssid() {
    return bssid;
  }

  public long getRssi() {
    return rssi;
  }

  // TODO: define format with inverse operation
  @Override
  public String toString() {
    return bssid + "|" + rssi;
  }

  /* Static Methods */

  private static void validateRssi(int rssi) throws BssidRssiException {
    // The accepted range is -120 through -1 inclusive: 0 and -121 are rejected, while -120 and -1
    // pass.
    if (rssi >= 0 || rssi < -120) {
      BssidRssiException e = new BssidRssiException("Rssi level is invalid");
      throw e;
    }
  }

  private static void validateBssid(String bssid)
      throws BssidRssiException {
    validateBssidStringLength(bssid);
    validateBssidStringFormat(bssid);
  }

  private static void validateBssidStringLength(String bssid)
      throws BssidRssiException {
    // There must be exactly 17 characters, six two-digit hex groups plus five separators, as in
    // aa:bb:cc:dd:ee:ff.
    if (bssid.length() != 17)
      throw new BssidRssiException(
          "BSSID has incorrect length: " + bssid.length());
  }

  private static void validateBssidStringFormat(String bssid)
      throws BssidRssiException {
    char[] bssidchar = bssid.toCharArray();
    for (int i = 0; i < bssidchar.length; i++) {
      // Positions 2, 5, 8, 11 and 14 (where i % 3 == 2) must be ':', and every other position must
      // be a hex digit of either case.
      if (i % 3 == 2) {
        if (bssidchar[i] != ':')
          throw new BssidRssiException("Missing ':'");
      } else {
        if (!isHexChar(bssidchar[i]))
          throw new BssidRssiException("Invalid hexadeximal value '"
              + bssidchar[i] + "' at index: " + i);
      }
    }
  }

  private static boolean isHexChar(char c) {
    return HEX_CHARS.indexOf(c) > -1;
  }

  static class BssidRssiException extends RuntimeException {

    BssidRssiException(String message) {
      super(message);
    }

  }
}
