/*
 * Thin static wrappers that pass app start, debug mode, payments and events to the PartyTrack
 * Track API, filling in fixed arguments.
 */
package jp.syvoto.party;

import android.app.Activity;

import it.partytrack.sdk.Track;

public class PartyTrackHelper {

  public static void start(Activity activity) {
    Track.start(activity, 0, "YOUR_PARTYTRACK_APP_KEY");
  }

  public static void enableDebugMode() {
    Track.setDebugMode(true);
  }

  /**
   * Every payment is reported in JPY, whatever currency the price was in.
   */
  public static void registPayment(String itemName, float itemPrice) {
    Track.payment(itemName, itemPrice, "JPY", 1);
  }

  public static void sendEvent(int eventId) {
    Track.event(eventId);
  }
}
