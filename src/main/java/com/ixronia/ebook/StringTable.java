/*
 * Reads whole resources as UTF-8 text and splits them into lines. getString serves the labels, and
 * BookShelf uses the same readers for its titles and chapters.
 */
package com.ixronia.ebook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Labels from the resource /strings.txt, one a line, read once.
 */
public class StringTable
{
  private static Vector strings;

  public static String getString(int n)
  {
    if (strings == null) {
      strings = readLines("/strings.txt");
    }
    // n counts lines from 0.
    return (String)strings.elementAt(n);
  }

  /**
   * The UTF-8 text of a resource, or null when there is none.
   */
  static String readText(String name)
  {
    InputStream in = StringTable.class.getResourceAsStream(name);
    if (in == null) {
      return null;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      int b;
      // Reads one byte at a time. On an IOException, the bytes read so far are still decoded.
      while ((b = in.read()) != -1) {
        out.write(b);
      }
      in.close();
    }
    catch (IOException e) {
    }
    return StringCodec.decode(out.toByteArray());
  }

  static Vector readLines(String name)
  {
    String text = readText(name);
    Vector lines = new Vector();
    int start = 0;
    int end;
    // Splits only on '\n': "a\n\nb" gives "a", "" and "b", and a final newline adds no empty line.
    while ((end = text.indexOf('\n', start)) != -1) {
      lines.addElement(text.substring(start, end));
      start = end + 1;
    }
    if (start < text.length()) {
      lines.addElement(text.substring(start));
    }
    return lines;
  }
}
