/*
 * Argument guards: checkNotNull rejects null and al rejects null or whitespace-only strings, both
 * throwing IllegalArgumentException with the given message, or a default one when that message is
 * null or blank.
 */
package org.scribe.e;

import java.util.regex.Pattern;

public class c
{
  private static final Pattern bli = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+");

  public static void checkNotNull(Object reference, String errorMsg)
  {
    d(reference != null, errorMsg);
  }

  public static void al(String string, String errorMsg)
  {
    d((string != null) && (!(string.trim().equals(""))), errorMsg);
  }

  private static void d(boolean isOk, String errorMsg)
  {
    if ((errorMsg == null) || (errorMsg.trim().length() <= 0))
    {
      errorMsg = "Received an invalid parameter";
    }

    if (!(isOk))
      throw new IllegalArgumentException(errorMsg);
  }
}
