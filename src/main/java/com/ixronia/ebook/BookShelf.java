/*
 * Runs the reader for the bundled books. The constructor fills the shelf List from the title
 * lines, and open shows it. Choosing a title loads that book's bookmarks and page count, then
 * calls showPage, which turns a book-wide page number into a chapter and offset before show draws
 * it. commandAction is the one listener for the shelf, the page Form and the bookmark List, and
 * tells them apart by command and by screen. The current book, chapter, offset and page are fields
 * shared by all these steps, and each page shown is written to ExitPositionStore.
 */
package com.ixronia.ebook;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * The books that ship as resources: /books.txt holds one title a line, and chapter c of book i is
 * /book<i>/<c>.txt, counted from 0 until one is missing. Shows a List of the titles and the
 * reading screen, a Form with one page of the current chapter, with the book's bookmarks.
 */
public class BookShelf
  implements CommandListener, BookmarkListener
{
  /**
   * Characters per page; stored page numbers and offsets are counted in this unit.
   */
  private static final int PAGE_SIZE = 160;

  private Vector titles = StringTable.readLines("/books.txt");
  private Display display;
  private Form menu;
  private List list;
  private List marks;
  private Form pageForm = new Form(null);
  private Command backCommand = new Command(StringTable.getString(1), Command.BACK, 1);
  private Command nextCommand = new Command(StringTable.getString(2), Command.SCREEN, 1);
  private Command previousCommand = new Command(StringTable.getString(3), Command.SCREEN, 2);
  private Command addCommand = new Command(StringTable.getString(4), Command.SCREEN, 3);
  private Command marksCommand = new Command(StringTable.getString(5), Command.SCREEN, 4);
  private BookmarkStore store = new BookmarkStore();
  private Vector bookmarks;
  private String title;
  private int book;
  private int chapter;
  private int offset;
  private int page;
  private int pageCount;

  public BookShelf()
  {
    this.list = new List(StringTable.getString(6), List.IMPLICIT);
    // Titles go in file order, so a selected index is also the book number used in the resource
    // paths.
    for (int i = 0; i < getCount(); i++) {
      this.list.append((String)this.titles.elementAt(i), null);
    }
    this.list.addCommand(this.backCommand);
    this.list.setCommandListener(this);
    this.pageForm.addCommand(this.nextCommand);
    this.pageForm.addCommand(this.previousCommand);
    this.pageForm.addCommand(this.addCommand);
    this.pageForm.addCommand(this.marksCommand);
    this.pageForm.addCommand(this.backCommand);
    this.pageForm.setCommandListener(this);
  }

  public int getCount()
  {
    return this.titles.size();
  }

  public String getFirstTitle()
  {
    return (String)this.titles.firstElement();
  }

  public String getLastTitle()
  {
    return (String)this.titles.lastElement();
  }

  public void open(Display dp, Form back)
  {
    this.display = dp;
    this.menu = back;
    dp.setCurrent(this.list);
  }

  static String getChapter(int bookIndex, int c)
  {
    return StringTable.readText("/book" + bookIndex + "/" + c + ".txt");
  }

  /**
   * The number of pages in chapter c, or -1 when the book has no such chapter.
   */
  static int getChapterPages(int bookIndex, int c)
  {
    String text = getChapter(bookIndex, c);
    // Rounds up: 161 characters give (161 + 159) / 160 = 2 pages, and an empty chapter gives 0.
    return text == null ? -1 : (text.length() + PAGE_SIZE - 1) / PAGE_SIZE;
  }

  static int getPageCount(int bookIndex)
  {
    int count = 0;
    int pages;
    // Reads every chapter in full on each call and stops at the first missing one, so a gap in the
    // numbering hides the chapters after it.
    for (int c = 0; (pages = getChapterPages(bookIndex, c)) >= 0; c++) {
      count += pages;
    }
    return count;
  }

  /**
   * Goes to page p of the book, counted through its chapters.
   */
  private void showPage(int p)
  {
    this.page = p;
    this.chapter = 0;
    int pages;
    // With chapters of 2 and 3 pages, p = 3 passes chapter 0 (p becomes 1) and stops in chapter 1
    // at offset 160. A chapter with 0 pages is always passed.
    while (p >= (pages = getChapterPages(this.book, this.chapter))) {
      p -= pages;
      this.chapter++;
    }
    this.offset = p * PAGE_SIZE;
    show();
  }

  private void show()
  {
    // The chapter is read again for each page. The end is clamped to the text, so a chapter's last
    // page may be short.
    String text = getChapter(this.book, this.chapter);
    this.pageForm.deleteAll();
    this.pageForm.append(text.substring(this.offset,
                                        Math.min(this.offset + PAGE_SIZE, text.length())));
    this.display.setCurrent(this.pageForm);
    // Every page shown, including one reached from a bookmark, becomes the exit position.
    ExitPositionStore.bookName = this.title;
    ExitPositionStore.position = this.page;
    ExitPositionStore.save();
  }

  public void onSave(Bookmark bm)
  {
    // Added first so the whole list, new mark included, is written under the book's title.
    this.bookmarks.addElement(bm);
    if (!this.store.saveBookmarks(this.bookmarks, this.title)) {
      // The old store was deleted before the failed write, so write back the bookmarks it held.
      this.bookmarks.removeElement(bm);
      this.store.saveBookmarks(this.bookmarks, this.title);
    }
  }

  public void commandAction(Command c, Displayable d)
  {
    // The shelf and the bookmark List both send SELECT_COMMAND, so the screen decides which one
    // was used.
    if (c == List.SELECT_COMMAND && d == this.list) {
      this.book = this.list.getSelectedIndex();
      this.title = (String)this.titles.elementAt(this.book);
      this.pageForm.setTitle(this.title);
      // The title is the key for both the bookmark store and the exit position.
      this.bookmarks = this.store.loadBookmarks(this.title);
      this.pageCount = getPageCount(this.book);
      // Starts where the reader left this book, else at its first page.
      ExitPositionStore.load();
      showPage(this.title.equals(ExitPositionStore.bookName) ? ExitPositionStore.position : 0);
    }
    else if (c == List.SELECT_COMMAND) {
      // The bookmark List was built from this vector in order, so its index picks the same
      // bookmark. Page is restored directly, without showPage's walk through the chapters.
      Bookmark bm = (Bookmark)this.bookmarks.elementAt(this.marks.getSelectedIndex());
      this.chapter = bm.chapter;
      this.offset = bm.offset;
      this.page = bm.page;
      show();
    }
    else if (c == this.nextCommand) {
      // Stops on the last page: with 4 pages, Next on page 3 does nothing.
      if (this.page + 1 < this.pageCount) {
        showPage(this.page + 1);
      }
    }
    else if (c == this.previousCommand) {
      if (this.page > 0) {
        showPage(this.page - 1);
      }
    }
    else if (c == this.addCommand) {
      Bookmark bm = new Bookmark();
      bm.chapter = this.chapter;
      bm.offset = this.offset;
      bm.page = this.page;
      // One past the current count, so with no bookmarks the default name ends in 1.
      bm.number = this.bookmarks.size() + 1;
      bm.name = StringTable.getString(24) + bm.number;
      new BookmarkEditor(this.book).show(bm, this.display, this);
    }
    else if (c == this.marksCommand) {
      // Rebuilt on each press so it lists bookmarks saved since the last time.
      this.marks = new List(StringTable.getString(5), List.IMPLICIT);
      for (int i = 0; i < this.bookmarks.size(); i++) {
        this.marks.append(((Bookmark)this.bookmarks.elementAt(i)).name, null);
      }
      this.marks.addCommand(this.backCommand);
      this.marks.setCommandListener(this);
      this.display.setCurrent(this.marks);
    }
    else if (d == this.list) {
      this.display.setCurrent(this.menu);
    }
    else if (d == this.pageForm) {
      this.display.setCurrent(this.list);
    }
    else {
      this.display.setCurrent(this.pageForm);
    }
  }
}
