import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Activation screen with one content row and two footer buttons; each action opens a code entry
 * form or the exit menu.
 */
final class ActivationCanvas extends Canvas
{
	// midlet
	midlet midlet;

	// focus column and row
	private int focusCol = 0;
	/**
	 * Focus stays at row 0: the key handlers never move it past 0, and a tap sets it only from row
	 * 0.
	 */
	private int focusRow = 0;

	// unused variables
	private int spareD = 0;
	private int spareE = 0;
	private int spareF = 0;

	// bar, band and row heights
	private int barHeight = 25;
	private int bandHeight = 35;
	private int rowHeight = 35;
	/**
	 * 25 + 35 = 60, the y where content rows start under the header bar and the band.
	 */
	private int contentTop = barHeight + bandHeight;

	// touch rectangles [row][column] = {x, y, width, height}
	private int[][][] hitRects =
        {
            {
                      {
                      0, contentTop + 1, midlet.screenWidth - 1, rowHeight -3
                      },
                      {
                      0, contentTop + 1, midlet.screenWidth - 1, rowHeight -3
                      }
            },
            {
                      {
                      0,  contentTop + rowHeight * 6 + 1, midlet.screenWidth/4, barHeight
                      },
                      {
                      midlet.screenWidth - 60, contentTop + rowHeight * 6 + 1, midlet.screenWidth/4, barHeight
                      }
            }
        };

	// options
	Command activateCommand;
	Command backCommand;

	// form
	private Form form;

	// information
	private String deviceId;
	private String ownerCode;
	private String activationCode;

	// command listener
	private ActivationCommandListener commandHandler = new ActivationCommandListener(this);

	// activation status text
	private String statusText = "";

	// form for activation code
	private boolean activating;	// false when entering activation code only or true when entering owner code and activation code

	// go back to this canvas when activation screen closes
	private ActivationCanvas returnCanvas;

	// menu
	private ListScreen menu;

	// constructor
	public ActivationCanvas(midlet midlet)
	{
		// Sets the midlet first, because every later step reads screen size and strings through
		// it.
		this.midlet = midlet;

		// use the whole screen
		setFullScreenMode(true);

		// get canvas size
		midlet.screenWidth = getWidth();
		// The size must be read before the touch rectangles below are computed from it.
		midlet.screenHeight = getHeight();

		// copy device id
		deviceId = midlet.deviceId;
		// copy owner code
		ownerCode = midlet.note1;
		// copy activation code
		activationCode = midlet.checksum;

		// row height
		this.rowHeight = 35;

		// rectangle coordinates
		int contentTop = barHeight + bandHeight;
		// Every entry is recomputed here because the field initializer ran before this constructor
		// stored the screen size.
		hitRects[0][0][0] = 0;
		hitRects[0][0][1] = contentTop + 1;
		hitRects[0][0][2] = midlet.screenWidth - 1;
		// 35 - 3 = 32, so the touch area starts 1 pixel below the row line and stops short of the
		// next row.
		hitRects[0][0][3] = rowHeight -3;

		hitRects[0][1][0] = 0;
		hitRects[0][1][1] = contentTop + 1;
		hitRects[0][1][2] = midlet.screenWidth - 1;
		hitRects[0][1][3] = rowHeight -3;

		hitRects[1][0][0] = 0;
		// With the sizes above, y = 60 + 35 * 6 + 1 = 271.
		hitRects[1][0][1] = contentTop + rowHeight * 6 + 1;
		hitRects[1][0][2] = midlet.screenWidth/4;
		hitRects[1][0][3] = barHeight;

		// On a 240 pixel wide screen this starts at x = 180 and is 60 wide.
		hitRects[1][1][0] = midlet.screenWidth - 60;
		hitRects[1][1][1] = contentTop + rowHeight * 6 + 1;
		hitRects[1][1][2] = midlet.screenWidth/4;
		hitRects[1][1][3] = barHeight;
	}

	// repaint
	protected final void paint(Graphics g)
	{
		// contentTop
		int contentTop = barHeight + bandHeight;

	        // clear screen
		g.setColor(0x976363);
		g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);

              	// draw header
		// header background
		g.setColor(0x6a1f20);
		g.fillRect(0, 0, midlet.screenWidth, barHeight);
		// header text
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(0xFFFFFF);
		g.drawString(midlet.strings.get("logo"), 5, 5, Graphics.LEFT | Graphics.TOP);

	        // draw band
		// band background
		g.setColor(0x160505);
		g.fillRect(0, barHeight, midlet.screenWidth, bandHeight);
		// band line
		g.setColor(0x976363);
		g.drawLine(0, barHeight, midlet.screenWidth, barHeight);
		// band text
		g.setColor(0xe8c8c9);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.drawString(midlet.strings.get("aktiv"), midlet.textX, barHeight + 5, Graphics.LEFT | Graphics.TOP);

		// regular font for rows (not applied)
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		// rows with line and text
		for (int i = 0; i <= 0; i++)
		{
			// The loop runs once, so only row 0 is drawn, at y = 60.
			int lineY = contentTop + i*rowHeight;
			// highlight row when focused
			if (focusRow != i) g.setColor(0x6a1f20);	// not selected
			else g.setColor(0x260505);	// selected
			g.fillRect(0, lineY, midlet.screenWidth, rowHeight);
			// line
			g.setColor(0x976363);
			g.drawLine(0, lineY, midlet.screenWidth, lineY);

			// set white color for text
			g.setColor(0xFFFFFF);

			// text
			g.drawString(midlet.strings.get("aktiv2"), 20, lineY + 7, Graphics.LEFT | Graphics.TOP);
		}

	        // draw footer - line
        	g.setColor(0x976363);
		g.drawLine(0, midlet.screenHeight - barHeight, midlet.screenWidth, midlet.screenHeight - barHeight);
		g.setColor(0x6a1f20);
		g.fillRect(0, midlet.screenHeight - barHeight, midlet.screenWidth, barHeight);	//footer
		// footer - buttons text
		g.setColor(0xe8c8c9);							// button text color
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString(midlet.strings.get("dalee"), 5, midlet.screenHeight - barHeight + 3, Graphics.LEFT | Graphics.TOP);
		g.drawString(midlet.strings.get("vyhod"), midlet.screenWidth - 5, midlet.screenHeight - barHeight + 3, Graphics.RIGHT | Graphics.TOP);

		// draw selection rectangle
		g.setColor(0x000080);
		// The frame always uses column 0 of the focused row. Two nested rectangles give it a 2
		// pixel border.
		g.drawRect(hitRects[focusRow][0][0], hitRects[focusRow][0][1], hitRects[focusRow][0][2], hitRects[focusRow][0][3]);
		g.drawRect(hitRects[focusRow][0][0] + 1, hitRects[focusRow][0][1] + 1, hitRects[focusRow][0][2] - 2, hitRects[focusRow][0][3] - 2);

		// The status text is drawn over the footer at x = 40, between the two button labels.
		g.setColor(0xFFFFFF);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		// status
		g.drawString(statusText, 40, midlet.screenHeight - 23, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Presses only move focus and repaint. Actions run in keyReleased, so a held key repeats the
	 * move but triggers its action once.
	 */
	public final void keyPressed(int keyCode)
	{
		// move focus
		switch (keyCode)
		{
			case -1:	// up
				if (focusRow > 0) focusRow--;
				repaint();
				break;
			case -2:	// down
				// The bound is 0, so down never changes the row.
				if (focusRow < 0) focusRow++;
				repaint();
				break;
			case -3:	// left
				if (focusCol > 0) focusCol--;
				repaint();
				break;
			case -4:	// right
				if (focusCol < 0) focusCol++;
				repaint();
				break;
			case -5:	// fire
				// Fire does nothing on press; the form opens on release.
				if (focusCol == 0 && focusRow == 0)
				{
				}
				repaint();
				break;
		}
	}

	/**
	 * Fire and the left softkey open the form for the focused row. The right softkey opens the
	 * menu.
	 */
	public final void keyReleased(int keyCode)
	{
		switch (keyCode)
		{
			case -12:
			case -4:	// right
			case -3:	// left
			case -1:	// up
				repaint();
				break;
			case -5:	// fire = central key
				if (focusRow == 0)
				{
					// enter activation code
					showForm(false);
				}
				else if (focusRow == 1)
				{
					// enter owner code and activation code
					showForm(true);
				}
				repaint();
				break;
			case -6:	// left softkey
				if (focusRow == 0)
				{
					// enter activation code
					showForm(false);
				}
				else if (focusRow == 1)
				{
					// enter owner code and activation code
					showForm(true);
				}
				repaint();
				break;
			case -7:	// right softkey
				// menu
				showMenu();
				repaint();
				break;
		}
	}

	// click on canvas
	protected final void pointerPressed(int x, int y)
	{
		// Scans column 1 before column 0, and row 1 before row 0. The first hit wins. Both row 0
		// rectangles are equal, so a tap on the row sets focusCol to 1. Edges are excluded because
		// the comparisons are strict.
		loop1:
		for (int cc = 1; cc >= 0; cc--)
			for (int rc = 1; rc >= 0; rc--)
				if (hitRects[rc][cc][0] < x && hitRects[rc][cc][1] < y
						&& hitRects[rc][cc][0] + hitRects[rc][cc][2] > x
						&& hitRects[rc][cc][1] + hitRects[rc][cc][3] > y)
		{
					// Row 0 is the only content row. Row 1 holds the footer buttons.
					if (rc <= 0)	// content row
					{
						focusRow = rc;
						focusCol = cc;

						repaint();

						if (focusRow == 0) showForm(false);
						else if (focusRow == 1) showForm(true);
					}
					else
					{
						if (rc == 1 && cc == 1)	// right footer button
						{
							showMenu();
						}
						else if (rc == 1 && cc == 0)	// next
						{
							if (focusRow == 0) showForm(false);
							else if (focusRow == 1) showForm(true);
						}
					}

					break loop1;
				}
	}

	// repeat key pressed
	protected final void keyRepeated(int keyCode)
	{
		// A repeat acts like another press, so only focus movement repeats.
		keyPressed(keyCode);
	}

	// forms
	private void showForm(boolean activate)
	{
		// set activate
		activating = activate;

		// One form is shared by both modes and built only while it is null. Until goBack drops it,
		// it is shown again with the layout it was built with.
		if (activating)
		{
			// return here when the form is closed
			returnCanvas = this;

			if (form == null)
			{
				// Item layout: 0 is the owner code field, 1 the activation code field, 2 the
				// message slot that validateInput replaces.
				form = new Form(null);
				form.setCommandListener(commandHandler);
				// options
				activateCommand = new Command(midlet.strings.get("aktivir"), Command.OK, 1);
				form.addCommand(activateCommand);
				backCommand = new Command(midlet.strings.get("back"), Command.BACK, 1);
				form.addCommand(backCommand);

				// activation record store data editing
				// owner code
				TextField ownerCodeField = new TextField(midlet.strings.get("coddost"), ownerCode, 20, TextField.ANY);
				form.append(ownerCodeField);
				// activation code
				TextField activationCodeField = new TextField(midlet.strings.get("codaktiv"), activationCode, 15, TextField.NUMERIC);
				form.append(activationCodeField);

				// append text
				form.append(midlet.strings.get("zapcoddost"));
			}

			// display form as active screen
			midlet.display.setCurrent(form);
		}
		else
		{
			// return here when the form is closed
			returnCanvas = this;

			if (form == null)
			{
				form = new Form(null);
				form.setCommandListener(commandHandler);
				// options
				activateCommand = new Command(midlet.strings.get("aktivir"), Command.OK, 1);
				form.addCommand(activateCommand);
				backCommand = new Command(midlet.strings.get("back"), Command.BACK, 1);
				form.addCommand(backCommand);

				// activation record store data editing
				// device id, then activation code
				form.append(""+midlet.strings.get("codustr")+deviceId);
				// Layout: 0 is the device id text, 1 the activation code field, 2 the message
				// slot. The NUMERIC field takes at most 15 digits. Longer or non-digit initial
				// text makes the constructor throw IllegalArgumentException.
				TextField activationCodeField = new TextField(midlet.strings.get("codaktiv"), activationCode, 15, TextField.NUMERIC);
				form.append(activationCodeField);

				// append text
				form.append(midlet.strings.get("zapcodakt"));
			}

			// display form as active screen
			midlet.display.setCurrent(form);
		}
	}

	// return to this canvas and drop the form
	protected final void goBack()
	{
		if (returnCanvas != null)
		{
			midlet.display.setCurrent(returnCanvas);
			// Dropping the form means the next showForm rebuilds it with the codes saved by
			// validateInput.
			form = null;
		}
	}

	// check valid entry in form
	protected final boolean validateInput()
	{
		// Returns false and puts a message in item 2 when a code is empty or the checksum does not
		// match.
		if (activating)
		{
			ownerCode = ((TextField) form.get(0)).getString();
			activationCode = ((TextField) form.get(1)).getString();

			if (ownerCode.length() == 0)
			{
				StringItem newItem = new StringItem(midlet.strings.get("zapcoddost"), "");
				form.set(2, newItem);
				return false;
			}
			else if (activationCode.length() == 0)
			{
				StringItem newItem = new StringItem(midlet.strings.get("polcod"), "");
				form.set(2, newItem);
				return false;
			}
		}
		else
		{
			// Index 1 is the activation field in both layouts, so one read serves both.
			activationCode = ((TextField) form.get(1)).getString();

			if (activationCode.length() == 0)
			{
				StringItem newItem = new StringItem(midlet.strings.get("zapcodakt"), "");
				form.set(2, newItem);
				return false;
			}

			// assign owners code to "1" as it is missing
			if (ownerCode.length() == 0) ownerCode = "1";
		}

		// store owner and activation codes
		RecordStore rs = null;
		// open record store
		try
		{
			// Creates the store if it is absent. The midlet fields are set only after it opens. A
			// RecordStoreException skips the rest, and the checksum check still runs.
			rs = RecordStore.openRecordStore ("a8", true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			int i, recId;

			midlet.note1 = ownerCode;
			midlet.checksum = activationCode;

			// activation record store data update
			for (i = 1; i <= re.numRecords(); i++)
			{
				recId = re.nextRecordId();
				// Only records 1 to 3 that already exist are overwritten. No record is added.
				if (recId == 1) rs.setRecord(recId, midlet.deviceId.getBytes(), 0, midlet.deviceId.length());
				else if (recId == 2) rs.setRecord(recId, midlet.note1.getBytes(), 0, midlet.note1.length());
				else if (recId == 3) rs.setRecord(recId, midlet.checksum.getBytes(), 0, midlet.checksum.length());
			}

			// close enumeration
			re.destroy();
			// close record store
			rs.closeRecordStore();
		}
		catch (RecordStoreException rse) { }

		// validate activation code for the current device id
		if (!midlet.computeChecksum(midlet.deviceId).equals(midlet.checksum))
		{
			// The codes are already stored at this point even when they fail this check.
			StringItem newItem = new StringItem(midlet.strings.get("nevcodakt"), "");
			form.set(2, newItem);
			return false;
		}

		return true;
	}

	// menu lists
	private void showMenu()
	{
		// prepare list for menu
		Vector menuAVector = new Vector();

		// menu
		menuAVector.addElement(new ConfigItem(9, midlet.strings.get("vyyti"), 1));
      		menuAVector.addElement(new ConfigItem(10, midlet.strings.get("prodol"), 1));

		// create new menu list
		menu = new ListScreen(midlet);

		// display menu
		menu.setItemsFromDisplayable(this, menuAVector, "menu");
		// A new list is built on every call, holding items 9 and 10.
		midlet.display.setCurrent(menu);
	}
}
