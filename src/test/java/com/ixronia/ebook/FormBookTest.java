package com.ixronia.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    Vector commands = access().getCurrentUI().getCommandsUI();
    for (int i = 0; i < commands.size(); i++) {
      Command c = ((CommandUI)commands.elementAt(i)).getCommand();
      if (c.getLabel().equals(label)) {
        return c;
      }
    }
    throw new AssertionError(label);
  }

  /**
   * Presses the soft key with this label on the current screen, or selects item index of a List
   * when label is null, then waits until the screen it shows is current.
   */
  static Displayable press(String label, int index) throws Exception
  {
    Displayable d = current();
    Command command = List.SELECT_COMMAND;
    if (label == null) {
      ((List)d).setSelectedIndex(index, true);
    }
    else {
      command = command(label);
    }
    Command pressed = command;
    DisplayAccess access = access();
    Display display = access.getDisplay();
    CountDownLatch done = new CountDownLatch(1);
    display.callSerially(() -> {
      access.commandAction(pressed, d);
      display.callSerially(done::countDown);
    });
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
    System.setProperty("java.awt.headless", "true");
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                                "com.ixronia.ebook.FormBook"});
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
    Form page = (Form)press(null, 0);
    assertEquals("The Lighthouse Keeper", page.getTitle());
    String first = text(page, 0);
    assertTrue(first.startsWith("Every evening Mara"));
    press("Previous", 0);
    assertEquals(first, text(page, 0));
    press("Next", 0);
    assertTrue(text(page, 0).endsWith("rocks below.\n"));
    press("Next", 0);
    assertTrue(text(page, 0).startsWith("Near midnight"));
    press("Next", 0);
    String last = text(page, 0);
    press("Next", 0);
    assertEquals(last, text(page, 0));
    assertTrue(last.endsWith("at the tower.\n"));
    press("Previous", 0);
    press("Previous", 0);
    assertTrue(text(page, 0).endsWith("rocks below.\n"));
    assertSame(shelf, press("Back", 0));
  }

  @Test
  public void exitEndsMidlet() throws Exception
  {
    access().commandAction(command("Exit"), this.menu);
    assertFalse(MIDletBridge.getCurrentMIDlet() instanceof FormBook);
  }
}
