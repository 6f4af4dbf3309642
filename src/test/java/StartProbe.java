import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Test helper run in a child process: starts the program as its start
 * command does, prints "READY" once the home page shows (or "DIALOG" and the
 * dialog's text, then exits with 3), then reads "exit" or "close" and uses
 * File &gt; Exit or the window's close button.
 */
public final class StartProbe {
	/**
	 * Starts the program and drives it.
	 *
	 * @param args unused
	 * @throws Exception when the probe fails
	 */
	public static void main(String[] args) throws Exception {
		PrintStream out = System.out;
		MyPrivacyKey.main(args);
		for (;;) {
			Thread.sleep(200);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					StringBuilder text = new StringBuilder("DIALOG");
					for (Component c : Fixture.all(w)) {
						if (c instanceof JLabel) {
							text.append(' ').append(((JLabel) c).getText());
						}
					}
					out.println(text);
					System.exit(3);
				}
				if (w instanceof JFrame && w.isShowing() && "MyPrivacyKey - Home".equals(((JFrame) w).getTitle())) {
					out.println("READY");
					String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
					if ("close".equals(line)) {
						SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
					} else {
						JMenuItem exit = (JMenuItem) ((JFrame) w).getJMenuBar().getMenu(0).getMenuComponent(5);
						SwingUtilities.invokeLater(() -> exit.doClick(0));
					}
					Thread.sleep(20000);
					System.exit(4);
				}
			}
		}
	}
}
