package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.directions.Path;

/**
 * Paths are identified by a string id. removePath and getPath take that id, and getPath returns
 * null when no path matches.
 */
@Api
public interface WFPathController {

    /**
     * Plot a path on to the map that the user can follow from one point to another.
     */
    public void addPath(Path path);

    /**
     * Remove a particular path on the map that is identified with the name.
     * 
     * @param name
     */
    public void removePath(String name);

    /**
     * Remove all paths from the map source
     */
    public void removeAllPaths();

    /**
     * Get a particular path that is currently being managed by the map
     * 
     * @param id the unique identifier of the path
     * @return the path if it exists, <code>null</code> if it does not
     */
    public Path getPath(String id);

}
