import java.io.PrintWriter;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * Thread that writes the entries of a table model as an XML book.
 */
final class XmlWriterThread extends Thread {
	/** The table model whose entries are written. */
	private EntryTableModel model;

	/** The destination of the XML book. */
	private PrintWriter writer;

	/**
	 * Creates the thread and starts it.
	 *
	 * @param model the table model whose entries are written
	 * @param writer the destination, closed once written
	 */
	XmlWriterThread(EntryTableModel model, PrintWriter writer) {
		this.model = model;
		this.writer = writer;
		start();
	}

	/**
	 * Writes the entry class's prolog, its open tag, each entry not marked for
	 * deletion and the close tag.  The marked entries stay in the list, still
	 * marked; the rest are marked old and the model, when all was written,
	 * marked saved before the writer closes.
	 */
	public final void run() {
		try {
			for (String line : (String[]) call("getTableXMLProlog")) {
				writer.println(line);
			}
			writer.println((String) call("getTableXMLOpenTag"));
			for (Iterator itr = model.entries.iterator(); itr.hasNext();) {
				BaseEntry entry = (BaseEntry) itr.next();
				if (!entry.isMarked()) {
					entry.writeXml(writer);
					entry.markOld();
				}
			}
			writer.println((String) call("getTableXMLCloseTag"));
			// A pipe closed by a failed encryption leaves the model unsaved.
			if (!writer.checkError()) {
				model.modified = false;
			}
			SwingUtilities.invokeLater(new Runnable() {
				/**
				 * Tells the table, on the Swing thread, that its rows changed.
				 */
				public void run() {
					model.fireTableDataChanged();
				}
			});
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			writer.close();
		}
	}

	/**
	 * Calls a static method of the entry class.
	 *
	 * @param name the method's name
	 * @return the method's result
	 * @throws Exception when the method cannot be called
	 */
	private Object call(String name) throws Exception {
		return model.tableClass.getDeclaredMethod(name).invoke(null);
	}
}
