package com.weltazo.android.locate;

import com.weltazo.wflibrary.wifiscanner.BssidRssiPair;

import java.util.List;

/**
 * Wi-Fi fingerprint engine: scores every location of the map by the Gaussian likelihood of the
 * scanned signal strengths under the location's mu and sigma per access point, and returns the
 * best one with its share of the total likelihood as probability.
 */
class WifiLocatorCore {

	private static final float MIN_SIGMA = 1f;

	private LocatorData data;
	private long lastCellId;

	WifiLocatorCore(LocatorData data, long cellId) {
		this.data = data;
		this.lastCellId = cellId;
	}

	/**
	 * Returns a location with probability 0 when no scanned access point is known to the map.
	 */
	LocationEntity locate(List<BssidRssiPair> scan) {
		int locations = data.getNumberLocations();
		double[] logLikelihood = new double[locations];
		boolean matched = false;
		for (BssidRssiPair pair : scan) {
			int ap = data.getAPIndex(AccessPointRecord.convertBssidToLong(pair.getBssid()));
			if (ap < 0) {
				continue;
			}
			matched = true;
			for (int i = 0; i < locations; i++) {
				float sigma = Math.max(data.getSigma(i, ap), MIN_SIGMA);
				double z = (pair.getRssi() - data.getMu(i, ap)) / sigma;
				logLikelihood[i] -= 0.5 * z * z + Math.log(sigma);
			}
		}
		if (!matched || locations == 0) {
			return new LocationEntity(lastCellId, -1, -1, 0f, data.getMapId(), 0f, 0f);
		}
		int best = 0;
		for (int i = 1; i < locations; i++) {
			if (logLikelihood[i] > logLikelihood[best]) {
				best = i;
			}
		}
		double total = 0;
		for (int i = 0; i < locations; i++) {
			total += Math.exp(logLikelihood[i] - logLikelihood[best]);
		}
		lastCellId = data.getLocation(best).getCellId();
		return toEntity(best, (float) (1 / total));
	}

	LocationEntity setInitialLocation(long cellId) {
		int index = data.getLocationIndex(cellId);
		if (index < 0) {
			return null;
		}
		lastCellId = cellId;
		return toEntity(index, 1f);
	}

	void dispose() {
		data = null;
	}

	private LocationEntity toEntity(int index, float probability) {
		LocationRecord record = data.getLocation(index);
		return new LocationEntity(record.getCellId(), record.getCellX(), record.getCellY(),
				probability, record.getMapId(), 0f, probability);
	}
}
