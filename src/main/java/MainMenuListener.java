/*
 * Routes a ListScreen's commands back to that screen. On the screen itself, save calls
 * saveEditedObject and back calls goBack. On a form item, the kat command calls
 * validateEditObject.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

final class MainMenuListener implements CommandListener, ItemCommandListener
{
    private final ListScreen screen;

    MainMenuListener(ListScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == ListScreen.getSaveCommand(screen))
            screen.saveEditedObject();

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
            screen.validateEditObject();
    }

}
