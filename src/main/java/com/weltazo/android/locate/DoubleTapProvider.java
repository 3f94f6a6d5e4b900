package com.weltazo.android.locate;

import com.weltazo.wflibrary.common.Provider;

/**
 * A dummy double tap source.
 *
 */
public abstract class DoubleTapProvider extends Provider<DoubleTapLocation, DoubleTapConsumer> {

}
