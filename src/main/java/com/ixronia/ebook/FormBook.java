/*
 * MIDlet that shows a splash screen at start and later builds a menu form over a BookShelf.
 * startApp makes the splash current and puts "delay" at the head of its queue. showMenu creates
 * the shelf once, lists its first and last titles when it holds books, and then finishes and drops
 * the splash. The open command hands the display and the menu form to the shelf, and exit ends the
 * MIDlet.
 */
package com.ixronia.ebook;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class FormBook
extends MIDlet
implements CommandListener
{
  private Display display;
  private Form form;
  private Command openCommand;
  private Command exitCommand;
  private BookShelf library;

  // show the splashscreen
  public SplashScreen splash = null;

  public FormBook()
  {
    splash = new SplashScreen(this);
  }

  public void startApp()
    throws MIDletStateChangeException
  {
    try {
      Display.getDisplay(this).setCurrent(splash);
      splash.queue.insertElementAt("delay", 0);
    }
    catch (Exception e) {}
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
    throws MIDletStateChangeException
  {
  }

  public void commandAction(Command c, Displayable s)
  {
    if (c == this.openCommand) {
      if (this.splash != null) {
        // Drops the splash reference and asks for a collection to free its memory before the shelf
        // opens.
        splash = null;
        Runtime.getRuntime().gc();
      }
      this.library.open(this.display, this.form);
    }
    else if (c == this.exitCommand) {
      notifyDestroyed();
    }
  }

  public void showMenu()
  {
    if (this.library == null) {
      this.library = new BookShelf();
    }
    this.display = Display.getDisplay(this);
    this.openCommand = new Command(StringTable.getString(16), Command.OK, 1);
    this.exitCommand = new Command(StringTable.getString(17), Command.EXIT, 2);
    this.form = new Form(null);
    this.form.addCommand(this.openCommand);
    if (this.library.getCount() > 0) {
    	 this.form.append(this.library.getFirstTitle() + "\n" + this.library.getLastTitle());
        // Adding openCommand again has no effect, since a Displayable ignores a command it already
        // holds.
        this.form.addCommand(this.openCommand);
    }
    this.form.append(StringTable.getString(0));
    this.form.addCommand(this.exitCommand);
    this.form.setCommandListener(this);
    this.display.setCurrent(this.form);
    // The splash screen is finished and released on the first call only.
    if (this.splash != null) {
      this.splash.finish();
      this.splash = null;
    }
  }
}
