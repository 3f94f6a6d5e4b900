package com.weltazo.wflibrary.wifiscanner;

import com.weltazo.wflibrary.common.Provider;

import java.util.List;

/**
 * The wifi scan provider and consumer model of communication
 * 
 */
public abstract class WifiScanProvider extends Provider<List<BssidRssiPair>, WifiScanConsumer> {
  /**
   * Checks whether the wifi hardware is enabled
   * 
   * @return true, if wifi is enabled, false otherwise
   */
  public abstract boolean isWifiEnabled();

}
