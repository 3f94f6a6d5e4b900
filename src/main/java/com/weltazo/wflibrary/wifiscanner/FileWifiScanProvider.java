/*
 * Replays recorded WiFi scans from a text stream, publishing each line as one list of
 * BssidRssiPair to all consumers. A line holds comma-separated 'bssid|rssi' tokens. Registering
 * the first consumer starts a background PlaybackThread, and removing the last one, or all of
 * them, interrupts it. Between lines the thread sleeps a random 1 to 1.5 seconds. Only that thread
 * reads the stream, one line per publish, so a restarted playback continues from the next unread
 * line.
 */
package com.weltazo.wflibrary.wifiscanner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * A {@link WifiScanProvider} that obtains its scan data from a file
 * and publishes the scan data in a timed manner to achieve the effect
 * of playing back a previously recorded scan session
 *
 */
public class FileWifiScanProvider extends WifiScanProvider {
  
  private static final String LOG_TAG =
      FileWifiScanProvider.class.getSimpleName();
  
  private BufferedReader logStream;

  private PlaybackThread playbackThread;
  
  public FileWifiScanProvider(InputStream file) {
    logStream = new BufferedReader(new InputStreamReader(file));
  }

  @Override
  public void register(WifiScanConsumer consumer) {
    super.register(consumer);
    // Playback starts only on the transition to one consumer; later registrations just receive
    // what the running thread publishes.
    if (size() == 1)
      startScanPlayback();
  }

  @Override
  public void unregister(WifiScanConsumer consumer) {
    super.unregister(consumer);
    if (noConsumers())
      stopScanPlayback();
  }
  
  @Override
  public void unregisterAll() {
    super.unregisterAll();
    stopScanPlayback();
  }

  private void startScanPlayback() {
    assert playbackThread == null;
    playbackThread = new PlaybackThread(1, 1.5f);
    playbackThread.start();
  }

  private void stopScanPlayback() {
    if (playbackThread != null) {
      playbackThread.cancel();
      // Clearing the reference lets the next first registration pass the null assertion in
      // startScanPlayback and start a new thread.
      playbackThread = null;
    }
  }
  
  private List<BssidRssiPair> playbackNextScan() {
    List<BssidRssiPair> scanResults = null;
    String line; 
    
    if (logStream != null) {
      try {
        // At end of stream readLine returns null, so null is returned and the thread keeps looping
        // without publishing; an IOException is printed and also yields null.
        line = logStream.readLine();
        if (line != null)
          scanResults = parsePlaybackLine(line);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return scanResults;
  }

  private List<BssidRssiPair> parsePlaybackLine(String line) {
    List<BssidRssiPair> measurements = new ArrayList<BssidRssiPair>();
    StringTokenizer tokenizer = new StringTokenizer(line, ",");    
    
    String[] measurement;
    String bssid;
    int rssi;
    
    while (tokenizer.hasMoreTokens()) {
      // Each token splits on a literal '|', bracketed because | means alternation in a regex. A
      // malformed number or pair makes parseInt or the BssidRssiPair constructor throw, which run
      // does not catch, so the playback thread ends.
      measurement = tokenizer.nextToken().split("[|]");
      assert measurement.length == 2;
      bssid = measurement[0];
      rssi = Integer.parseInt(measurement[1]);
      measurements.add(new BssidRssiPair(bssid, rssi));
    }
    return measurements;
  }
  
  private class PlaybackThread extends Thread {

    private final Random randomNumberGenerator =
      new Random();

    private final long delayRange;

    private final long minimumDelay;

    /**
     * 
     * @param minDelay Minimum delay in seconds
     * @param maxDelay Maximum delay in seconds
     */
    public PlaybackThread(float minDelay, float maxDelay) {
      if (minDelay > maxDelay || maxDelay - minDelay < 0)
        throw new IllegalArgumentException("Invalid time range: " +
            minDelay + " - " + maxDelay);
      float delta = maxDelay - minDelay;
      // Converts seconds to milliseconds; with the (1, 1.5) arguments used above, delayRange is
      // 500 and minimumDelay is 1000.
      this.delayRange = (long) (delta * 1000);
      this.minimumDelay = (long) (minDelay * 1000);
    }

    private synchronized void cancel() {
      this.interrupt();
    }

    @Override
    public void run() {
      try {
        while (!Thread.currentThread().isInterrupted()) {
          // nextLong % 500 lies in -499..499 and its absolute value in 0..499, so each delay is
          // 1000 to 1499 ms.
          long delay = Math.abs(randomNumberGenerator.nextLong() % (delayRange))
              + minimumDelay;
          // Interrupting through cancel makes sleep throw InterruptedException, which leaves the
          // loop; the empty catch is the normal stop path.
          Thread.sleep(delay);
          List<BssidRssiPair> nextResultSet = playbackNextScan();
          if (nextResultSet != null)
            publishToAll(nextResultSet);
        }
      } catch (InterruptedException e) {

      }
    }
  }

  @Override
  public boolean isWifiEnabled() {
    // Replayed data needs no radio, so WiFi is reported as enabled.
    return true;
  }

  @Override
  public List<BssidRssiPair> getLastResult() {
    return null;
  }
  
  @Override
  public void dispose() {
    super.dispose();
    stopScanPlayback();
  }

}
