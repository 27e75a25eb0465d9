package com.cyvira.pdftools.ui;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the tool dialogs as a user does: widgets found by their captions, OK pressed through
 * onOk, and each message box it opens answered with Return.
 */
public abstract class ToolTestBase
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  protected Display display;
  protected Shell parent;

  @Before
  public void openParent()
  {
    display = Display.getDefault();
    parent = new Shell(display);
  }

  @After
  public void closeParent()
  {
    parent.dispose();
  }

  /** The dialog's shell: the only child of the parent shell. */
  protected final Shell dialogShell()
  {
    return parent.getShells()[0];
  }

  /** A PDF whose page i is 100 + 10 * i points wide and holds a bookmark to itself. */
  protected final String pdf(String name, int pages) throws Exception
  {
    File file = new File(temp.getRoot(), name);
    Document document = new Document(new Rectangle(110, 300));
    PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
    document.open();
    for (int i = 1; i <= pages; i++)
    {
      if (i > 1)
      {
        document.setPageSize(new Rectangle(100 + 10 * i, 300));
        document.newPage();
      }
      document.add(new Paragraph("Page " + i));
      new PdfOutline(writer.getRootOutline(), new PdfDestination(PdfDestination.FIT), name + " " + i);
    }
    document.close();
    return file.getPath();
  }

  protected final String path(String name)
  {
    return new File(temp.getRoot(), name).getPath();
  }

  /** The source page numbers that the pages of a written file came from, told by their widths. */
  protected static String pages(String file) throws Exception
  {
    PdfReader reader = new PdfReader(file);
    StringBuffer pages = new StringBuffer();
    for (int i = 1; i <= reader.getNumberOfPages(); i++)
    {
      pages.append(i > 1 ? "," : "").append((int) (reader.getPageSize(i).width() - 100) / 10);
    }
    return pages.toString();
  }

  /** The first Text inside the group whose caption starts with the given words. */
  protected final Text field(String group)
  {
    return in(group, Text.class, 0);
  }

  /** The index-th control of that type inside the group whose caption starts with the words. */
  protected final <T> T in(String group, Class<T> type, int index)
  {
    Group g = (Group) find(dialogShell(), group, Group.class);
    int seen = 0;
    for (Control c : g.getChildren())
    {
      if (type.isInstance(c) && seen++ == index)
      {
        return type.cast(c);
      }
    }
    throw new AssertionError("no " + type.getSimpleName() + " " + index + " in " + group);
  }

  /** The button with this caption. */
  protected final Button button(String caption)
  {
    return (Button) find(dialogShell(), caption, Button.class);
  }

  protected final void click(String caption)
  {
    button(caption).notifyListeners(SWT.Selection, new Event());
  }

  /** Selects a radio button as a click does: its siblings are cleared and its listeners told. */
  protected final void choose(String caption)
  {
    Button radio = button(caption);
    for (Control c : radio.getParent().getChildren())
    {
      if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0)
      {
        ((Button) c).setSelection(c == radio);
      }
    }
    radio.notifyListeners(SWT.Selection, new Event());
  }

  private static Control find(Composite root, String caption, Class type)
  {
    for (Control c : root.getChildren())
    {
      if (c instanceof Group && type == Group.class && ((Group) c).getText().startsWith(caption))
      {
        return c;
      }
      if (c instanceof Button && type == Button.class && ((Button) c).getText().equals(caption))
      {
        return c;
      }
      if (c instanceof Composite)
      {
        Control found = find((Composite) c, caption, type);
        if (found != null)
        {
          return found;
        }
      }
    }
    if (root instanceof Shell)
    {
      throw new AssertionError("no " + type.getSimpleName() + " for " + caption);
    }
    return null;
  }

  /**
   * Runs the action and, for a ProcessThread panel, pumps events until its task ends. Every message
   * box opened meanwhile is answered with Return. Returns how many boxes opened.
   */
  protected final int boxes(Runnable action, ToolPanel worker)
  {
    final int[] count = { 0 };
    final String[] last = { null };
    final boolean[] watching = { true };
    Runnable tick = new Runnable()
    {
      public void run()
      {
        if (!watching[0])
        {
          return;
        }
        String box = openBox();
        if (box != null)
        {
          if (!box.equals(last[0]))
          {
            count[0]++;
          }
          press(SWT.KeyDown);
          press(SWT.KeyUp);
        }
        last[0] = box;
        display.timerExec(150, this);
      }
    };
    display.timerExec(150, tick);
    try
    {
      action.run();
      long end = System.currentTimeMillis() + 30000;
      while (worker != null && worker.task != null && System.currentTimeMillis() < end)
      {
        pump();
      }
      // Boxes that a worker posts after clearing its task, and the answer to the last box.
      for (end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;)
      {
        pump();
      }
    }
    finally
    {
      watching[0] = false;
    }
    return count[0];
  }

  protected final int boxes(Runnable action)
  {
    return boxes(action, null);
  }

  private void pump()
  {
    if (!display.readAndDispatch())
    {
      try
      {
        Thread.sleep(10);
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  /** The call path of the message box that this thread is waiting in, or null when none is open. */
  private static String openBox()
  {
    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    for (int i = 0; i < stack.length; i++)
    {
      if (stack[i].getClassName().equals("org.eclipse.swt.widgets.MessageBox"))
      {
        StringBuffer path = new StringBuffer();
        for (int j = i; j < stack.length; j++)
        {
          path.append(stack[j]).append('\n');
        }
        return path.toString();
      }
    }
    return null;
  }

  private void press(int type)
  {
    Event e = new Event();
    e.type = type;
    e.character = SWT.CR;
    e.keyCode = SWT.CR;
    display.post(e);
  }
}
