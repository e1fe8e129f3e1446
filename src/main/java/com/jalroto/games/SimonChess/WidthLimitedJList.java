/*
 * A JList whose preferred viewport width is capped at a given width, leaving the height untouched;
 * a width of zero or less disables the cap.
 */
package com.jalroto.games.SimonChess;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

public class WidthLimitedJList<E> extends JList<E> {

	private int maximumWidth;

	public WidthLimitedJList(int maxWidth) {

		super();
		maximumWidth = maxWidth;
	}

	public WidthLimitedJList(E[] listData, int maxWidth) {

		super(listData);
		maximumWidth = maxWidth;
	}

	public WidthLimitedJList(ListModel<E> dataModel, int maxWidth) {

		super(dataModel);
		maximumWidth = maxWidth;
	}

	public WidthLimitedJList(Vector<? extends E> listData, int maxWidth) {

		super(listData);
		maximumWidth = maxWidth;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {

		Dimension preferred = super.getPreferredScrollableViewportSize();
		if ((maximumWidth > 0) && (preferred.width > maximumWidth)) {
			// A new Dimension is returned instead of changing the one super produced.
			Dimension limited = new Dimension(preferred);
			limited.width = maximumWidth;
			return limited;
		}
		else {
			return preferred;
		}
	}
}
