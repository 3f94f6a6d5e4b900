/*
 * Runs Android WiFi scans and turns their results into BssidRssiPair lists for consumers. The
 * first registered consumer registers a receiver for scan-results-available and starts a Heartbeat
 * thread, which calls startScan and then waits on its lock. The receiver converts the results,
 * publishes them on a new thread and notifies that lock, so each scan follows the completion of
 * the last. Scans start at least 1 second apart, and without results the heartbeat rescans after 5
 * seconds. Losing the last consumer, or dispose, unregisters the receiver and interrupts the
 * heartbeat.
 */
package com.weltazo.wflibrary.wifiscanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link WifiScanProvider} based on the Android WiFi hardware API, it
 * takes periodic scans, at most one per second.
 * 
 */
public class HardwareWifiScanProvider extends WifiScanProvider
{
	
	private static final String LOG_TAG = HardwareWifiScanProvider.class.getSimpleName();

	private final WifiManager wifiManager;

	private Heartbeat heartbeatThread;

	private Context context;

	private WifiScanReceiver scanReceiver;

	public HardwareWifiScanProvider(Context context)
	{
		this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		this.context = context;
	}

	@Override
	public void register(WifiScanConsumer consumer)
	{
		super.register(consumer);
		// The heartbeat and receiver are created only on the transition to one consumer.
		if (size() == 1)
			startScanHeartbeat();
	}

	@Override
	public void unregister(WifiScanConsumer consumer)
	{
		super.unregister(consumer);
		if (noConsumers())
			stopScanHeartbeat();
	}

	@Override
	public void unregisterAll()
	{
		super.unregisterAll();
		if (noConsumers())
			stopScanHeartbeat();
	}

	/**
	 * Registers the scan result receiver and starts the scan heartbeat.
	 * 
	 */
	private void startScanHeartbeat()
	{
		assert (heartbeatThread == null);
		assert (scanReceiver == null);

		scanReceiver = new WifiScanReceiver();
		context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		heartbeatThread = new Heartbeat(wifiManager);
		heartbeatThread.start();
	}

	/**
	 * Stops the scan heartbeat and unregisters the scan result receiver.
	 * 
	 */
	private void stopScanHeartbeat()
	{
		if (scanReceiver != null)
		{
			try
			{
				// Any exception from unregistering, such as the receiver not being registered, is
				// swallowed so that the heartbeat is still cancelled below.
				context.unregisterReceiver(scanReceiver);
			} catch (Exception e)
			{
				// TODO: handle exception
			}

		}
		if (heartbeatThread != null)
		{
			heartbeatThread.cancel();

		}
		// Both fields are cleared so the assertions in startScanHeartbeat hold when a consumer
		// registers again.
		heartbeatThread = null;
		scanReceiver = null;
	}

	/**
	 * Notifies the heartbeat thread that the last scan has completed by
	 * notifying the thread's lock.
	 * 
	 */
	private void notifyHeartbeatThread()
	{
		// Reads the field once into a local, so a concurrent stopScanHeartbeat setting it to null
		// cannot cause a null dereference between the check and the use.
		final Heartbeat heartbeat = heartbeatThread;
		if (heartbeat != null)
		{
			synchronized (heartbeat.lock)
			{
				// notify must run while holding lock's monitor; it wakes the heartbeat's wait
				// early so the next scan is not delayed by the full 5 seconds.
				heartbeat.lock.notify();
			}
		}
	}

	static class Heartbeat extends Thread
	{

		private static final long minimumScanTime = 1000;

		private static final long maximumScanTime = 5000;

		private final Object lock = new Object();

		private final WifiManager wifiManager;

		private long timeOfLastScan = 0;

		private long timeSinceLastScan = 0;

		public Heartbeat(WifiManager wifiManager)
		{
			this.wifiManager = wifiManager;
		}

		private synchronized void cancel()
		{
			this.interrupt();
		}

		@Override
		public void run()
		{
			try
			{
				while (!Thread.currentThread().isInterrupted())
				{
					// timeOfLastScan starts at 0, so the first pass sees a huge gap and scans at
					// once. For example, if results arrive 300 ms after a scan, the wait ends, the
					// gap is 300, and the thread sleeps 700 ms before scanning again.
					timeSinceLastScan = System.currentTimeMillis() - timeOfLastScan;
					if (timeSinceLastScan < minimumScanTime)
						Thread.sleep(minimumScanTime - timeSinceLastScan);

					synchronized (lock)
					{
						wifiManager.startScan();
						timeOfLastScan = System.currentTimeMillis();
						// wait releases lock while waiting, letting notifyHeartbeatThread enter;
						// it returns on notify or after 5000 ms, whichever comes first.
						lock.wait(maximumScanTime);
					}
				}
			} catch (InterruptedException e)
			{

			}
		}

	}
	/**
	 * Broadcast receiver for wifi scan results
	 * 
	 */
	class WifiScanReceiver extends android.content.BroadcastReceiver
	{
		@Override
		public void onReceive(Context c, Intent intent)
		{
			// Each ScanResult's BSSID and level go through the BssidRssiPair checks, which throw
			// for values outside their rules.
			final List<BssidRssiPair> scanResults = new ArrayList<BssidRssiPair>();
			for (ScanResult scanResult : wifiManager.getScanResults())
			{
				scanResults.add(new BssidRssiPair(scanResult.BSSID, scanResult.level));
			}
			
			// Publishing and notifying run on a fresh thread, keeping consumer work out of
			// onReceive, which for a receiver registered this way runs on the main thread.
			final Thread outerThread = new Thread()
			{
				public void run()
				{
					System.out.println("Thread Running");
					publishToAll(scanResults);
					notifyHeartbeatThread();
				}
			};
			outerThread.start();
		}
	}
	
	@Override
	public boolean isWifiEnabled()
	{
		// Reports the radio state straight from WifiManager.
		return wifiManager.isWifiEnabled();
	}

	@Override
	public List<BssidRssiPair> getLastResult()
	{
		return null;
	}
	
	@Override
	public void dispose() {
	  super.dispose();
	  stopScanHeartbeat();
	}

}
