/*
 * Specializes the shared Consumer type to Float values for zoom levels.
 */
package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.common.Consumer;

interface ZoomLevelConsumer extends Consumer<Float> {
}
