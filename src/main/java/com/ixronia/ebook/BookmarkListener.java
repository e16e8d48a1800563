package com.ixronia.ebook;

/**
 * Told by BookmarkEditor when a bookmark is saved.
 */
public interface BookmarkListener
{
  public void onSave(Bookmark bm);
}
