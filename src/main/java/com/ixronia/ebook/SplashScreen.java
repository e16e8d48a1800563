/*
 * Paints a plain background while a thread, started the first time the screen is shown, takes
 * queue items from the front one at a time. An item other than "delay" calls FormBook's showMenu.
 * The queue starts with "menu", so if nothing is added the menu appears right after the splash is
 * shown.
 */
package com.ixronia.ebook;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shown at start. Once shown, its thread handles the queue in order: "delay" waits about a
 * second, "menu" shows FormBook's menu.
 */
public class SplashScreen
  extends Canvas
  implements Runnable
{
  public Vector queue = new Vector();
  private FormBook midlet;
  private Thread thread;
  private boolean running = true;

  public SplashScreen(FormBook fb)
  {
    this.midlet = fb;
    this.queue.addElement("menu");
  }

  protected void showNotify()
  {
    // Keeps a later showNotify from starting a second thread.
    if (this.thread == null) {
      this.thread = new Thread(this);
      this.thread.start();
    }
  }

  public void run()
  {
    // The thread ends once the queue is empty or finish has cleared running; an item already taken
    // still runs.
    while (this.running && this.queue.size() > 0) {
      Object item = this.queue.elementAt(0);
      this.queue.removeElementAt(0);
      if (item.equals("delay")) {
        try {
          Thread.sleep(1000);
        }
        catch (InterruptedException e) {
        }
      }
      else {
        this.midlet.showMenu();
      }
    }
  }

  public void finish()
  {
    this.running = false;
  }

  protected void paint(Graphics g)
  {
    g.setColor(0x204080);
    g.fillRect(0, 0, getWidth(), getHeight());
  }
}
