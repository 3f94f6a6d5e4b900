package com.dorvofen.appkit.core;

import com.dorvofen.appkit.configuration.models.PWAppConfiguration;

/**
 * Receives the result of PWAppKit.fetchConfiguration on the main thread.
 */
public interface PWAppKitListener {

	void onConfigurationFetched(PWAppConfiguration configuration, boolean requiresUpgrade);

	void onConfigurationFetchFailed();
}
