package com.weltazo.android.locate;

import com.weltazo.wflibrary.common.Consumer;

/**
 * Recieves double tap events and then processes them.
 *
 */
public interface DoubleTapConsumer extends Consumer<DoubleTapLocation> {

}
