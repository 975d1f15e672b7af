/*
 * Gives the current local time as text in dd-MM-yyyy HH:mm:ss form, with a 24-hour clock.
 */
package utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimestampFormatter {
  private final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());

  public String now() {
    return formatter.format(Calendar.getInstance().getTime());
  }
}
