import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of a book table: new, modified and deleted entries each
 * get their own background, and the password book's PIN and Password are
 * masked unless the model's loading flag (Show Sensitive Info) is set.
 */
final class EntryCellRenderer extends DefaultTableCellRenderer {
	/** Background of an entry added since the book was saved. */
	private static final Color NEW_COLOR = new Color(215, 245, 215);

	/** Background of an entry modified since the book was saved. */
	private static final Color MODIFIED_COLOR = new Color(255, 230, 190);

	/** Background of an entry marked for deletion. */
	private static final Color MARKED_COLOR = new Color(215, 215, 215);

	/** The model of the table rendered. */
	private EntryTableModel model;

	/**
	 * Creates a new instance of EntryCellRenderer.
	 *
	 * @param model the model of the table rendered
	 */
	EntryCellRenderer(EntryTableModel model) {
		this.model = model;
	}

	/**
	 * Renders a cell according to the state of its entry.
	 *
	 * @param table the table
	 * @param value the cell's value
	 * @param isSelected true when the cell is selected
	 * @param hasFocus true when the cell has the focus
	 * @param row the cell's row
	 * @param column the cell's column in the view
	 * @return the component that paints the cell
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column) {
		int modelColumn = table.convertColumnIndexToModel(column);
		if (model.tableClass == PasswordEntry.class && !model.loading
			&& (2 == modelColumn || 3 == modelColumn) && 0 != value.toString().length()) {
			value = "********";
		}
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!isSelected) {
			BaseEntry entry = (BaseEntry) model.entries.get(row);
			if (entry.isMarked()) {
				setBackground(MARKED_COLOR);
			} else if (entry.isNew()) {
				setBackground(NEW_COLOR);
			} else if (entry.isModified()) {
				setBackground(MODIFIED_COLOR);
			} else {
				setBackground(table.getBackground());
			}
		}
		return this;
	}
}
