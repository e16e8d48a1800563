package com.ixronia.ebook;

/**
 * A named place in a book: its chapter, the offset where the page starts in that chapter, and
 * the page's number in the whole book.
 */
public class Bookmark
{
  public String name;
  public int number;
  public int page;
  public int chapter;
  public int offset;

  public int getPercent(int bookIndex)
  {
    return this.page * 100 / BookShelf.getPageCount(bookIndex);
  }
}
