package com.weltazo.wflibrary.wifiscanner;

import android.app.Application;
import android.os.Environment;

import com.weltazo.wflibrary.common.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A wifi scan provider that logs recorded scans to a file and passes them on to
 * registered callbacks
 * 
 */
public class LoggingScanProvider extends HardwareWifiScanProvider
{
	private static final String LOG_TAG = LoggingScanProvider.class.getSimpleName();
	
	private final static SimpleDateFormat dateFormatter =
      new SimpleDateFormat("yyyy-MM-dd");
	
	private final static SimpleDateFormat timeFormatter =
      new SimpleDateFormat("HH-mm-ss");
	
	PrintWriter logStream;

  public LoggingScanProvider(Application context) {
    super(context);
    try {
      // Get the directory for the user's public log files.
      if (Environment.getExternalStorageState()
          .equals(Environment.MEDIA_MOUNTED)) {
        File logDirectory = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Weltazo/logs/");
        if (!logDirectory.exists()) {
          logDirectory.mkdirs();
        }
        File logFile = new File(logDirectory, generateLogFileName());
        // Opens in append mode, so a second provider created within the same second adds to the
        // same file.
        logStream = new PrintWriter(new FileWriter(logFile, true));
      }
    } catch (IOException e) {
      // TODO: handle file input/output exception
    }
  }

  private String generateLogFileName() {
    Date now = new Date(); 
    // Produces names of the form scan_log_yyyy-MM-dd_HH-mm-ss.txt.
    String logFileName = "scan_log" + 
        "_" + dateFormatter.format(now) + "_" + timeFormatter.format(now) + 
        ".txt";
    return logFileName;
  }
  
  @Override
  public synchronized void dispose() {
    try {
      if (logStream != null)
        logStream.close();
    } finally {
      super.dispose();
    }
  }

  @Override
  public void publishToAll(List<BssidRssiPair> scanResults) {
    try {
      // A logging failure must never stop publishing; the finally block always passes the results
      // on.
      logScanResults(scanResults);
    } catch (Exception e) {
      // This is outside critical functionality
      // catch all errors and currently deal with them
      // by ignoring. 
      // TODO: Handle specific exceptions (if any) 
    } finally {
      // TODO: Use threads to publish while logging for
      // better performance
      super.publishToAll(scanResults);
    }
  }
  
  private void logScanResults(List<BssidRssiPair> scanResults) {
    // checkError is true after an earlier write failure, and from then on logging is skipped.
    if (logStream == null || logStream.checkError())
      return;
    
    // One line per scan, with entries separated by commas.
    logStream.write(StringUtils.join(scanResults, ",") + "\n");
    // Flushing per scan keeps each line on disk even if the process ends without dispose.
    logStream.flush();
  }
}
