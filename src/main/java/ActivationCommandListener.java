/*
 * Handles the activation form's commands by calling back into the ActivationCanvas that owns both
 * commands.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ActivationCommandListener implements CommandListener
{
	private final ActivationCanvas canvas;

	ActivationCommandListener(ActivationCanvas canvas) { this.canvas = canvas; }

	//	Commands for device activation
	public final void commandAction(Command c, Displayable d)
	{
		// validateInput runs only for the activate command; when it succeeds, a SplashScreen
		// becomes mainScreen.
		if (c == canvas.activateCommand && canvas.validateInput())
			canvas.midlet.mainScreen = new SplashScreen(canvas.midlet);

		if (c == canvas.backCommand) canvas.goBack();
	}
}
