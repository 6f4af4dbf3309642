import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Layout helper for the forms, whose containers are managed by a SpringLayout.
 */
final class SpringLayoutUtils {
	/**
	 * Not instantiated: the class holds static helpers only.
	 */
	private SpringLayoutUtils() {
	}

	/**
	 * Lays the children of a SpringLayout container out as a compact grid,
	 * row by row: each column is as wide as its widest cell and each row as
	 * tall as its tallest cell.  The container is sized to hold the grid.
	 *
	 * @param parent the container whose layout is a SpringLayout
	 * @param rows the number of rows
	 * @param cols the number of columns
	 * @param initialX the x location of the grid's first column
	 * @param initialY the y location of the grid's first row
	 * @param xPad the space between columns
	 * @param yPad the space between rows
	 */
	static void layoutGrid(Container parent, int rows, int cols,
		int initialX, int initialY, int xPad, int yPad) {
		SpringLayout layout = (SpringLayout) parent.getLayout();

		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; ++c) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; ++r) {
				width = Spring.max(width,
					layout.getConstraints(parent.getComponent(r * cols + c)).getWidth());
			}
			for (int r = 0; r < rows; ++r) {
				SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(r * cols + c));
				cell.setX(x);
				cell.setWidth(width);
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; ++r) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; ++c) {
				height = Spring.max(height,
					layout.getConstraints(parent.getComponent(r * cols + c)).getHeight());
			}
			for (int c = 0; c < cols; ++c) {
				SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(r * cols + c));
				cell.setY(y);
				cell.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		SpringLayout.Constraints whole = layout.getConstraints(parent);
		whole.setConstraint(SpringLayout.EAST, x);
		whole.setConstraint(SpringLayout.SOUTH, y);
	}
}
