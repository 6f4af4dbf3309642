package app.license;

import java.io.BufferedReader;
import java.io.IOException;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Thread that parses an extracted license document into a License.
 */
final class XmlReaderThread extends Thread {
	/** The license being filled. */
	private License license;

	/** The license document. */
	private BufferedReader reader;

	/**
	 * Creates the thread and starts it.
	 *
	 * @param license the license to fill
	 * @param reader the license document, closed once parsed
	 */
	XmlReaderThread(License license, BufferedReader reader) {
		this.license = license;
		this.reader = reader;
		start();
	}

	/**
	 * Parses the document with a LicenseHandler.
	 */
	public final void run() {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader),
				new LicenseHandler(license));
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
	}
}
