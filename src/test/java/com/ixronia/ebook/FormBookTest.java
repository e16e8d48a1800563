/*
 * Each test launches FormBook afresh in a headless MicroEmulator with in-memory record stores,
 * waits for its menu Form, then drives it the way a user would. press runs a command through the
 * emulated display's serial queue and waits for the screen that results. command finds a soft key
 * by its label on the current screen, and text reads a Form's string items. The assertions rest on
 * the bundled resources: book 0 has four pages over two chapters, and book 1 has at least two
 * pages.
 */
package com.ixronia.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts FormBook in MicroEmulator's headless launcher and drives it through its soft keys.
 */
public class FormBookTest
{
  private Form menu;

  private static DisplayAccess access()
  {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static Displayable current()
  {
    return access().getCurrent();
  }

  static Command command(String label)
  {
    // Looks in the emulator's UI for the current screen, so only commands added to that screen are
    // found.
    Vector commands = access().getCurrentUI().getCommandsUI();
    for (int i = 0; i < commands.size(); i++) {
      Command c = ((CommandUI)commands.elementAt(i)).getCommand();
      if (c.getLabel().equals(label)) {
        return c;
      }
    }
    // A missing soft key fails the test and names the label; startShowsMenu relies on this to
    // check that Open and Exit exist.
    throw new AssertionError(label);
  }

  /**
   * Presses the soft key with this label on the current screen, or selects item index of a List
   * when label is null, then waits until the screen it shows is current.
   */
  static Displayable press(String label, int index) throws Exception
  {
    Displayable d = current();
    // A List selection is sent as SELECT_COMMAND to the screen captured before the press.
    Command command = List.SELECT_COMMAND;
    if (label == null) {
      ((List)d).setSelectedIndex(index, true);
    }
    else {
      command = command(label);
    }
    // Copied into a variable that is never reassigned, because a lambda can only capture
    // effectively final locals.
    Command pressed = command;
    DisplayAccess access = access();
    Display display = access.getDisplay();
    CountDownLatch done = new CountDownLatch(1);
    display.callSerially(() -> {
      access.commandAction(pressed, d);
      // Queued from inside the action, this runs only after the action has returned and after
      // anything it queued earlier, so current() then shows the new screen.
      display.callSerially(done::countDown);
    });
    // Fails if the countdown is not reached within five seconds.
    assertTrue(done.await(5, TimeUnit.SECONDS));
    return current();
  }

  static String text(Displayable d, int item)
  {
    return ((StringItem)((Form)d).get(item)).getText();
  }

  @Before
  public void start() throws Exception
  {
    // A new MIDlet has a new memory RMS, but the exit position's statics stay in this JVM.
    new ExitPositionStore();
    System.setProperty("java.awt.headless", "true");
    // Memory RMS gives each launch empty record stores. Loading the MIDlet with the system class
    // loader, the same one the test classes use, makes the statics reset here the ones the MIDlet
    // reads.
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                                "com.ixronia.ebook.FormBook"});
    // Polls up to 100 times at 50 ms, about five seconds. The splash is a Canvas, so the first
    // Form to become current is the menu.
    for (int i = 0; i < 100 && !(current() instanceof Form); i++) {
      Thread.sleep(50);
    }
    this.menu = (Form)current();
  }

  @Test
  public void startShowsMenu() throws Exception
  {
    assertEquals("The Lighthouse Keeper\nA Letter from the Hills", text(this.menu, 0));
    assertEquals("Choose Open to pick a book.", text(this.menu, 1));
    command("Open");
    command("Exit");
  }

  @Test
  public void openShowsShelfAndBackReturns() throws Exception
  {
    List shelf = (List)press("Open", 0);
    assertEquals(2, shelf.size());
    assertEquals("A Letter from the Hills", shelf.getString(1));
    assertSame(this.menu, press("Back", 0));
  }

  @Test
  public void pagesTurnAcrossChaptersAndStopAtEnds() throws Exception
  {
    Displayable shelf = press("Open", 0);
    // Book 0 opens at its first page because start cleared the exit position.
    Form page = (Form)press(null, 0);
    assertEquals("The Lighthouse Keeper", page.getTitle());
    String first = text(page, 0);
    assertTrue(first.startsWith("Every evening Mara"));
    // Previous on page 0 leaves the page as it was.
    press("Previous", 0);
    assertEquals(first, text(page, 0));
    press("Next", 0);
    assertTrue(text(page, 0).endsWith("rocks below.\n"));
    // The third page begins chapter 1, so this Next crosses a chapter boundary.
    press("Next", 0);
    assertTrue(text(page, 0).startsWith("Near midnight"));
    press("Next", 0);
    String last = text(page, 0);
    // Next on the last of four pages changes nothing.
    press("Next", 0);
    assertEquals(last, text(page, 0));
    assertTrue(last.endsWith("at the tower.\n"));
    press("Previous", 0);
    press("Previous", 0);
    assertTrue(text(page, 0).endsWith("rocks below.\n"));
    assertSame(shelf, press("Back", 0));
  }

  @Test
  public void bookmarkIsSavedListedAndVisited() throws Exception
  {
    press("Open", 0);
    Form page = (Form)press(null, 0);
    press("Next", 0);
    Form editor = (Form)press("Add bookmark", 0);
    // Page 1 of 4 pages: 1 * 100 / 4 = 25.
    assertEquals("Position: 25%", text(editor, 0));
    ((TextField)editor.get(1)).setString("");
    assertSame(page, press("Save", 0));
    editor = (Form)press("Add bookmark", 0);
    // A name longer than the default fits.
    ((TextField)editor.get(1)).setString("Where the storm began");
    // Cancel stores nothing, so only one bookmark is in the store.
    assertSame(page, press("Cancel", 0));
    Vector saved = new BookmarkStore().loadBookmarks("The Lighthouse Keeper");
    assertEquals(1, saved.size());
    assertEquals("Bookmark 1", ((Bookmark)saved.elementAt(0)).name);
    press("Next", 0);
    List marks = (List)press("Bookmarks", 0);
    assertEquals(1, marks.size());
    assertEquals("Bookmark 1", marks.getString(0));
    // Choosing the bookmark returns to page 1, the end of chapter 0, and Next then goes on from
    // there.
    assertSame(page, press(null, 0));
    assertTrue(text(page, 0).endsWith("rocks below.\n"));
    press("Next", 0);
    assertTrue(text(page, 0).startsWith("Near midnight"));
  }

  @Test
  public void bookReopensAtLastPageShown() throws Exception
  {
    press("Open", 0);
    press(null, 1);
    press("Next", 0);
    // Page 1 of book 1 was already saved as the exit position when it was shown.
    press("Back", 0);
    // Cleared as by a restart, so the page comes from the record store.
    new ExitPositionStore();
    assertTrue(text(press(null, 1), 0).startsWith(" high with snowmelt"));
  }

  @Test
  public void badRecordsAreRead() throws Exception
  {
    // A bookmark whose offset fails to parse keeps its name and chapter; number and page are 0.
    RecordStore rs = RecordStore.openRecordStore("Bad", true);
    String[] fields = {"Mark", "2", "3", "1", "x"};
    for (int i = 0; i < fields.length; i++) {
      // The byte count is the String's length, which matches because these fields are ASCII.
      rs.addRecord(StringCodec.encode(fields[i]), 0, fields[i].length());
    }
    rs.closeRecordStore();
    Bookmark bm = (Bookmark)new BookmarkStore().loadBookmarks("Bad").elementAt(0);
    assertEquals("Mark", bm.name);
    assertEquals(0, bm.number);
    assertEquals(0, bm.page);
    assertEquals(1, bm.chapter);
    // A record 1 that is not "name,position" clears the exit position.
    rs = RecordStore.openRecordStore("ExitPosition", true);
    // A single record with no comma.
    rs.addRecord("Mark".getBytes(), 0, 4);
    rs.closeRecordStore();
    ExitPositionStore.bookName = "Mark";
    ExitPositionStore.position = 3;
    ExitPositionStore.load();
    assertNull(ExitPositionStore.bookName);
    assertEquals(0, ExitPositionStore.position);
    // Saving over that older one-record store keeps the style settings, and a comma in the name.
    ExitPositionStore.bookName = "Hills, Rivers";
    ExitPositionStore.fontSize = 9;
    ExitPositionStore.save();
    new ExitPositionStore();
    ExitPositionStore.fontSize = 5;
    ExitPositionStore.load();
    assertEquals("Hills, Rivers", ExitPositionStore.bookName);
    assertEquals(9, ExitPositionStore.fontSize);
  }

  @Test
  public void exitEndsMidlet() throws Exception
  {
    // Called on the test thread rather than through the display queue; afterwards the bridge's
    // current MIDlet must no longer be a FormBook.
    access().commandAction(command("Exit"), this.menu);
    assertFalse(MIDletBridge.getCurrentMIDlet() instanceof FormBook);
  }
}
