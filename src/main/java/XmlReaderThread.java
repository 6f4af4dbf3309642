import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Thread that parses a decrypted book into the entries of its table model,
 * with the handler that the entry class's static getXMLParser gives.
 */
final class XmlReaderThread extends Thread {
	/** The table model receiving the entries. */
	private EntryTableModel model;

	/** The decrypted book. */
	private BufferedReader reader;

	/** True once the whole book has been parsed. */
	private volatile boolean parsed;

	/**
	 * Creates the thread and starts it.
	 *
	 * @param model the table model receiving the entries
	 * @param reader the decrypted book, closed once parsed
	 */
	XmlReaderThread(EntryTableModel model, BufferedReader reader) {
		this.model = model;
		this.reader = reader;
		start();
	}

	/**
	 * Tells whether the book was parsed without error.
	 *
	 * @return true when the whole book was parsed
	 */
	final boolean isParsed() {
		return parsed;
	}

	/**
	 * Parses the book into the model's entries.
	 */
	public final void run() {
		try {
			DefaultHandler handler = (DefaultHandler) model.tableClass
				.getDeclaredMethod("getXMLParser", List.class).invoke(null, model.entries);
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), handler);
			parsed = true;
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
