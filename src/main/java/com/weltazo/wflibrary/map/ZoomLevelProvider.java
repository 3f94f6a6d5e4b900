/*
 * Fixes the shared Provider type's parameters to Float values and ZoomLevelConsumer listeners.
 */
package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.common.Provider;

abstract class ZoomLevelProvider extends Provider<Float, ZoomLevelConsumer> {
}
