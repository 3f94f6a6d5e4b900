/*
 * Keeps an application-wide singleton whose methods either open CowboysMainActivity or report on
 * the stored parking spot. Most of its methods build an explicit intent with an "action" string
 * extra and start it from the given context. The two parking methods ask
 * ExploreStadiumNavigatePanel for a spot and show the outcome in an alert dialog. getInstance
 * returns null until initInstance has run. Each dialog is titled with the configured application
 * name and sends its OK press to analytics.
 */
package com.cynetor.vnclient;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cynetor.vnclient.ui.CowboysMainActivity;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnexplore.ui.ExploreStadiumNavigatePanel;
import com.cynetor.vnlocationservice.Meridian;

public class ClientManager {
  /**
   * Public and mutable. It is replaced each time initInstance runs and is null before that.
   */
  public static ClientManager instance = null;

  private Application application;

  private ClientManager(Application application) {
    this.application = application;
  }

  /**
   * Calling this again replaces the earlier instance along with the application it held.
   */
  public static void initInstance(Application application) {
    instance = new ClientManager(application);
  }

  public static ClientManager getInstance() {
    return instance;
  }

  /**
   * A null spot counts as failure, so the user sees exactly one of the two messages either way.
   */
  public void startMarkSpot(Context context) {
    Meridian.SpotLocation spotLocation = ExploreStadiumNavigatePanel.markParkingSpot();
    String messageToShow = null;
    if (spotLocation != null) {
      messageToShow = "Your spot was stored";
    } else {
      messageToShow = "Failed to store your spot";
    }
    showMessage(messageToShow, context);
  }

  public void showMessage(String messageToShow, Context context) {
    // A null message shows no dialog. The text is copied into a final local so that the click
    // listener can capture it.
    if (messageToShow != null) {
      final String message = messageToShow;
      AlertDialog.Builder alert = new AlertDialog.Builder(context);

      String applicationName = Settings.getInstance().getApplicationName();

      alert.setTitle(applicationName);
      alert.setMessage(message);
      alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          // Only the OK button has a listener. It forwards the dialog, the pressed button and the
          // text that was shown to analytics, and the dialog closes itself after the click.
          Utils.Alert.sendAnalytics(dialog, whichButton, message);
        }
      });
      alert.show();
    }
  }

  /**
   * Only the missing-spot case is handled here: when no spot is stored, the user is asked to mark
   * one first.
   */
  public void startFindSpot(Context context) {
    Meridian.SpotLocation spotLocation = ExploreStadiumNavigatePanel.getParkingSpot();
    String messageToShow = null;
    if (spotLocation == null) {
      messageToShow = "Please mark a parking spot first.";
      showMessage(messageToShow, context);
    }
  }

  public void startSeat(Context context) {
    // Each start method from here down builds the same explicit intent. They differ only in the
    // "action" string handed to CowboysMainActivity.
    Intent intent = new Intent(context, CowboysMainActivity.class);
    intent.putExtra("action", "seat");
    context.startActivity(intent);
  }

  public void startExplore(Context context) {
    Intent intent = new Intent(context, CowboysMainActivity.class);
    intent.putExtra("action", "explore_explore");
    context.startActivity(intent);
  }

  public void startExploreMap(Context context) {
    Intent intent = new Intent(context, CowboysMainActivity.class);
    intent.putExtra("action", "explore_map");
    context.startActivity(intent);
  }

  public void startExploreParking(Context context) {
    Intent intent = new Intent(context, CowboysMainActivity.class);
    intent.putExtra("action", "explore_parking");
    context.startActivity(intent);
  }

  public void startExploreStaticMap(Context context) {
    Intent intent = new Intent(context, CowboysMainActivity.class);
    intent.putExtra("action", "explore_static_map");
    context.startActivity(intent);
  }

  public void startGameCenter(Context context) {
    Intent intent = new Intent(context, CowboysMainActivity.class);
    intent.putExtra("action", "game_center_go");
    context.startActivity(intent);
  }

  public void startGameCenterVideos(Context context) {
    Intent intent = new Intent(context, CowboysMainActivity.class);
    intent.putExtra("action", "game_center_videos");
    context.startActivity(intent);
  }

  public void startVideoOnDemand(Context context) {
    Intent intent = new Intent(context, CowboysMainActivity.class);
    intent.putExtra("action", "video_on_demand");
    context.startActivity(intent);
  }

  public void startVideoRedZone(Context context) {
    Intent intent = new Intent(context, CowboysMainActivity.class);
    intent.putExtra("action", "video_red_zone");
    context.startActivity(intent);
  }
}
