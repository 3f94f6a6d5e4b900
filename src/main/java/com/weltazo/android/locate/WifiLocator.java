/*
 * Turns Wi-Fi scan results into location estimates and publishes them to registered consumers.
 * initializeLocator loads locator data for a map and builds the instance; configure then creates a
 * core, a transition filter and a windowing filter, and sensor listening starts for step
 * detection. Each scan given to consume is located by the core and passed through the transition
 * filter. A result on another map reloads data for that map, and any other result is smoothed by
 * the windowing filter. dispose raises cleaningUp under cleanUpLock so no map switch can
 * reconfigure afterwards, then releases the core, the sensors and the transition filter.
 */
package com.weltazo.android.locate;

import android.content.Context;
import android.util.Log;

import com.weltazo.wflibrary.wifiscanner.BssidRssiPair;
import com.weltazo.wflibrary.wifiscanner.WifiDisabledException;
import com.weltazo.wflibrary.wifiscanner.WifiScanConsumer;

import java.util.List;

/**
 * WifiLocator produces the LocationEntity that potentially includes
 * probabilities relative to user's indoor location underneath the Wi-Fi present
 * in that area.
 * 
 */
public class WifiLocator extends LocationProvider implements WifiScanConsumer {
	private static final String LOG_TAG = WifiLocator.class.getSimpleName();

	/**
	 * Replaced on every configure call; consume and dispose both reach it while holding the
	 * instance monitor.
	 */
	private WifiLocatorCore locatorCore;

	/**
	 * Fed by mSensorManager; consume asks it whether the user walked since the last broadcast and
	 * resets it with broadcastMade.
	 */
	private StepDetector stepDetector;

	/**
	 * Most recent accepted estimate; while it is null, consume ignores every scan.
	 */
	private LocationEntity latestLocation;

	private Context context;

	private SensorsManager mSensorManager;

	/**
	 * When true, the next consume publishes even without a step; configure sets it, so the first
	 * result after startup or a map change goes out, and each broadcast clears it.
	 */
	private boolean forceBroadcast = true;

	private Object cleanUpLock = new Object();
	
	/**
	 * Pass-through filters; configure replaces both with a TransitionFilter and a WindowingFilter.
	 */
	private LocationFilter transitionFilter = new LocationFilter(){

		@Override
		public LocationEntity filter(LocationEntity newLocation) {
			return newLocation;
		}

		@Override
		public void dispose() {
		}
		
	};
	
	private LocationFilter windowingFilter = new LocationFilter(){

		@Override
		public LocationEntity filter(LocationEntity newLocation) {
			return newLocation;
		}

		@Override
		public void dispose() {
		}
		
	};

	/**
	 * This is similar to the member latestLocation with the difference that it
	 * is updated only when a broadcast is made.
	 */
	LocationEntity lastBroadcastLocation = LocationEntity.NULL;


	/**
	 * Once dispose sets it, the constructor and map switches skip configuration.
	 */
	private volatile boolean cleaningUp = false;
	
	private final long venueId;

	private WifiLocator(Context context, LocatorData data, long venueId,
			long wifiScanCellId) throws WifiDisabledException {
		this.venueId = venueId;
        this.context = context.getApplicationContext();
		synchronized (cleanUpLock) {
			if (!cleaningUp) {
				this.configure(data, wifiScanCellId);
				this.stepDetector = new StepDetector();
				this.mSensorManager = new SensorsManager(context, stepDetector);
				forceBroadcast = true;
				// Listening starts only after configure, so stepDetector and the filters exist
				// before sensor events arrive.
				this.mSensorManager.startListening();
				forceBroadcast = true;
			}
		}
	}

	/**
	 * This method must be called before using the WifiLocator instance.
	 */
	public static WifiLocator initializeLocator(final Context context,
			final long venueId, final long wifiDbMapId, final long wifiScanCellId) {
		// Any exception from loading data or from construction, including the
		// WifiDisabledException the constructor declares, comes out as an unchecked
		// LocatorInitializationException.
		try {
			LocatorData locatorData = LocatorDataCache.loadByMapId(context,
					venueId, wifiDbMapId);
			return new WifiLocator(context, locatorData, venueId,
					wifiScanCellId);
		} catch (Exception e) {
			throw new LocatorInitializationException(e);
		}
	}

	@Override
	public synchronized void consume(List<BssidRssiPair> data) {
		if (latestLocation != null) {
			LocationEntity calculatedLocation = locatorCore.locate(data);
			// A zero probability means no usable fix, so state is left alone, but the check below
			// still publishes and re-sends the previous latestLocation.
			if (calculatedLocation.probability != 0) {
				LocationEntity filteredLocation = transitionFilter.filter(calculatedLocation);
				// A map change reloads data for the new map and cell; configure sets
				// latestLocation to the initial location there, so this result is not windowed.
				if (filteredLocation.mapId != latestLocation.mapId) {
					synchronized (cleanUpLock) {
						if (!cleaningUp) {
							reconfigureLocator(filteredLocation.mapId,
									filteredLocation.cellId);
						}
					}
				} else {
					latestLocation = windowingFilter.filter(filteredLocation);
				}
			}

			// Publishes only after a step, on a zero-probability fix, or when forced; otherwise
			// consumers keep the last broadcast value.
			if (this.stepDetector.hasWalkedSinceLastBroadcast()
					|| calculatedLocation.probability == 0 || forceBroadcast) {
				publishToAll(latestLocation);
				lastBroadcastLocation = latestLocation;
				this.stepDetector.broadcastMade();
				forceBroadcast = false;
				Log.v(LOG_TAG, "Broadcast new location.");
			} else {
				Log.v(LOG_TAG, "Step not detected.");
			}
		}
	}

	/**
	 * Called while holding both the instance monitor and cleanUpLock; a load failure propagates
	 * out of consume as LocatorInitializationException.
	 */
	private void reconfigureLocator(long mapId, long cellId) {
		try {
			LocatorData locatorData = LocatorDataCache.loadByMapId(context,
					venueId, mapId);
			configure(locatorData, cellId);
			forceBroadcast = true;
		} catch (Exception e) {
			throw new LocatorInitializationException(e);
		}
	}

	private void configure(LocatorData data, long wifiScanCellId) {
		this.locatorCore = new WifiLocatorCore(data, wifiScanCellId);
		this.transitionFilter = new TransitionFilter(data.getMapId());
		this.windowingFilter = new WindowingFilter();
		this.latestLocation = this.locatorCore
				.setInitialLocation(wifiScanCellId);
		this.lastBroadcastLocation = this.latestLocation;
		if (this.latestLocation != null) {
			Log.d(LOG_TAG, "Initializing window and transition manager");
			// Seeds both new filters with the initial location so the three-entry window and the
			// transition filter start from it; the returned values are discarded.
			this.transitionFilter.filter(this.latestLocation);
			this.windowingFilter.filter(this.latestLocation);
		}
		forceBroadcast = true;
	}
	

	
	@Override
	public void register(LocationConsumer consumer) {
		super.register(consumer);
		// A new consumer gets latestLocation at once rather than waiting for the next broadcast.
		if (latestLocation != null) {
			publishTo(consumer, latestLocation);
		}
	}

	@Override
	public void publishToAll(LocationEntity element) {
		super.publishToAll(element);
	}

	@Override
	public LocationEntity getLastResult() {
		// Can differ from latestLocation when a fix was accepted but not broadcast because no step
		// was detected.
		return this.lastBroadcastLocation;
	}

	@Override
	public void dispose() {
		// The flag is set before taking the instance monitor, so once a running consume finishes,
		// no later map switch can recreate the core.
		synchronized (cleanUpLock) {
			this.cleaningUp = true;
		}
		synchronized (this) {
			this.locatorCore.dispose();
		}
		super.dispose();
		
		if(mSensorManager != null) {
			this.mSensorManager.stopListening();
		}
		
		if (transitionFilter != null) {
			this.transitionFilter.dispose();
		}
	}

	public static class LocatorInitializationException extends RuntimeException {

		public LocatorInitializationException() {
		}

		public LocatorInitializationException(Throwable throwable) {
			super(throwable);
		}
	}

}
