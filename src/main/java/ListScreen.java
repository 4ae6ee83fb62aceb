/*
 * A full-screen list canvas that serves many screens of the program, chosen by the screenType
 * string: city picker, menu, category and object lists, favorites, search results, map links,
 * chapters and the category pickers for own objects. The setters load a Vector of entries and
 * record where goBack should return. paint draws a header, one page of rows and a bottom bar with
 * two labels, while the key and pointer handlers move the selection and dispatch to actions. Those
 * actions open child ListScreen instances or other app screens, and they read or write record
 * stores named after the current city id, keeping app.objects and app.attributes in step with
 * them. The selected entry is items[scrollOffset + selectedIndex], where scrollOffset indexes the
 * top row and selectedIndex counts rows on screen.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

  final class ListScreen extends Canvas
{
  /**
   * Shared application object; its vectors, strings, display and screens are read and changed by
   * every action here.
   */
  private midlet app;
  private Image arrowIcon;
  private Image arrowRightIcon;
  private Image phoneIcon;
  /**
   * Height in pixels of both the top header bar and the bottom label bar.
   */
  private int barHeight = 25;
  /**
   * Height of the title band under the header, where the title and the position counter are drawn.
   */
  private int listAreaHeight = 35;
  private int scrollDirection = 0;
  int selectedIndex = 0;
  /**
   * Rows shown per page minus one, since a page runs from row 0 to row visibleRows. With a
   * 320-pixel screen: (320 - 50 - 35) / 35 - 1 = 6 - 1 = 5, so six rows are shown.
   */
  private int visibleRows = (midlet.screenHeight - barHeight * 2 - listAreaHeight) / 35 - 1;
  int scrollOffset = 0;
  /**
   * The list area divided evenly among the visibleRows + 1 rows. With the same 320-pixel screen:
   * 235 / 6 = 39 pixels per row.
   */
  private int rowHeight = (midlet.screenHeight - barHeight * 2 - listAreaHeight) / (visibleRows + 1);
  /**
   * Y of the last pointer press. 0 means no press is pending, and pointerReleased ignores the
   * release.
   */
  private int pointerDownY = 0;
  /**
   * Drawn on the bottom bar by paint; nothing in this class sets it to anything but the empty
   * string.
   */
  private String hintText = "";
  /**
   * While true, key events are handled. goBack sets it to false on the screen it returns to, so
   * the next key event there is swallowed and the flag is set back to true.
   */
  private boolean ignoreNextKey = true;
  public Vector items;
  private String screenType;
  /**
   * Back target set by setItemsWithParent; goBack checks it first.
   */
  private ListScreen parentScreen;
  private ListScreen childScreen;
  /**
   * Set to this when a form is opened from the menu. goBack then returns here once and clears it.
   */
  private ListScreen previousScreen;
  /**
   * Back target given to setItemsFromDisplayable. On addobj and editobj screens it is the object
   * form whose fields are read on save.
   */
  private Displayable returnDisplayable;
  /**
   * Object screen this list was opened from; supplmap and the object-related menu cases reach its
   * previous list to find the selected object.
   */
  private ItemListScreen sourceScreen;
  /**
   * Y of the first list row, just below the header and the title band (25 + 35 = 60).
   */
  private int listTopOffset = barHeight + listAreaHeight;
  /**
   * Exact runtime class name of Hyperlink. paint, openItem and callPhone compare it against an
   * entry's class name, so only Hyperlink entries themselves, not subclasses, are treated as
   * objects.
   */
  private String itemClassName = (new Hyperlink(0, "", 0, 0, 0, "")).getClass().getName();
  /**
   * The three commands are created with the forms and exposed through the static getters at the
   * end of the class.
   */
  private Command saveCommand;
  private Command backCommand;
  private Command katCommand;
  /**
   * The search and object forms are built on first use by handleMenuAction and kept in these
   * fields.
   */
  private Form searchForm;
  private Form editForm;
  private BackMenuListener searchListener;
  private ItemMenuListener addListener;
  private MainMenuListener editListener;

  public ListScreen(midlet app)
  {
    this.app = app;

    try {
      // If any image fails to load, the IOException is swallowed and the icons that did not load
      // stay unset.
      this.arrowIcon = Image.createImage("/arrow1.JPG");
      this.arrowRightIcon = Image.createImage("/arrow2.JPG");
      this.phoneIcon = Image.createImage("/phone_icon.JPG");
    } catch (IOException e) {
    }
    // Full-screen mode lets paint draw its own header and bottom bar across the whole display.
    setFullScreenMode(true);
  }

  /**
   * Loads a top-level list. Clearing parentScreen makes goBack fall through to the later targets.
   * selectedIndex is left as it was.
   */
  public final void setItems(Vector items, String screenType)
  {
    this.scrollOffset = 0;
    this.items = items;
    this.screenType = screenType;
    this.parentScreen = null;
  }

  /**
   * Loads a list whose back target is a Displayable, such as the search form or the object form.
   */
  public final void setItemsFromDisplayable(Displayable returnDisplayable, Vector items, String screenType)
  {
    this.scrollOffset = 0;
    this.items = items;
    this.screenType = screenType;
    this.returnDisplayable = returnDisplayable;
  }

  /**
   * Used for child lists. The list opens scrolled so that the entry with selectedId is the top row
   * and is selected. In the cities list, for example, the current city becomes the first row
   * shown.
   */
  private void setItemsWithParent(ListScreen parentScreen, Vector items, int selectedId, String screenType)
  {
    this.scrollOffset = 0;
    this.items = items;
    if (this.items.size() == 0)
    {
      this.selectedIndex = 0;
    }
    else
    {
      // DataLoader.indexOfId maps the id to a position in items; selectedIndex 0 then selects that
      // entry.
      this.scrollOffset = DataLoader.indexOfId(this.items, selectedId);
      this.selectedIndex = 0;
    }
    this.screenType = screenType;
    this.parentScreen = parentScreen;
  }

  /**
   * Loads a list opened from an object screen (the supplmap screen). sourceScreen is kept for the
   * title line and for goBack.
   */
  public final void setItemsFromObjectScreen(ItemListScreen sourceScreen, Vector items, String screenType)
  {
    this.scrollOffset = 0;
    this.items = items;
    this.screenType = screenType;
    this.sourceScreen = sourceScreen;
  }

  protected final void paint(Graphics graphics)
  {
    // Clears the whole canvas to the background colour before the bars and rows are drawn over it.
    graphics.setColor(9921379);
    graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);

    graphics.setColor(6954784);
    graphics.fillRect(0, 0, midlet.screenWidth, this.barHeight);
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    graphics.setColor(16777215);
    // Header bar: the logo string from the string table, drawn in the top-left corner.
    graphics.drawString(this.app.strings.get("logo"), 5, 5, Graphics.TOP | Graphics.LEFT);
    graphics.setColor(1443077);
    graphics.fillRect(0, this.barHeight, midlet.screenWidth, this.listAreaHeight);
    graphics.setColor(9921379);
    graphics.drawLine(0, this.barHeight, midlet.screenWidth, this.barHeight);
    graphics.setColor(15255753);
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    String title = "";
    // The title is chosen by screenType; a type not listed here leaves it empty.
    if (this.screenType.equals("cities"))
    {
      title = this.app.strings.get("vybgor");
    }
    else if ((this.screenType.equals("index")) && (this.parentScreen != null))
    {
      // A child index list is titled with the entry selected in its parent list, the entry that
      // was opened to reach it.
      title = ((Item2)this.parentScreen.items.elementAt(this.parentScreen.scrollOffset + this.parentScreen.selectedIndex)).text;
    }
    else if (this.screenType.equals("index"))
    {
      // A top-level index list takes its title from the entry selected on the main list screen.
      title = ((Item2)this.app.listScreen.items.elementAt(this.app.listScreen.firstVisible + this.app.listScreen.selected)).text;
    }
    else if (this.screenType.equals("favor"))
    {
      title = this.app.strings.get("izbr");
    }
    else if (this.screenType.equals("search"))
    {
      title = this.app.strings.get("find");
    }
    else if (this.screenType.equals("menu"))
    {
      title = this.app.strings.get("menu1");
    }
    else if (this.screenType.equals("addobj"))
    {
      title = this.app.strings.get("addobj");
    }
    else if (this.screenType.equals("editobj"))
    {
      title = this.app.strings.get("editobj");
    }
    else if (this.screenType.equals("supplmap"))
    {
      title = this.app.strings.get("showmap");
    }
    else if (this.screenType.equals("chapter"))
    {
      title = this.app.strings.get("podrob");
    }
    // Titles over 17 characters are cut to 15 plus "..": a 20-character title becomes 17
    // characters.
    if (title.length() > 17)
      title = title.substring(0, 15) + "..";
    // supplmap shows two lines: a small caption and, below it, the name of the object selected on
    // the list behind the source screen.
    if (this.screenType.equals("supplmap"))
    {
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
      graphics.setColor(14330720);
      graphics.drawString(title, midlet.textX, this.barHeight + 2, Graphics.TOP | Graphics.LEFT);
      String objectName = ((Item2)this.sourceScreen.previous.items.elementAt(this.sourceScreen.previous.scrollOffset + this.sourceScreen.previous.selectedIndex)).text;
      graphics.setColor(15255753);
      graphics.drawString(objectName, midlet.textX, this.barHeight + 16, Graphics.TOP | Graphics.LEFT);
    }
    else
    {
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      graphics.drawString(title, midlet.textX, this.barHeight + 5, 0);
    }
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    // The 1-based position of the selected entry, or 0 when the list is empty, drawn as "position"
    // + the "off" string + "total".
    int position = 0;
    if (this.items.size() > 0)
      position = this.scrollOffset + this.selectedIndex + 1;
    graphics.drawString("" + position + this.app.strings.get("off") + this.items.size(), midlet.screenWidth - 5, this.barHeight + 5, Graphics.TOP | Graphics.RIGHT);

    int end;
    // End of the page, exclusive, capped at the list size. With scrollOffset 5, visibleRows 5 and
    // 8 items, end is min(11, 8) = 8.
    if (this.scrollOffset + this.visibleRows + 1 > this.items.size())
      end = this.items.size();
    else
      end = this.scrollOffset + this.visibleRows + 1;
    // An empty list shows only the "netzap" message under the title band.
    if (end == 0)
    {
      graphics.drawString(this.app.strings.get("netzap"), 25, this.barHeight + this.listAreaHeight + 3, 0);
    }
    else
    {
      int rowY = this.barHeight + this.listAreaHeight;
      String className;
      IndexedEntry entry;
      for (int row = this.scrollOffset; row < end; row++)
      {
        // Hyperlink entries are drawn as objects with a name, an optional second line and icons;
        // any other entry is drawn as a single line.
        className = this.items.elementAt(row).getClass().getName();
        if (className.equals(this.itemClassName))
        {
          // The selected row gets its own fill colour; the other rows use the normal object-row
          // colour.
          if (row - this.scrollOffset != this.selectedIndex)
            graphics.setColor(6954784);
          else
            graphics.setColor(2491653);
          graphics.fillRect(0, rowY, midlet.screenWidth, this.rowHeight);
          graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
          graphics.setColor(16777215);

          // Each Hyperlink entry is read both as an Item2 for its name and as a Hyperlink for its
          // second line, so it must be an instance of both.
          String name = ((Item2)this.items.elementAt(row)).text;
          String label = ((Hyperlink)this.items.elementAt(row)).getLabel();
          int textOffset;
          // a second line shifts the name upwards
          if (label.length() > 0)
            textOffset = 2;
          else
            textOffset = 9;
          // Both lines are cut to 22 characters plus ".." when they are longer than 24.
          if (name.length() > 24)
            name = name.substring(0, 22) + "..";
          graphics.drawString(name, 30, rowY + textOffset, 0);

          graphics.setColor(14330720);
          if (label.length() > 0)
          {
            if (label.length() > 24)
              label = label.substring(0, 22) + "..";
            graphics.drawString(label, 30, rowY + 17, 0);
          }

          // Phone icon in the left column; pointerReleased treats taps with x under 27 there as a
          // call.
          graphics.drawImage(this.phoneIcon, 0, rowY + 2, 0);

          graphics.drawImage(this.arrowRightIcon, midlet.screenWidth - 18, rowY + 2, 0);
        }
        else
        {
          // Entries that are not Hyperlinks use a different fill colour when not selected.
          if (row - this.scrollOffset != this.selectedIndex)
            graphics.setColor(4588805);
          else
            graphics.setColor(2491653);
          graphics.fillRect(0, rowY, midlet.screenWidth, this.rowHeight);
          graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
          graphics.setColor(16777215);

          graphics.drawString(((Item2)this.items.elementAt(row)).text, 30, rowY + 7, 0);
          // On these screens every non-Hyperlink entry must be an IndexedEntry. A nonzero index
          // adds the arrow icon at the right edge.
          if ((this.screenType == "favor") || (this.screenType == "index") || (this.screenType == "search"))
          {
            entry = (IndexedEntry)this.items.elementAt(row);
            if (entry.index != 0)
              graphics.drawImage(this.arrowIcon, midlet.screenWidth - 18, rowY + 2, 0);
          }
        }
        // A one-pixel separator at the top of every row, in the background colour.
        graphics.setColor(9921379);
        graphics.drawLine(0, rowY, midlet.screenWidth, rowY);
        rowY += this.rowHeight;
      }
    }

    // Bottom bar with the two labels. The left label names the same action that a -6 key or a tap
    // near the bottom-left performs.
    graphics.setColor(9921379);
    graphics.drawLine(0, midlet.screenHeight - this.barHeight, midlet.screenWidth, midlet.screenHeight - this.barHeight);
    graphics.setColor(6954784);
    graphics.fillRect(0, midlet.screenHeight - this.barHeight, midlet.screenWidth, this.barHeight);
    graphics.setColor(15255753);
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    String softKeyLabel;
    // The label depends on the screen type: cities and menu select, addobj and editobj save, and
    // all other screens go home.
    if ((this.screenType.equals("cities")) || (this.screenType.equals("menu")))
    {
      softKeyLabel = this.app.strings.get("select");
      graphics.drawString(softKeyLabel, 5, midlet.screenHeight - this.barHeight + 3, Graphics.TOP | Graphics.LEFT);
    }
    else if ((this.screenType.equals("addobj")) || (this.screenType.equals("editobj")))
    {
      softKeyLabel = this.app.strings.get("save");
      graphics.drawString(softKeyLabel, 5, midlet.screenHeight - this.barHeight + 3, Graphics.TOP | Graphics.LEFT);
    }
    else
    {
      softKeyLabel = this.app.strings.get("home1");
      graphics.drawString(softKeyLabel, 5, midlet.screenHeight - this.barHeight + 3, Graphics.TOP | Graphics.LEFT);
    }
    // The right label is always back, matching the -7 key and taps near the bottom-right.
    softKeyLabel = this.app.strings.get("back1");
    graphics.drawString(softKeyLabel, midlet.screenWidth - 5, midlet.screenHeight - this.barHeight + 3, Graphics.TOP | Graphics.RIGHT);
    // Two nested rectangles frame the selected row, at listTopOffset + rowHeight * selectedIndex.
    graphics.setColor(128);
    graphics.drawRect(0, this.listTopOffset + this.rowHeight * this.selectedIndex + 1, midlet.screenWidth - 1, this.rowHeight - 3);
    graphics.drawRect(1, this.listTopOffset + this.rowHeight * this.selectedIndex + 2, midlet.screenWidth - 3, this.rowHeight - 5);
    graphics.setColor(16777215);
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    // hintText is drawn last, over the bottom bar.
    graphics.drawString(this.hintText, 40, midlet.screenHeight - 23, 0);
  }

  public final void keyPressed(int keyCode)
  {
    // Swallows one event after goBack has returned to this screen, and clears the flag for the
    // next one.
    if (!this.ignoreNextKey)
    {
      this.ignoreNextKey = true;
      return;
    }
    // '#', '0' and -5 do nothing on press. -5 acts on release instead, so repeats from a
    // held key cannot fire it.
    switch (keyCode)
    {
    case Canvas.KEY_POUND:
    case Canvas.KEY_NUM0:
    case -5:
      break;
    default:
      // Unhandled game actions return without repainting.
      switch (getGameAction(keyCode))
      {
      // UP moves within the page; at the top row it pages back by visibleRows while keeping the
      // same entry selected.
      case Canvas.UP:
        if (this.selectedIndex > 0)
          this.selectedIndex -= 1;
        else if ((this.selectedIndex == 0) && (this.scrollOffset > this.visibleRows))
        {
          // With visibleRows 5, scrollOffset 10 and selectedIndex 0 (entry 10), this gives
          // scrollOffset 5 and selectedIndex 5, which is still entry 10.
          this.scrollOffset -= this.visibleRows;
          this.selectedIndex = this.visibleRows;
        }
        else if ((this.selectedIndex == 0) && (this.scrollOffset == this.visibleRows) && (this.scrollOffset != 0))
        {
          // Back to the first page with the same entry selected: entry 5 stays selected when
          // visibleRows is 5, or the last entry when the list is shorter.
          this.scrollOffset = 0;
          if (this.items.size() - 1 > this.visibleRows)
            this.selectedIndex = this.visibleRows;
          else
            this.selectedIndex = (this.items.size() - 1);
        }
        else if ((this.selectedIndex == 0) && (this.scrollOffset < this.visibleRows) && (this.scrollOffset != 0))
        {
          // Reached when setItemsWithParent scrolled to an offset smaller than a page. With offset
          // 3 it selects entry 2, one above, on the first page.
          this.selectedIndex = (this.scrollOffset - 1);
          this.scrollOffset = 0;
        }
        break;
      case Canvas.DOWN:
        // DOWN moves one row while the row is within the page, within the list and within what is
        // left after scrollOffset. With 8 items and scrollOffset 5, selectedIndex stops at 2
        // (entry 7).
        if ((this.selectedIndex < this.visibleRows) && (this.selectedIndex < this.items.size() - 1) && (this.selectedIndex < this.items.size() - this.scrollOffset - 1))
          this.selectedIndex += 1;
        else if ((this.selectedIndex == this.visibleRows) && (this.scrollOffset < this.items.size() - this.visibleRows - 1))
        {
          // At the last row, DOWN pages forward by visibleRows, so the entry at that row becomes
          // row 0 and stays selected. It only does so when items remain past it: with 8 items and
          // visibleRows 5, it needs scrollOffset < 2.
          this.scrollOffset += this.visibleRows;
          this.selectedIndex = 0;
        }
        break;
      // LEFT and RIGHT on press only change scrollDirection; their navigation happens in
      // keyReleased.
      case Canvas.LEFT:
        if (this.scrollDirection > 0)
          this.scrollDirection -= 1;
        break;
      case Canvas.RIGHT:
        if (this.scrollDirection < 0)
          this.scrollDirection += 1;
        break;
      default:
        // Other game actions return at once, so no repaint happens.
        return;
      }
      break;
    }
    repaint();
  }

  public final void keyReleased(int keyCode)
  {
    if (!this.ignoreNextKey)
    {
      this.ignoreNextKey = true;
      return;
    }
    // Actions run on release, and each branch depends on the screen type.
    switch (keyCode)
    {
    // -10 calls the selected object on index, favor and search screens; on other screens it does
    // nothing.
    case -10:
      if ((!this.screenType.equals("index")) && (!this.screenType.equals("favor")) && (!this.screenType.equals("search")))
        break;
      callPhone();
      break;
    // -5 opens the selection: a city is made current, an index or search entry is opened, a menu
    // action runs, a map link opens, or a chapter text is shown.
    case -5:
      if (this.screenType.equals("cities"))
        selectCity();
      else if ((this.screenType.equals("index")) || (this.screenType.equals("search")) || (this.screenType.equals("favor")))
        openItem();
      else if (this.screenType.equals("menu"))
        handleMenuAction();
      else if (this.screenType.equals("supplmap"))
        openMapWithCoords();
      else if (this.screenType.equals("chapter"))
        openChapterText();
      break;
    // -6 does what a tap near the bottom-left of the screen does: select, save on the object
    // screens, or return to the main list.
    case -6:
      if (this.screenType.equals("cities"))
        selectCity();
      else if (this.screenType.equals("menu"))
        handleMenuAction();
      else if (this.screenType.equals("addobj"))
        addFavoriteFromForm();
      else if (this.screenType.equals("editobj"))
        updateMyObject();
      else
        this.app.display.setCurrent(this.app.listScreen);
      break;
    // -7 goes back along the same chain as a tap near the bottom-right.
    case -7:
      goBack();
      break;
    default:
      switch (getGameAction(keyCode))
      {
      // RIGHT opens the selected entry, but only on the cities, index, search and favor screens.
      case Canvas.RIGHT:
        if (this.screenType.equals("cities"))
          selectCity();
        else if ((this.screenType.equals("index")) || (this.screenType.equals("search")) || (this.screenType.equals("favor")))
          openItem();
        break;
      // scrollDirection starts at 0, and the press handlers in this class only move it towards 0.
      case Canvas.LEFT:
        if (this.scrollDirection != 7)
          goBack();
        break;
      // UP and DOWN were handled on press; here they only fall through to repaint.
      case Canvas.UP:
      case Canvas.DOWN:
        break;
      default:
        return;
      }
      break;
    }
    repaint();
  }

  /**
   * Held keys repeat the press handling, so UP and DOWN keep scrolling; ignoreNextKey also applies
   * to repeats.
   */
  protected final void keyRepeated(int keyCode)
  {
    keyPressed(keyCode);
  }

  /**
   * Only the press y is kept, so the release can tell a tap from a drag.
   */
  protected final void pointerPressed(int x, int y)
  {
    this.pointerDownY = y;
  }

  protected final void pointerDragged(int x, int y)
  {
  }

  protected final void pointerReleased(int x, int y)
  {
    // No press is pending: either none has happened or the last tap was already handled.
    if (this.pointerDownY == 0)
      return;
    // a drag is not a tap
    if (Math.abs(y - this.pointerDownY) > 10)
      return;
    // Hit-tests the rows from the band below the list (row visibleRows + 1) up to row 0.
    for (int row = this.visibleRows + 1; row >= 0; row--)
    {
      // A row is hit only when y lies strictly inside the selection frame. For row 1 with
      // rowHeight 39 that is 60 + 39 + 1 = 100 < y < 137; taps on the borders between rows match
      // nothing.
      if ((this.listTopOffset + row * this.rowHeight + 1 >= y) || (this.listTopOffset + row * this.rowHeight + 1 + this.rowHeight - 3 <= y))
        continue;
      // A tap on a list row that holds an entry selects it, repaints, and then runs the same
      // action as the -5 key.
      if ((row <= this.visibleRows) && (this.scrollOffset + row < this.items.size()))
      {
        this.selectedIndex = row;
        repaint();
        // Reset so a later release without a new press is ignored.
        this.pointerDownY = 0;
        if (this.screenType.equals("cities"))
        {
          selectCity();
        }
        else if (this.screenType.equals("menu"))
        {
          handleMenuAction();
        }
        else if ((this.screenType.equals("index")) || (this.screenType.equals("search")) || (this.screenType.equals("favor")))
        {
          // The left column of 27 pixels holds the phone icon, so taps there call and taps
          // elsewhere open.
          if (x < 27)
            callPhone();
          else
            openItem();
        }
        else if (this.screenType.equals("supplmap"))
          openMapWithCoords();
        else if (this.screenType.equals("chapter"))
          openChapterText();
        return;
      }
      else if ((row == this.visibleRows + 1) && (x > midlet.screenWidth - 60))
      {
        goBack();
        return;
      }
      else if ((row == this.visibleRows + 1) && (x < 60))
      {
        // Same dispatch as the -6 key in keyReleased.
        if (this.screenType.equals("cities"))
          selectCity();
        else if (this.screenType.equals("menu"))
          handleMenuAction();
        else if (this.screenType.equals("addobj"))
          addFavoriteFromForm();
        else if (this.screenType.equals("editobj"))
          updateMyObject();
        else
          this.app.display.setCurrent(this.app.listScreen);
        return;
      }
    }
  }

  /**
   * Hyperlink entries open their details on the object screen: the matching attribute records,
   * plus a type-6 link with the brand name when getBrandId() is positive. Other entries open a child
   * list: matching categories on addobj and editobj, and categories followed by objects elsewhere.
   */
  private void openItem()
  {
    // Nothing happens when the selection lies past the end of the list, including an empty list.
    if (this.scrollOffset + this.selectedIndex >= this.items.size())
      return;
    String className = this.items.elementAt(this.scrollOffset + this.selectedIndex).getClass().getName();
    String brandName;

    Item2 entry;
    if (className.equals(this.itemClassName))
    {
      Vector details = new Vector();
      entry = (Item2)this.items.elementAt(this.scrollOffset + this.selectedIndex);
      // Collects the attribute links whose index matches the object's id; these become the rows of
      // the object screen.
      DataLoader.copyMatchingIndex(details, this.app.attributes, entry.id);

      if (((Hyperlink)this.items.elementAt(this.scrollOffset + this.selectedIndex)).getBrandId() > 0)
      {
        brandName = "";
        // Linear search of brands by id. brandName stays empty when no brand matches.
        for (int i = 0; i < this.app.brands.size(); i++)
        {
          entry = (Item2)this.app.brands.elementAt(i);
          if (entry.id != ((Hyperlink)this.items.elementAt(this.scrollOffset + this.selectedIndex)).getBrandId())
            continue;
          brandName = entry.text;
          break;
        }
        // The brand link is added after the attributes and so shows last on the object screen.
        details.addElement(new TypedLink(0, brandName, 0, 6));
      }
      // The object screen is given this list as its previous screen and the current screenType as
      // its title; the menu cases rely on both through sourceScreen.
      this.app.objectScreen.setContent(this, details, this.screenType);
      this.app.display.setCurrent(this.app.objectScreen);
    }
    else if ((this.screenType.equals("addobj")) || (this.screenType.equals("editobj")))
    {
      // In the category pickers for own objects only categories are listed, so the user descends
      // to a category, and the selected row is used as the category on save.
      Vector children = new Vector();
      entry = (Item2)this.items.elementAt(this.scrollOffset + this.selectedIndex);
      DataLoader.copyMatchingIndex(children, this.app.categories, entry.id);
      this.childScreen = new ListScreen(this.app);
      this.childScreen.setItemsWithParent(this, children, 0, this.screenType);
      this.app.display.setCurrent(this.childScreen);
    }
    else
    {
      // Categories come first, then the objects whose index matches the entry's id, so
      // sub-categories show above objects.
      Vector children = new Vector();
      entry = (Item2)this.items.elementAt(this.scrollOffset + this.selectedIndex);
      DataLoader.copyMatchingIndex(children, this.app.categories, entry.id);
      DataLoader.copyMatchingIndex(children, this.app.objects, entry.id);
      this.childScreen = new ListScreen(this.app);
      this.childScreen.setItemsWithParent(this, children, 0, this.screenType);
      this.app.display.setCurrent(this.childScreen);
    }
  }

  /**
   * Runs the action whose id is that of the selected menu entry; ids without a case do nothing.
   */
  private void handleMenuAction()
  {
    Item2 menuEntry = (Item2)this.items.elementAt(this.scrollOffset + this.selectedIndex);
    switch (menuEntry.id)
    {
    // Favorites: each record in the city's fav store holds one object id as decimal text, which is
    // turned into a stub Item2 and matched against app.objects.
    case 1:
    {
      Vector favoriteIds = new Vector();
      try {
        // The store is created if missing, so a city without favorites gives an empty list.
        RecordStore store = RecordStore.openRecordStore("fav" + this.app.listScreen.cityId, true);
        RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
        // The loop runs once per record. Integer.parseInt throws on a record that is not a number,
        // and that exception is not caught here.
        for (int i = 0; i < store.getNumRecords(); i++) {
          int recordId = enumeration.nextRecordId();
          String record = new String(store.getRecord(recordId));
          int id = Integer.parseInt(record);
          favoriteIds.addElement(new Item2(id, ""));
        }
        enumeration.destroy();
        store.closeRecordStore();
      } catch (RecordStoreException e) {
      }
      Vector favorites = new Vector();
      // copyMatchingItems fills favorites from app.objects with the ids gathered above.
      DataLoader.copyMatchingItems(favorites, this.app.objects, favoriteIds);
      this.childScreen = new ListScreen(this.app);
      this.childScreen.setItemsWithParent(this, favorites, 0, "favor");
      this.app.display.setCurrent(this.childScreen);
      break;
    }
    case 2:
      // Opens the search form with one text field; submitSearch reads that field as element 0.
      previousScreen = this;
      if (this.searchForm == null) {
        this.searchListener = new BackMenuListener(this);
        this.searchForm = new Form(null);
        this.searchForm.setCommandListener(this.searchListener);
        this.saveCommand = new Command(this.app.strings.get("set"), Command.OK, 1);
        this.searchForm.addCommand(saveCommand);
        this.backCommand = new Command(this.app.strings.get("back"), Command.BACK, 1);
        this.searchForm.addCommand(backCommand);
        Ticker ticker = new Ticker(this.app.strings.get("bol2"));
        this.searchForm.setTicker(ticker);
        TextField field;
        field = new TextField(this.app.strings.get("find1"), "", 100, TextField.ANY);
        this.searchForm.append(field);
        this.searchForm.append(this.app.strings.get("bol2"));
      }
      this.app.display.setCurrent(this.searchForm);
      break;
    case 3:
    {
      // Cities: entries of app.cities whose index is 0, shown with the current city scrolled to
      // the top.
      Vector cities = new Vector();
      DataLoader.copyMatchingIndex(cities, this.app.cities, 0);
      this.childScreen = new ListScreen(this.app);
      this.childScreen.setItemsWithParent(this, cities, this.app.listScreen.cityId, "cities");
      this.app.display.setCurrent(this.childScreen);
      break;
    }
    case 4:
    {
      // The main screen is repainted and shown, and it gets this list as nextScreen.
      this.app.mainScreen.repaint();
      this.app.display.setCurrent(this.app.mainScreen);
      this.app.mainScreen.nextScreen = this;
      break;
    }
    case 5:
      this.app.display.setCurrent(this.app.listScreen);
      break;
    case 6:
      break;
    case 7:
      // Removes the object selected behind the source screen from the city's favorites. The first
      // record whose stored id matches is deleted.
      try {
        RecordStore store = RecordStore.openRecordStore("fav" + this.app.listScreen.cityId, true);
        RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
        for (int i = 1; i <= enumeration.numRecords(); i++) {
          int recordId = enumeration.nextRecordId();
          String record = new String(store.getRecord(recordId));
          int id = Integer.parseInt(record);
          // The selected object is the one on the list the object screen was opened from.
          Item2 selected = (Item2)this.sourceScreen.previous.items.elementAt(this.sourceScreen.previous.scrollOffset + this.sourceScreen.previous.selectedIndex);
          if (id != selected.id)
            continue;
          store.deleteRecord(recordId);
          // Only when the object screen came from the favorites list is the entry also removed
          // from that list in memory, so it vanishes at once.
          if (this.sourceScreen.title.equals("favor"))
            this.sourceScreen.previous.items.removeElementAt(this.sourceScreen.previous.scrollOffset + this.sourceScreen.previous.selectedIndex);
          break;
        }
        enumeration.destroy();
        store.closeRecordStore();
      } catch (RecordStoreException e) {
      }
      this.app.display.setCurrent(this.sourceScreen.previous);
      break;
    case 8:
    {
      // Adds the selected object to favorites unless a record with its id already exists, then
      // goes back.
      Item2 selected = (Item2)this.sourceScreen.previous.items.elementAt(this.sourceScreen.previous.scrollOffset + this.sourceScreen.previous.selectedIndex);
      if (!DataLoader.hasRecordWithValue(selected.id, "fav" + this.app.listScreen.cityId))
      {
        try {
          RecordStore store = RecordStore.openRecordStore("fav" + this.app.listScreen.cityId, true);
          RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
          String record = "" + ((Item2)this.sourceScreen.previous.items.elementAt(this.sourceScreen.previous.scrollOffset + this.sourceScreen.previous.selectedIndex)).id;
          // The id is stored as decimal text; the menu case 1 and hasRecordWithValue read it back.
          store.addRecord(record.getBytes(), 0, record.length());
          enumeration.destroy();
          store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
      }
      goBack();
      break;
    }
    case 9:
      // Exits the application through the app object.
      this.app.shutdown();
      break;
    case 10:
      goBack();
      break;
    case 11:
      break;
    case 12:
      break;
    case 14:
      // Add-object form. Field order is name, phone, address, site, then the category button at
      // index 4; saveNewObject and addFavoriteFromForm read fields 0 to 3 by these positions.
      this.previousScreen = this;
      if (this.editForm == null) {
        this.addListener = new ItemMenuListener(this);
        this.editForm = new Form(null);
        this.editForm.setCommandListener(this.addListener);
        this.saveCommand = new Command(this.app.strings.get("save"), Command.OK, 1);
        this.editForm.addCommand(saveCommand);
        this.backCommand = new Command(this.app.strings.get("back"), Command.BACK, 1);
        this.editForm.addCommand(backCommand);
        Ticker ticker = new Ticker(this.app.strings.get("addobj"));
        this.editForm.setTicker(ticker);
        TextField field;
        field = new TextField(this.app.strings.get("objname"), "", 100, TextField.ANY);
        this.editForm.append(field);
        field = new TextField(this.app.strings.get("objtel"), "", 150, TextField.PHONENUMBER);
        this.editForm.append(field);
        field = new TextField(this.app.strings.get("objaddr"), "", 200, TextField.ANY);
        this.editForm.append(field);
        field = new TextField(this.app.strings.get("objsite"), "", 250, TextField.ANY);
        this.editForm.append(field);
        this.katCommand = new Command(this.app.strings.get("kat"), Command.ITEM, 1);
        StringItem categoryItem;
        categoryItem = new StringItem("", this.app.strings.get("kat"), StringItem.BUTTON);
        // The category button carries katCommand and reports to the same listener as the form's
        // commands.
        categoryItem.setDefaultCommand(this.katCommand);
        categoryItem.setItemCommandListener(this.addListener);
        this.editForm.append(categoryItem);
      }
      this.app.display.setCurrent(this.editForm);
      break;
    case 15:
    {
      // Edit own object: finds its record in the city's myfav store and splits out the fields to
      // fill the form.
      String name = "";
      String address = "";
      String phone = "";
      String site = "";
      try {
        // Own objects live in the myfav store of the current city; their in-memory id is record id
        // + 100000.
        RecordStore store = RecordStore.openRecordStore("myfav" + this.app.listScreen.cityId, true);
        RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
        for (int i = 1; i <= enumeration.numRecords(); i++) {
          int recordId = enumeration.nextRecordId();
          Item2 selected = (Item2)this.sourceScreen.previous.items.elementAt(this.sourceScreen.previous.scrollOffset + this.sourceScreen.previous.selectedIndex);
          // own objects use record id + 100000 as their id
          if (recordId != -100000 + selected.id)
            continue;
          // record layout: name|address|phone|site|category|
          String record = new String(store.getRecord(recordId));
          // Each field is cut at the next "|", and the rest is kept for the next field.
          // "A|B|C|D|7|" gives name A, address B, phone C, site D and category 7. A record with
          // fewer than five separators makes substring throw.
          int separator = record.indexOf("|");
          name = record.substring(0, separator);
          record = record.substring(separator + 1, record.length());
          separator = record.indexOf("|");
          address = record.substring(0, separator);
          record = record.substring(separator + 1, record.length());
          separator = record.indexOf("|");
          phone = record.substring(0, separator);
          record = record.substring(separator + 1, record.length());
          separator = record.indexOf("|");
          site = record.substring(0, separator);
          record = record.substring(separator + 1, record.length());
          separator = record.indexOf("|");
          // The fifth field, the category id, is kept as text in app.editedCategoryId, and
          // saveEditedObject writes it back unchanged.
          this.app.editedCategoryId = record.substring(0, separator);
          break;
        }
        enumeration.destroy();
        store.closeRecordStore();
      } catch (RecordStoreException e) {
      }
      // The form is built only when editForm is still null; otherwise the existing form is shown
      // as it is.
      previousScreen = this;
      if (this.editForm == null) {
        // Name, address and site were escaped with encodeChar when saved, so they are decoded
        // before being shown; the phone is stored raw.
        name = DataLoader.decodeEscapes(name);
        address = DataLoader.decodeEscapes(address);
        site = DataLoader.decodeEscapes(site);
        this.editListener = new MainMenuListener(this);
        this.editForm = new Form(null);
        this.editForm.setCommandListener(this.editListener);
        this.saveCommand = new Command(this.app.strings.get("save"), Command.OK, 1);
        this.editForm.addCommand(saveCommand);
        this.backCommand = new Command(this.app.strings.get("back"), Command.BACK, 1);
        this.editForm.addCommand(backCommand);
        Ticker ticker = new Ticker(this.app.strings.get("editobj"));
        this.editForm.setTicker(ticker);
        TextField field;
        field = new TextField(this.app.strings.get("objname"), "" + name, 100, TextField.ANY);
        this.editForm.append(field);
        field = new TextField(this.app.strings.get("objtel"), phone, 150, TextField.PHONENUMBER);
        this.editForm.append(field);
        field = new TextField(this.app.strings.get("objaddr"), address, 200, TextField.ANY);
        this.editForm.append(field);
        field = new TextField(this.app.strings.get("objsite"), site, 250, TextField.ANY);
        this.editForm.append(field);
        this.katCommand = new Command(this.app.strings.get("kat"), Command.ITEM, 1);
        StringItem categoryItem;
        categoryItem = new StringItem("", this.app.strings.get("kat"), StringItem.BUTTON);
        categoryItem.setDefaultCommand(this.katCommand);
        categoryItem.setItemCommandListener(this.editListener);
        this.editForm.append(categoryItem);
        // app.editedObjectId keeps the object's id (record id + 100000) for updateMyObject and
        // saveEditedObject.
        this.app.editedObjectId = ((Item2)this.sourceScreen.previous.items.elementAt(this.sourceScreen.previous.scrollOffset + this.sourceScreen.previous.selectedIndex)).id;
      }
      // The listener set on the form is the one given when the form was built.
      this.app.display.setCurrent(this.editForm);
      break;
    }
    case 16:
      try {
        // Deletes the selected own object from the myfav store and, on favor or index lists, from
        // the list in memory.
        RecordStore store = RecordStore.openRecordStore("myfav" + this.app.listScreen.cityId, true);
        RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
        for (int i = 1; i <= enumeration.numRecords(); i++) {
          int recordId = enumeration.nextRecordId();
          Item2 selected = (Item2)this.sourceScreen.previous.items.elementAt(this.sourceScreen.previous.scrollOffset + this.sourceScreen.previous.selectedIndex);
          if (recordId != -100000 + selected.id)
            continue;
          store.deleteRecord(recordId);
          if ((this.sourceScreen.title.equals("favor")) || (this.sourceScreen.title.equals("index")))
            this.sourceScreen.previous.items.removeElementAt(this.sourceScreen.previous.scrollOffset + this.sourceScreen.previous.selectedIndex);
          break;
        }
        enumeration.destroy();
        store.closeRecordStore();
      } catch (RecordStoreException e) {
      }
      // Reloads the city data so the deleted object also leaves app.objects and app.attributes.
      loadCityData();
      this.app.display.setCurrent(this.sourceScreen.previous);
      break;
    case 17:
    {
      Vector content = new Vector();
      // City information: shows the city image and caption on the info screen and passes the
      // city's text file for menu case 19.
      int cityIndex = DataLoader.indexOfId(this.app.cities, this.app.listScreen.cityId);
      // The slots by id are: 1 the image path under /DAT/, 2 the city name, 3 the caption, 4 the
      // city text file.
      content.addElement(new Item2(1, "/DAT/" + ((ConfigItem)this.app.cities.elementAt(cityIndex)).getImageFile()));
      content.addElement(new Item2(2, ((ConfigItem)this.app.cities.elementAt(cityIndex)).text));
      content.addElement(new Item2(3, this.app.strings.get("showimg")));
      content.addElement(new Item2(4, ((ConfigItem)this.app.cities.elementAt(cityIndex)).getTextFile()));
      this.app.infoScreen.show(this, content, "cityimg");
      this.app.display.setCurrent(this.app.infoScreen);
      break;
    }
    case 18:
    {
      Vector content = new Vector();
      // Country information laid out in the same four slots, with fixed file names.
      content.addElement(new Item2(1, "/DAT/country.jpg"));
      // The title comes from the first country entry, so country must not be empty.
      content.addElement(new Item2(2, ((Item2)this.app.country.elementAt(0)).text));
      content.addElement(new Item2(3, this.app.strings.get("showimg")));
      content.addElement(new Item2(4, "country.txt"));
      this.app.infoScreen.show(this, content, "countryimg");
      this.app.display.setCurrent(this.app.infoScreen);
      break;
    }
    case 19:
    {
      // Reads the text file named by element 3 of the info screen's items; element 1 gives the
      // title. In the vectors built by cases 17 and 18, those positions hold the text file and the
      // name.
      int keyIndex = 0;
      String key = ((Item2)((InfoCanvas)this.returnDisplayable).items.elementAt(3)).text;
      Vector content = new Vector();
      // The file name is also the XOR key, and each byte is read one at a time from the resource
      // under /DAT/.
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/DAT/" + ((Item2)((InfoCanvas)this.returnDisplayable).items.elementAt(3)).text));
      StringBuffer buffer = new StringBuffer();
      try {
        int read;
        while ((read = stream.read()) != -1) {
          // the file is XOR-ed with its own name; bytes 192..255 are Cyrillic letters
          int decoded = read ^ key.charAt(keyIndex);
          // The key index wraps around the key's length: for a 3-character key it goes 0, 1, 2, 0,
          // 1, 2, and so on.
          if (keyIndex + 1 < key.length())
            keyIndex++;
          else
            keyIndex = 0;
          // Control bytes other than CR and LF, and bytes up to 24, are dropped from the text.
          if ((decoded > 24) || (decoded == 13) || (decoded == 10)) {
            // Bytes 192 to 255 are moved up by 848, so 192 becomes the character 1040; other bytes
            // are kept as they are.
            buffer.append((char)((decoded >= 192) && (decoded <= 255) ? decoded + 848 : decoded));
          }
        }
        stream.close();
      } catch (Exception e) {
        System.err.println("Ошибка загрузки файла " + e);
      }
      // The decoded text, its title and a caption are handed to the text screen, with this list as
      // the screen to come back to.
      content.addElement(new Item2(1, buffer.toString()));
      content.addElement(new Item2(2, ((Item2)((InfoCanvas)this.returnDisplayable).items.elementAt(1)).text));
      content.addElement(new Item2(3, this.app.strings.get("showtxt")));
      this.app.textScreen.setContent(this, content, "countrytext");
      this.app.display.setCurrent(this.app.textScreen);
      break;
    }
    case 20:
      // Chapters from app.chapters open in a child list; selecting one calls openChapterText.
      this.childScreen = new ListScreen(this.app);
      this.childScreen.setItemsWithParent(this, this.app.chapters, 0, "chapter");
      this.app.display.setCurrent(this.childScreen);
      break;
    }
  }

  /**
   * Dials the selected object when its first attribute link is of type 1 (the phone link);
   * otherwise, and for entries that are not objects, it opens the entry instead.
   */
  private void callPhone()
  {
    Vector details;
    String phone;

    // Past the end of the list nothing happens, as in openItem.
    if (this.scrollOffset + this.selectedIndex >= this.items.size())
      return;
    String className = this.items.elementAt(this.scrollOffset + this.selectedIndex).getClass().getName();
    if (className.equals(this.itemClassName))
    {
      details = new Vector();
      Item2 entry = (Item2)this.items.elementAt(this.scrollOffset + this.selectedIndex);
      DataLoader.copyMatchingIndex(details, this.app.attributes, entry.id);
      phone = "";
      // Only the first matching attribute is checked, so a phone link must be the first one loaded
      // for the object.
      if ((0 < details.size()) && (((TypedLink)details.elementAt(0)).getType() == 1))
      {
        entry = (Item2)details.elementAt(0);
        phone = entry.text;
      }
    }
    else
    {
      openItem();
      return;
    }
    if (phone == "")
    {
      openItem();
      return;
    }
    // The number is passed to app.openLink as a tel: URI.
    this.app.openLink("tel:" + phone);
  }

  /**
   * Fills the map URL template of the selected entry with the coordinates of the object shown on
   * the source screen, then opens it.
   */
  private void openMapWithCoords()
  {
    int position;

    // coordinates are stored as "longitude:latitude"
    String coords = ((Item2)this.sourceScreen.items.elementAt(this.sourceScreen.firstVisible + this.sourceScreen.selected)).text;
    // The coordinate text must contain ":"; without it, indexOf returns -1 and substring throws.
    position = coords.indexOf(":");
    String longitude = coords.substring(0, position);
    String latitude = coords.substring(position + 1, coords.length());
    // Each entry on a supplmap list holds a URL template in its value.
    NamedValueItem mapEntry = (NamedValueItem)this.items.elementAt(this.scrollOffset + this.selectedIndex);
    String url = mapEntry.value;

    // Each placeholder is replaced at most twice; 11 and 10 are the lengths of "<LONGITUDE>" and
    // "<LATITUDE>".
    if ((position = url.indexOf("<LONGITUDE>")) > 0)
      url = url.substring(0, position) + longitude + url.substring(position + 11, url.length());
    if ((position = url.indexOf("<LONGITUDE>")) > 0)
      url = url.substring(0, position) + longitude + url.substring(position + 11, url.length());
    if ((position = url.indexOf("<LATITUDE>")) > 0)
      url = url.substring(0, position) + latitude + url.substring(position + 10, url.length());
    if ((position = url.indexOf("<LATITUDE>")) > 0)
      url = url.substring(0, position) + latitude + url.substring(position + 10, url.length());
    this.app.openLink(url);
  }

  /**
   * Same decoding as menu case 19, with the chapter's text file as both file name and key. A
   * new TextScreen is made on each call.
   */
  private void openChapterText()
  {
    int keyIndex = 0;
    String key = ((ConfigItem)this.items.elementAt(this.scrollOffset + this.selectedIndex)).getTextFile();
    Vector content = new Vector();

    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/DAT/" + ((ConfigItem)this.items.elementAt(this.scrollOffset + this.selectedIndex)).getTextFile()));
    StringBuffer buffer = new StringBuffer();
    try {
      int read;
      while ((read = stream.read()) != -1) {
        // the file is XOR-ed with its own name; bytes 192..255 are Cyrillic letters
        int decoded = read ^ key.charAt(keyIndex);
        if (keyIndex + 1 < key.length())
          keyIndex++;
        else
          keyIndex = 0;
        if ((decoded > 24) || (decoded == 13) || (decoded == 10)) {
          buffer.append((char)((decoded >= 192) && (decoded <= 255) ? decoded + 848 : decoded));
        }
      }
      stream.close();
    } catch (Exception e) {
      System.err.println("Ошибка загрузки файла " + e);
    }
    content.addElement(new Item2(1, buffer.toString()));
    // The chapter's name becomes the title of the text screen.
    ConfigItem chapter = (ConfigItem)this.items.elementAt(this.scrollOffset + this.selectedIndex);
    content.addElement(new Item2(2, chapter.text));
    content.addElement(new Item2(3, this.app.strings.get("podrob")));
    // The text screen gets this list, so its own back action can return to the chapter list.
    TextScreen textScreen = new TextScreen(this.app);
    textScreen.setContent(this, content, "text");
    this.app.display.setCurrent(textScreen);
  }

  /**
   * Makes the selected city current: its id becomes app.listScreen.cityId and, as text, app.cityId,
   * which loadCityData loads from.
   */
  private void selectCity()
  {
    // The city's id is written both as an int and as text; loadCityData and the record-store names
    // use the text form.
    Item2 city = (Item2)this.items.elementAt(this.scrollOffset + this.selectedIndex);
    this.app.listScreen.cityId = city.id;
    this.app.cityId = ("" + this.app.listScreen.cityId);

    // Must run after app.cityId is set, because every load reads it.
    loadCityData();
    this.app.display.setCurrent(this.app.listScreen);
    // Repainted after being shown so the main list reflects the new city's data.
    this.app.listScreen.repaint();
  }

  /**
   * Reloads categories, objects, attributes and brands for the city in app.cityId, then the own
   * objects, and stores the city id. Each vector is cleared first so the load does not append to
   * the old city's data.
   */
  private void loadCityData()
  {
    // Order matters: every vector is emptied just before it is loaded, and own objects come last
    // so they are added after the city's regular objects.
    this.app.categories.removeAllElements();
    this.app.loader.loadIndex(this.app.categories, this.app.cityId);
    this.app.objects.removeAllElements();
    this.app.loader.loadItems(this.app.objects, this.app.cityId);
    this.app.attributes.removeAllElements();
    this.app.loader.loadAttribs(this.app.attributes, this.app.cityId);
    this.app.brands.removeAllElements();
    this.app.loader.loadBrands(this.app.brands, this.app.cityId);
    this.app.loader.loadOwnObjects();

    // the selected city is kept in record 4 of the settings store
    try {
      int found = 0;
      // The store is created if missing; the city id is written as text.
      RecordStore store = RecordStore.openRecordStore("a8", true);
      RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
      for (int i = 1; i <= enumeration.numRecords(); i++) {
        int recordId = enumeration.nextRecordId();
        // Only the record with id 4 is replaced; every other record is skipped.
        if (recordId != 4)
          continue;
        store.setRecord(recordId, this.app.cityId.getBytes(), 0, this.app.cityId.length());
        found = 1;
      }
      // Without record 4, a new record is added, and it gets whatever id the store hands out next.
      if (found == 0) {
        store.addRecord(this.app.cityId.getBytes(), 0, this.app.cityId.length());
      }
      enumeration.destroy();
      store.closeRecordStore();
    } catch (RecordStoreException e) {
    }
  }

  /**
   * Returns along the first back target set, in this order: parent list, the screen a form was
   * opened from, the Displayable given to the setter, the source object screen, and finally the
   * main list.
   */
  protected final void goBack()
  {
    if (this.parentScreen != null)
    {
      this.app.display.setCurrent(this.parentScreen);
    }
    else if (this.previousScreen != null)
    {
      // That screen will ignore the next key event, the one whose press or release may still be
      // pending.
      this.previousScreen.ignoreNextKey = false;
      this.app.display.setCurrent(this.previousScreen);
      this.previousScreen = null;
    }
    else if (this.returnDisplayable != null)
    {
      // Cleared after use, so a second goBack from this screen falls through to the later targets.
      this.app.display.setCurrent(this.returnDisplayable);
      this.returnDisplayable = null;
    }
    else if (this.sourceScreen != null)
    {
      this.app.display.setCurrent(this.sourceScreen);
    }
    else
    {
      // Default for lists with no recorded origin.
      this.app.display.setCurrent(this.app.listScreen);
    }
  }

  /**
   * Called for the search form. Queries shorter than 2 characters are ignored; otherwise matching
   * objects are shown in a search list that returns to the form.
   */
  protected final void submitSearch()
  {
    if (((TextField)this.searchForm.get(0)).size() < 2)
      return;
    Vector results = new Vector();
    // The search covers only app.objects, not categories.
    filterByName(results, this.app.objects, ((TextField)this.searchForm.get(0)).getString());
    this.childScreen = new ListScreen(this.app);
    this.childScreen.setItemsFromDisplayable(this.searchForm, results, "search");
    Display.getDisplay(this.app).setCurrent(this.childScreen);
  }

  /**
   * Called for the add-object form. The name and phone fields must both be non-empty. It then
   * opens the category list from the main screen as an addobj picker whose back target is the
   * form.
   */
  protected final void validateAddObject()
  {
    if (((TextField)this.editForm.get(0)).size() <= 0) return;
    if (((TextField)this.editForm.get(1)).size() <= 0) return;
    this.childScreen = new ListScreen(this.app);
    this.childScreen.setItemsFromDisplayable(this.editForm, this.app.listScreen.items, "addobj");
    Display.getDisplay(this.app).setCurrent(this.childScreen);
  }

  /**
   * Saves a new own object from the add form under the category selected in this picker, adds it
   * to the in-memory lists and to favorites, then returns to the main list.
   */
  private void addFavoriteFromForm()
  {
    int recordId = 0;
    try {
      RecordStore store = RecordStore.openRecordStore("myfav" + this.app.listScreen.cityId, true);
      RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
      String name = "";
      // returnDisplayable must be the add-object form, with name, phone, address and site at 0 to
      // 3.
      String nameText = ((TextField)((Form)this.returnDisplayable).get(0)).getString();
      String address = "";
      String addressText = ((TextField)((Form)this.returnDisplayable).get(2)).getString();
      String site = "";
      String siteText = ((TextField)((Form)this.returnDisplayable).get(3)).getString();
      // Name, address and site are escaped character by character, so a "|" typed by the user
      // cannot break the record layout; the phone goes in raw.
      for (int i = 0; i < nameText.length(); i++)
        name = name + DataLoader.encodeChar(nameText.charAt(i));
      for (int i = 0; i < addressText.length(); i++)
        address = address + DataLoader.encodeChar(addressText.charAt(i));
      for (int i = 0; i < siteText.length(); i++)
        site = site + DataLoader.encodeChar(siteText.charAt(i));
      Item2 category = (Item2)this.items.elementAt(this.scrollOffset + this.selectedIndex);
      // Layout: name|address|phone|site|category id|.
      String record = "" + name + "|" + address + "|" + ((TextField)((Form)this.returnDisplayable).get(1)).getString() + "|" + site + "|" + category.id + "|";
      // The next record id is read just before the add, so it is the id the new record gets. The
      // object id is that plus 100000: record 3 becomes object 100003.
      recordId = store.getNextRecordID();
      store.addRecord(record.getBytes(), 0, record.length());
      enumeration.destroy();
      store.closeRecordStore();
    } catch (RecordStoreException e) {
      // On a store failure nothing is added to memory and the screen stays as it is.
      return;
    }

    Item2 category = (Item2)this.items.elementAt(this.scrollOffset + this.selectedIndex);
    // The new object goes into objects and attributes at once, with link type 1 for the phone, 5 for the
    // address and 3 for the site. An empty address or site adds no link.
    Hyperlink entry = new Hyperlink(recordId + 100000, "" + ((TextField)((Form)this.returnDisplayable).get(0)).getString(), category.id, this.app.listScreen.cityId, 0, "" + ((TextField)((Form)this.returnDisplayable).get(2)).getString());
    this.app.objects.addElement(entry);
    TypedLink link = new TypedLink(0, "" + ((TextField)((Form)this.returnDisplayable).get(1)).getString(), recordId + 100000, 1);
    this.app.attributes.addElement(link);
    if (((TextField)((Form)this.returnDisplayable).get(2)).getString().length() != 0) {
      link = new TypedLink(0, "" + ((TextField)((Form)this.returnDisplayable).get(2)).getString(), recordId + 100000, 5);
      this.app.attributes.addElement(link);
    }
    if (((TextField)((Form)this.returnDisplayable).get(3)).getString().length() != 0) {
      link = new TypedLink(0, "" + ((TextField)((Form)this.returnDisplayable).get(3)).getString(), recordId + 100000, 3);
      this.app.attributes.addElement(link);
    }
    // The new object is also put in the city's favorites unless its id is already there.
    int favoriteId = recordId + 100000;
    if (!DataLoader.hasRecordWithValue(favoriteId, "fav" + this.app.listScreen.cityId)) {
      try {
        RecordStore store = RecordStore.openRecordStore("fav" + this.app.listScreen.cityId, true);
        RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
        String record = "" + favoriteId;
        store.addRecord(record.getBytes(), 0, record.length());
        enumeration.destroy();
        store.closeRecordStore();
      } catch (RecordStoreException e) {
      }
    }
    // Returns to the main list; the new entries are already in app.objects and app.attributes.
    Display.getDisplay(this.app).setCurrent(this.app.listScreen);
  }

  /**
   * Saves a new own object straight from the form, without a category: the record holds category
   * 0, and so does the Hyperlink. It needs a non-empty name and phone.
   */
  protected final void saveNewObject()
  {
    if (((TextField)this.editForm.get(0)).size() <= 0) return;
    if (((TextField)this.editForm.get(1)).size() <= 0) return;
    int recordId = 0;
    try {
      RecordStore store = RecordStore.openRecordStore("myfav" + this.app.listScreen.cityId, true);
      RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
      String name = "";
      String nameText = ((TextField)this.editForm.get(0)).getString();
      String address = "";
      String addressText = ((TextField)this.editForm.get(2)).getString();
      String site = "";
      String siteText = ((TextField)this.editForm.get(3)).getString();
      for (int i = 0; i < nameText.length(); i++)
        name = name + DataLoader.encodeChar(nameText.charAt(i));
      for (int i = 0; i < addressText.length(); i++)
        address = address + DataLoader.encodeChar(addressText.charAt(i));
      for (int i = 0; i < siteText.length(); i++)
        site = site + DataLoader.encodeChar(siteText.charAt(i));
      // The same layout as addFavoriteFromForm, with a fixed category of 0.
      String record = "" + name + "|" + address + "|" + ((TextField)this.editForm.get(1)).getString() + "|" + site + "|0|";
      recordId = store.getNextRecordID();
      store.addRecord(record.getBytes(), 0, record.length());
      enumeration.destroy();
      store.closeRecordStore();
    } catch (RecordStoreException e) {
      return;
    }

    // In memory the unescaped field text is used, while the record holds the escaped form.
    Hyperlink entry = new Hyperlink(recordId + 100000, "" + ((TextField)this.editForm.get(0)).getString(), 0, this.app.listScreen.cityId, 0, "" + ((TextField)this.editForm.get(2)).getString());
    this.app.objects.addElement(entry);
    TypedLink link = new TypedLink(0, "" + ((TextField)this.editForm.get(1)).getString(), recordId + 100000, 1);
    this.app.attributes.addElement(link);
    if (((TextField)this.editForm.get(2)).getString().length() != 0) {
      link = new TypedLink(0, "" + ((TextField)this.editForm.get(2)).getString(), recordId + 100000, 5);
      this.app.attributes.addElement(link);
    }

    if (((TextField)this.editForm.get(3)).getString().length() != 0) {
      link = new TypedLink(0, "" + ((TextField)this.editForm.get(3)).getString(), recordId + 100000, 3);
      this.app.attributes.addElement(link);
    }
    // Like addFavoriteFromForm, the object is also added to favorites when not yet present.
    int favoriteId = recordId + 100000;
    if (!DataLoader.hasRecordWithValue(favoriteId, "fav" + this.app.listScreen.cityId)) {
      try {
        RecordStore store = RecordStore.openRecordStore("fav" + this.app.listScreen.cityId, true);
        RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
        String record = "" + favoriteId;
        store.addRecord(record.getBytes(), 0, record.length());
        enumeration.destroy();
        store.closeRecordStore();
      } catch (RecordStoreException e) {
      }
    }
    Display.getDisplay(this.app).setCurrent(this.app.listScreen);
  }

  /**
   * Called for the edit form. The name and phone must be non-empty; it then opens a category
   * picker of type editobj that saves through updateMyObject.
   */
  protected final void validateEditObject()
  {
    if (((TextField)this.editForm.get(0)).size() <= 0) return;
    if (((TextField)this.editForm.get(1)).size() <= 0) return;
    this.childScreen = new ListScreen(this.app);
    this.childScreen.setItemsFromDisplayable(this.editForm, this.app.listScreen.items, "editobj");
    Display.getDisplay(this.app).setCurrent(this.childScreen);
  }

  /**
   * Rewrites the record of the object in app.editedObjectId with the form values and the category
   * picked in this list. It then reloads city data so the change shows.
   */
  private void updateMyObject()
  {
    try {
      RecordStore store = RecordStore.openRecordStore("myfav" + this.app.listScreen.cityId, true);
      RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
      // The record is found by the id set in menu case 15: object id 100003 matches record id 3.
      for (int index = 1; index <= enumeration.numRecords(); index++) {
        int recordId = enumeration.nextRecordId();
        if (recordId != -100000 + this.app.editedObjectId)
          continue;

        String name = "";
        String nameText = ((TextField)((Form)this.returnDisplayable).get(0)).getString();
        String address = "";
        String addressText = ((TextField)((Form)this.returnDisplayable).get(2)).getString();
        String site = "";
        String siteText = ((TextField)((Form)this.returnDisplayable).get(3)).getString();
        for (int i = 0; i < nameText.length(); i++)
          name = name + DataLoader.encodeChar(nameText.charAt(i));
        for (int i = 0; i < addressText.length(); i++)
          address = address + DataLoader.encodeChar(addressText.charAt(i));
        for (int i = 0; i < siteText.length(); i++)
          site = site + DataLoader.encodeChar(siteText.charAt(i));
        // The category is the one selected in this picker list.
        Item2 category = (Item2)this.items.elementAt(this.scrollOffset + this.selectedIndex);
        String record = "" + name + "|" + address + "|" + ((TextField)((Form)this.returnDisplayable).get(1)).getString() + "|" + site + "|" + category.id + "|";
        store.setRecord(recordId, record.getBytes(), 0, record.length());
        break;
      }
      enumeration.destroy();
      store.closeRecordStore();
    } catch (RecordStoreException e) {
    }

    // The in-memory lists are rebuilt from the stores rather than patched.
    loadCityData();
    Display.getDisplay(this.app).setCurrent(this.app.listScreen);
  }

  /**
   * Same as updateMyObject, but keeps the category read when the form was opened
   * (app.editedCategoryId).
   */
  protected final void saveEditedObject()
  {
    // Name and phone must be non-empty; otherwise nothing is saved and the form stays.
    if (((TextField)this.editForm.get(0)).size() <= 0) return;
    if (((TextField)this.editForm.get(1)).size() <= 0) return;
    try {
      RecordStore store = RecordStore.openRecordStore("myfav" + this.app.listScreen.cityId, true);
      RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
      for (int index = 1; index <= enumeration.numRecords(); index++) {
        int recordId = enumeration.nextRecordId();
        // Matches the record in the same way as updateMyObject.
        if (recordId != -100000 + this.app.editedObjectId) continue;

        String name = "";
        String nameText = ((TextField)this.editForm.get(0)).getString();
        String address = "";
        String addressText = ((TextField)this.editForm.get(2)).getString();
        String site = "";
        String siteText = ((TextField)this.editForm.get(3)).getString();
        for (int i = 0; i < nameText.length(); i++)
          name = name + DataLoader.encodeChar(nameText.charAt(i));
        for (int i = 0; i < addressText.length(); i++)
          address = address + DataLoader.encodeChar(addressText.charAt(i));
        for (int i = 0; i < siteText.length(); i++)
          site = site + DataLoader.encodeChar(siteText.charAt(i));
        // The category text is written back exactly as it was read in menu case 15.
        String record = "" + name + "|" + address + "|" + ((TextField)this.editForm.get(1)).getString() + "|" + site + "|" + this.app.editedCategoryId + "|";
        store.setRecord(recordId, record.getBytes(), 0, record.length());
        break;
      }
      enumeration.destroy();
      store.closeRecordStore();
    } catch (RecordStoreException e) {
    }

    loadCityData();
    Display.getDisplay(this.app).setCurrent(this.app.listScreen);
  }

  /**
   * Case-insensitive substring search over the entries' names; each entry in source must be a
   * Hyperlink. Query "ca" on "Cafe": " cafe".indexOf("ca") is 1, so it matches.
   */
  private static void filterByName(Vector results, Vector source, String query)
  {
    Hyperlink entry;
    for (int i = 0; i < source.size(); i++) {
      entry = (Hyperlink)source.elementAt(i);
      // the leading space makes a match at the very start count too
      String text = " " + entry.text;
      // Results keep the order of the source vector.
      if (text.toLowerCase().indexOf(query.toLowerCase()) > 0)
        results.addElement(entry);
    }
  }

  /**
   * Static accessors expose this screen's commands to code outside the instance. They return null
   * until the matching form has been built.
   */
  static Command getSaveCommand(ListScreen screen)
  {
    return screen.saveCommand;
  }

  static Command getBackCommand(ListScreen screen)
  {
    return screen.backCommand;
  }

  static Command getKatCommand(ListScreen screen)
  {
    return screen.katCommand;
  }
}
