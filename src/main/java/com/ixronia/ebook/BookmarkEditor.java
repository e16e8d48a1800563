/*
 * Lets the user rename one bookmark on a form that shows its percentage for this editor's book
 * index and a field holding the current name. show records the display, the current screen, the
 * listener and the bookmark, then shows the form. Save copies the text back, filling in a default
 * when the name is empty, and calls onSave. Either command returns to the earlier screen and
 * clears the references, so show must run before each edit.
 */
package com.ixronia.ebook;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class BookmarkEditor
  implements CommandListener
{
  private Form editForm;
  private TextField nameField;
  private Command saveCommand;
  private Command cancelCommand;
  private Bookmark bookmark;
  private int bookIndex;
  private Display display;
  private Displayable previous;
  private BookmarkListener listener;

  public BookmarkEditor(int index)
  {
    this.bookIndex = index;
  }

  public void show(Bookmark bm, Display dp, BookmarkListener l)
  {
    this.display = dp;
    // Taken before the form becomes current, so commandAction can return to this screen.
    this.previous = dp.getCurrent();
    this.listener = l;
    this.bookmark = bm;

    this.editForm = new Form(StringTable.getString(19));
    this.editForm.append(StringTable.getString(20) + 
                         Integer.toString(bm.getPercent(this.bookIndex)) +
                         "%");

    // The field caps input at 64 characters, so a stored name longer than that makes this
    // constructor throw.
    this.nameField = new TextField(StringTable.getString(21), 
                                   bm.name, 
                                   64, TextField.ANY);
    this.editForm.append(this.nameField);

    this.saveCommand = new Command(StringTable.getString(22), Command.OK, 1);
    this.cancelCommand = new Command(StringTable.getString(23), Command.CANCEL, 1);
    this.editForm.addCommand(this.saveCommand);
    this.editForm.addCommand(this.cancelCommand);
    this.editForm.setCommandListener(this);
    dp.setCurrent(editForm);
  }

  public void commandAction(Command command, Displayable d)
  {
    if (command == this.saveCommand) {
      // User pressed save
      this.bookmark.name = this.nameField.getString();
      if (this.bookmark.name == null || this.bookmark.name.length() == 0) {
        // Empty text becomes string-table entry 24 followed by the number, so bookmark 3 gets that
        // entry plus "3".
        this.bookmark.name = StringTable.getString(24) + 
                             Integer.toString(this.bookmark.number);

      }
      this.listener.onSave(this.bookmark);
    }
    else if (command == this.cancelCommand) {
      // User pressed cancel.  Do nothing.
    }


    this.display.setCurrent(this.previous);


    this.editForm = null;
    this.nameField = null;
    this.saveCommand = null;
    this.cancelCommand = null;
    this.bookmark = null;
    this.listener = null;
    this.display = null;
    this.previous = null;
  }
}
