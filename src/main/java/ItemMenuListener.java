/*
 * Routes a ListScreen's commands back to that screen. On the screen itself, save calls
 * saveNewObject and back calls goBack. On a form item, the kat command calls validateAddObject.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

final class ItemMenuListener implements CommandListener, ItemCommandListener
{
    private final ListScreen screen;

    ItemMenuListener(ListScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == ListScreen.getSaveCommand(screen))
            screen.saveNewObject();

        if(command == ListScreen.getBackCommand(screen))
            screen.goBack();
    }

    /**
     * Any item command other than the screen's kat command falls through and is ignored.
     */
    @Override
    public final void commandAction(Command command, Item item)
    {
        if(command == ListScreen.getKatCommand(screen))
            screen.validateAddObject();
    }

}
