/*
 * Calls MacLikeJButton and WidgetUtils directly, without the test base class: painting a button to
 * an image, moving list elements, measuring a table column and fitting a label's font.
 */
package com.jalroto.games.SimonChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ListDataEvent;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/** The helper classes, called as their javadoc describes. */
public class HelperSlipsTest {

	@Test
	public void aButtonWithIconAndTextDrawsItsText() {

		BufferedImage red = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 16, 16);
		MacLikeJButton button = new MacLikeJButton("Hello World", new ImageIcon(red));
		button.setSize(160, 30);
		BufferedImage image = new BufferedImage(160, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D canvas = image.createGraphics();
		canvas.setColor(Color.WHITE);
		canvas.fillRect(0, 0, 160, 30);
		button.paint(canvas);
		int dark = 0;
		for (int x = 0; x < 160; x++) {
			for (int y = 0; y < 30; y++) {
				Color pixel = new Color(image.getRGB(x, y));
				// Counts pixels dark in all three channels; the red icon's pixels, with red at
				// 255, are not counted, so the count comes from the text.
				if (pixel.getRed() < 100 && pixel.getGreen() < 100 && pixel.getBlue() < 100) dark++;
			}
		}
		assertTrue("dark text pixels: " + dark, dark > 50);
	}

	@Test
	public void movingAnElementReportsTheRowsThatChanged() {

		Vector<String> items = new Vector<String>(Arrays.asList("A", "B", "C", "D"));
		// With false, "A" goes after "D", and the event spans the rows from its old place to its
		// new one, 0 to 3.
		ListDataEvent event = WidgetUtils.moveElement(items, "A", "D", false, items);
		assertEquals(Arrays.asList("B", "C", "D", "A"), items);
		assertEquals(0, event.getIndex0());
		assertEquals(3, event.getIndex1());
		// Moving C after D swaps rows 1 and 2: B, C, D, A becomes B, D, C, A.
		event = WidgetUtils.moveElement(items, "C", "D", false, items);
		assertEquals(Arrays.asList("B", "D", "C", "A"), items);
		assertEquals(1, event.getIndex0());
		assertEquals(2, event.getIndex1());
		// With true, "A" goes before "B", moving from row 3 to row 0.
		event = WidgetUtils.moveElement(items, "A", "B", true, items);
		assertEquals(Arrays.asList("A", "B", "D", "C"), items);
		assertEquals(0, event.getIndex0());
		assertEquals(3, event.getIndex1());
	}

	@Test
	public void aColumnIsMeasuredWithItsCellRenderer() {

		// A column of check boxes, which the header renderer would measure as the text "true".
		JTable table = new JTable(new DefaultTableModel(new Object[][] { { Boolean.TRUE } }, new Object[] { "X" }) {
			@Override
			public Class<?> getColumnClass(int column) {

				return Boolean.class;
			}
		});
		Component cell = table.getCellRenderer(0, 0).getTableCellRendererComponent(table, Boolean.TRUE, false, false, 0, 0);
		// The expected width is the check-box renderer's preferred width plus 4 pixels.
		assertEquals(cell.getPreferredSize().width + 4, WidgetUtils.computeJTableColumnWidth(table, 0, null, false));
	}

	@Test
	public void aLabelGetsTheBiggestFontThatFits() {

		JLabel label = new JLabel("Hello");
		Dimension box = new Dimension(74, 50);
		label.setSize(box);
		// The call returns true, and the font it sets gives a preferred size strictly inside the
		// 74 by 50 box.
		assertTrue(WidgetUtils.resizeToBiggestFont(label, 6, null));
		Dimension fitted = label.getPreferredSize();
		assertTrue(fitted.width < box.width && fitted.height < box.height);
		// A font one point bigger no longer fits inside the box.
		label.setFont(label.getFont().deriveFont(label.getFont().getSize2D() + 1));
		Dimension bigger = label.getPreferredSize();
		assertFalse(bigger.width < box.width && bigger.height < box.height);
	}
}
