package com.ixronia.ebook;

import java.io.UnsupportedEncodingException;

/**
 * The format of RMS records and resources: a String as UTF-8 bytes.
 */
public class StringCodec
{
  public static byte[] encode(String s)
  {
    try {
      return s.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      return s.getBytes();
    }
  }

  public static String decode(byte[] data)
  {
    try {
      return new String(data, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      return new String(data);
    }
  }
}
