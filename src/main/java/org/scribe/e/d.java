/*
 * Reads a whole stream as UTF-8 into a String in chunks of up to 65536 chars and then closes the
 * reader; a null stream throws IllegalArgumentException and an IOException becomes an
 * IllegalStateException.
 */
package org.scribe.e;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class d
{
  public static String r(InputStream inputStream)
  {
    c.checkNotNull(inputStream, "Cannot get String from a null object");
    try
    {
      char[] buffer = new char[65536];
      StringBuilder stringBuilder = new StringBuilder();
      Reader in = new InputStreamReader(inputStream, "UTF-8");

      int read = 0;
      while(true)
      {
        read = in.read(buffer, 0, buffer.length);
        boolean readSuccess = read >0;
        if (readSuccess)
          stringBuilder.append(buffer, 0, read);
        // A read of 0 appends nothing but keeps looping; only -1, the end of the stream, stops it.
        if(!(read >= 0))
          break;
      }

      in.close();
      return stringBuilder.toString();
    }
    catch (IOException ioe)
    {
      throw new IllegalStateException("Error while reading response body", ioe);
    }
  }
}
