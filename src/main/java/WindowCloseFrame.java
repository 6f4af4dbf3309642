import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/** 
 * Extended JFrame whose processWindowEvent() redirects events marked
 * WINDOW_CLOSING to MyPrivacyKey.exitApplication() before the frame or
 * application actually closes.
 */
final class WindowCloseFrame extends JFrame
{
	/** Reference to MyPrivacyKey object to call for exit requests */
	private MyPrivacyKey privacyKey;

	/** 
	 * Creates a new instance of WindowCloseFrame.
	 */
	WindowCloseFrame(MyPrivacyKey caller, String title) {
		super(title);
		privacyKey = caller;
	}

	/**
	 * Captures window closing events and invokes the MyPrivacyKey exitApplication
	 * method.  Other window events are passed up with a call to
	 * super.processWindowEvent().
	 * 
	 * @param event the window event to process.
	 */
	protected final void processWindowEvent(WindowEvent event) {
		// A closing event is not passed to super, so the frame's default close operation never
		// runs. exitApplication() alone decides what happens.
		if (event.getID() == WindowEvent.WINDOW_CLOSING) {
			privacyKey.exitApplication();
		}
		else {
			super.processWindowEvent(event);
		}
	}
}
