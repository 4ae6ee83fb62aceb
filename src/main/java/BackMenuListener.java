/*
 * Routes a ListScreen's commands back to that screen: its save command calls submitSearch and its
 * back command calls goBack. Commands are matched by identity against the ones the screen exposes.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BackMenuListener implements CommandListener
{
    private final ListScreen screen;

    BackMenuListener(ListScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == ListScreen.getSaveCommand(screen))
            screen.submitSearch();

        if(command == ListScreen.getBackCommand(screen))
            screen.goBack();
    }

}
