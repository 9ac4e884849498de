/*
 * Creates a single MainCanvas on the first startApp and publishes this MIDlet in instance for
 * static callers; later startApp calls re-show that canvas with showNotify, pauseApp forwards
 * hideNotify and destroyApp clears both fields.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftMENY extends MIDlet {
	public static GloftMENY instance = null;
	public static MainCanvas mc = null;

	public final void startApp() {
		if ( mc == null ) {
			instance = this;

			mc = new MainCanvas();
			Display.getDisplay( this ).setCurrent ( mc );
		} else {
			Display.getDisplay( this ).setCurrent ( mc );
			mc.showNotify();
		}
	}

	public final void pauseApp() {
		if ( mc != null )
			mc.hideNotify();
	}

	public final void destroyApp(boolean unconditional) {
		notifyDestroyed();

		mc = null;
		instance = null;
	}
}
