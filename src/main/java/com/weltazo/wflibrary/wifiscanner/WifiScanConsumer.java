package com.weltazo.wflibrary.wifiscanner;

import com.weltazo.wflibrary.common.Consumer;

import java.util.List;

/**
 * Interface for consumers of wifi scan results
 *
 */
public interface WifiScanConsumer extends Consumer<List<BssidRssiPair>> {

}
