/*
 * Receives LocationEntity values from a LocationProvider.
 */
package com.weltazo.android.locate;

import com.weltazo.wflibrary.common.Consumer;

public interface LocationConsumer extends Consumer<LocationEntity> {

}
