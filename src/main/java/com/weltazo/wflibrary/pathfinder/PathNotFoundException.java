package com.weltazo.wflibrary.pathfinder;

import com.weltazo.wflibrary.api.Api;

/**
 * RuntimeException thrown when a path is not found.
 *
 * See {@link RawPathCalculator#calculatePath(long, long[], int[])}.
 */
@Api
public class PathNotFoundException extends RuntimeException {
}
