package com.ixronia.ebook;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Static state kept in the "ExitPosition" record store. Record 1 holds "name,position", and
 * records 2 to 6 hold font size, line spacing, theme, margin and orientation.
 */
public class ExitPositionStore
{
  public static String bookName;
  public static int    position;
  
  // Style settings
  public static int fontSize      = 5;
  public static int lineSpacing   = 0;
  public static int margin        = 7;
  public static int theme         = 2;
  public static int orientation   = 0;
  
  /**
   * Resets the shared static position for every caller.
   */
  public ExitPositionStore()
  {
    position = 0;
    bookName = null;
  }    

  public static void save()
  {
    try {
      // Record 1 uses the default encoding rather than StringCodec, and load reads it back with
      // new String. A null bookName is stored as "null,0".
      byte[] lastData = (bookName + "," + position).getBytes();
      byte[] fontData = StringCodec.encode(Integer.toString(fontSize));
      byte[] spacingData = StringCodec.encode(Integer.toString(lineSpacing));
      byte[] themeData = StringCodec.encode(Integer.toString(theme));
      byte[] marginData = StringCodec.encode(Integer.toString(margin));
      byte[] orientationData = StringCodec.encode(Integer.toString(orientation));
      
      RecordStore rs = RecordStore.openRecordStore("ExitPosition", true);

      // Overwrites ids 1 to 6 in place; a store from an older version holds fewer records, so
      // empty ones are added first.
      if (rs.getNumRecords() >= 1) {
        while (rs.getNumRecords() < 6) {
          rs.addRecord(null, 0, 0);
        }
        rs.setRecord(1, lastData, 0, lastData.length);
        rs.setRecord(2, fontData, 0, fontData.length);
        rs.setRecord(3, spacingData, 0, spacingData.length);
        rs.setRecord(4, themeData, 0, themeData.length);
        rs.setRecord(5, marginData, 0, marginData.length);
        rs.setRecord(6, orientationData, 0, orientationData.length);
      }
      else if (rs.getNumRecords() <= 0) {
        // Added in this order so record ids 1 to 6 match the layout load reads.
        rs.addRecord(lastData, 0, lastData.length);
        rs.addRecord(fontData, 0, fontData.length);
        rs.addRecord(spacingData, 0, spacingData.length);
        rs.addRecord(themeData, 0, themeData.length);
        rs.addRecord(marginData, 0, marginData.length);
        rs.addRecord(orientationData, 0, orientationData.length);
      }

      rs.closeRecordStore();
    }
    catch (RecordStoreException rse) {
    }
  }

  public static void load()
  {
    try {
      RecordStore rs = RecordStore.openRecordStore("ExitPosition", true);
      if (rs.getNumRecords() >= 1) {
        byte[] saved = rs.getRecord(1);
        // If the settings were saved then load them too
        if (rs.getNumRecords() == 6) {
        	
          fontSize = Integer.parseInt(StringCodec.decode(rs.getRecord(2)).trim());
          lineSpacing = Integer.parseInt(StringCodec.decode(rs.getRecord(3)).trim());
          theme = Integer.parseInt(StringCodec.decode(rs.getRecord(4)).trim());
          margin = Integer.parseInt(StringCodec.decode(rs.getRecord(5)).trim());
          orientation = Integer.parseInt(StringCodec.decode(rs.getRecord(6)).trim());
        }
        // Closed before parsing, because the record 1 bytes are already held in saved.
        rs.closeRecordStore();

        String temp = new String(saved).trim();
        // Do a sanity check of the saved data and if it's not in
        // the form "name,position" then assume it's bad and clear the saved data.
        int marker = temp.lastIndexOf(',');

        if (marker != -1) {
          bookName = temp.substring(0, marker);
          // Splits at the last comma, so a book name may contain commas. For example,
          // "novel, part 2,1234" gives "novel, part 2" and 1234.
          position = Integer.parseInt(temp.substring(marker + 1));
        }
        else {
          bookName = null;
          position = 0;
        }
      }
    }
    catch (RecordStoreException rse) {
      // Style settings keep whatever values they already had.
      position = 0;
      bookName = null;
    }
  }
}
