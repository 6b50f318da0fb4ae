/*
 * Builds multi-line summaries of a campaign state and a message event, plus tagged one-line
 * messages, all logged through Logger2 at verbose level. With Logger2's default level they are
 * filtered out unless configure lowers it. Summaries are assembled only when logging is enabled,
 * so their getters are never called otherwise. Timestamps go through one lazily built, shared
 * DateFormat.
 */
package com.brivirel.am3.util;

import java.text.DateFormat;
import java.util.Date;

import com.brivirel.am3.model.CampaignState;
import com.brivirel.am3.model.MessageEvent;

public class LogFormatter {

  private static DateFormat dateFormat;

  /**
   * Synchronized because the single DateFormat instance keeps internal state while it formats; a
   * time of 0 prints "0" instead of the epoch date.
   */
  private static synchronized String formatDate(long time) {
    String result;
    if (time == 0) {
      result = "0";
    } else {
      if (dateFormat == null) {
        // Short date with long time, in the default locale as of first use; later locale changes
        // do not affect it.
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
      }
      result = dateFormat.format(new Date(time));
    }

    return result;
  }

  public static void logCampaignSummary(CampaignState state) {
    if (Logger2.isEnabled()) {
      StringBuilder buf = new StringBuilder();
      buf.append("------ campaign summary ---------------------");
      // A null state still prints the header and footer around <empty>.
      if (state == null) {
        buf.append("\n<empty>");
      } else {
        buf.append("\n|    campaign id :    ").append(state.getName());
        // The labels and the getter names differ; the value printed on each line is whatever the
        // getter called on that line returns.
        buf.append("\n|    campaign actionType :    ").append(state.getType().getValue());
        buf.append("\n|    recipient app id :    ").append(state.getUrl());
        buf.append("\n|    clicks :    ").append(state.getImpressions());
        buf.append("\n|    clicks in version :    ").append(state.getClicks());
        buf.append("\n|    app version for clicks :    ").append(state.getIndex());
        buf.append("\n|    date of last click :    ").append(formatDate(state.getLastShown()));
        buf.append("\n|    shows :    ").append(state.getMaxShows());
        buf.append("\n|    shows in version :    ").append(state.getMaxClicks());
        buf.append("\n|    app version for shows :    ").append(state.getPosition());
        buf.append("\n|    date of last show :    ").append(formatDate(state.getTimestamp()));
      }
      buf.append("\n-----------------------------------------------");

      Logger2.verbose(buf.toString());
    }
  }

  public static void logSpotSummary(MessageEvent entry) {
    if (Logger2.isEnabled()) {
      StringBuilder buf = new StringBuilder();
      buf.append("------ spot summary ---------------------");
      if (entry == null) {
        buf.append("\n<empty>");
      } else {
        buf.append("\n|    spot key :    ").append(entry.getId());
        buf.append("\n|    calls :   ").append(entry.getPriority());
        buf.append("\n|    shows :   ").append(entry.getClickCount());
        buf.append("\n|    calls in version :    ").append(entry.getDisplayCount());
        buf.append("\n|    shows in version :    ").append(entry.getImpressionCount());
        buf.append("\n|    app version :    ").append(entry.getState());
        buf.append("\n|    session of last show :    ").append(entry.getWeight());
        buf.append("\n|    time of last show :   ").append(formatDate(entry.getTimestamp()));
      }
      buf.append("\n-----------------------------------------");

      Logger2.verbose(buf.toString());
    }
  }

  public static void logTag(String message, String src, long time) {
    // The formatted date is passed as a format argument, so it appears only if message or src
    // contains a %s, and any % in either is read as a format specifier.
    Logger2.verbose("   {" + message + "}  [" + src + "]", formatDate(time));
  }

  public static void logTag(String message, String src, Object... args) {
    // Arguments are applied with String.format only when at least one is given.
    Logger2.verbose("   {" + message + "}  [" + src + "]", args);
  }

}
