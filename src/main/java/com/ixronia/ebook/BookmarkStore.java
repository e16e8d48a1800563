package com.ixronia.ebook;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Use Java RMS to store bookmarks
 */
public class BookmarkStore
{
  /**
   * Deletes and rewrites the whole store named after the book, so bookmarks must hold every
   * bookmark for it. An empty vector leaves an empty store. Returns false when a step fails, which
   * may leave the store empty or short.
   */
  public boolean saveBookmarks(Vector bookmarks, String bookName)
  {
    RecordStore rs = null;
    try
    {


      // Delete the stored bookmarks if they exist
      try {
        RecordStore.deleteRecordStore(bookName);
      }
      catch (RecordStoreNotFoundException rsnfe) {
        // ignore if it doesn't already exist
      }

      rs = RecordStore.openRecordStore(bookName, true);

      int count = bookmarks.size();

      for (int i = 0; i < count; i++) {
        Bookmark bm = (Bookmark)bookmarks.elementAt(i);

        // Each bookmark takes five consecutive records: name, number, page, chapter, offset.
        // loadBookmarks depends on this order.
        byte[] data = StringCodec.encode(bm.name);
        rs.addRecord(data, 0, data.length);
        data = StringCodec.encode(Integer.toString(bm.number));
        rs.addRecord(data, 0, data.length);
        data = StringCodec.encode(Integer.toString(bm.page));
        rs.addRecord(data, 0, data.length);
        data = StringCodec.encode(Integer.toString(bm.chapter));
        rs.addRecord(data, 0, data.length);
        data = StringCodec.encode(Integer.toString(bm.offset));
        rs.addRecord(data, 0, data.length);
      }
      rs.closeRecordStore();
    } // end try
    catch (Exception re) {
      try {
        rs.closeRecordStore();
      }
      catch (Exception e) {
        // not open
      }
      return false;
    }
    return true;
  }

  public Vector loadBookmarks(String bookName)
  {
    // Returned empty when the store is missing or cannot be read.
    Vector result = new Vector();

    try
    {
      RecordStore rs = RecordStore.openRecordStore(bookName, false);

      int count = rs.getNumRecords();
      // Bookmark i occupies records 5i+1 to 5i+5 because ids start at 1, e.g. i=2 uses records 11
      // to 15. A trailing group of fewer than five records is ignored.
      for (int i = 0; i < count / 5; i++) {
        Bookmark bm = new Bookmark();
        bm.name = StringCodec.decode(rs.getRecord((i * 5) + 1));
        try {
          bm.number = Integer.parseInt(StringCodec.decode(rs.getRecord((i * 5) + 2)));
          bm.page = Integer.parseInt(StringCodec.decode(rs.getRecord((i * 5) + 3)));
          bm.chapter = Integer.parseInt(StringCodec.decode(rs.getRecord((i * 5) + 4)));
          bm.offset = Integer.parseInt(StringCodec.decode(rs.getRecord((i * 5) + 5)));
          
        }
        catch (Exception nfe) {
          // On a parse failure, number and page become 0. Chapter and offset keep whatever was
          // parsed before the failure, and the bookmark is still added.
          bm.number = 0;
          bm.page = 0;
        }
        result.addElement(bm);
      }
      rs.closeRecordStore();
    }
    catch (Exception re) { }
    return result;
  }
}
