/*
 * A data source that adds nothing to MainDataSource's inherited behavior.
 */
package com.cynetor.vnclient.ui.source;

import com.cynetor.vnshared.ui.source.MainDataSource;

public class CowboysDataSource extends MainDataSource {
}
