package com.jalroto.games.SimonChess;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that accepts whole numbers from a minimum to a maximum. Only digits can be typed.
 * It keeps the last good value, and text that is empty or out of range goes back to it when the
 * field loses focus or Enter is pressed.
 */
public class NumericTextField extends JTextField {

	private int value;
	private int minimum;
	private int maximum;
	/**
	 * The other end of a range, or null. The low end may not go above it, the high end not below.
	 */
	private NumericTextField rangeField;
	private boolean isLowEnd;
	private boolean notifyOnValidChange;

	public NumericTextField(int value, int minimum, int maximum) {

		super(Integer.toString(value), Integer.toString(maximum).length() + 1);
		this.value = value;
		this.minimum = minimum;
		this.maximum = maximum;
		((AbstractDocument) getDocument()).setDocumentFilter(new DigitFilter());
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {

				textChanged();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {

				textChanged();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				restoreIfInvalid();
			}
		});
	}

	/**
	 * Links this field and the other as one range, this field being the low end when lowEnd is
	 * true.
	 */
	public void setRangeField(NumericTextField other, boolean lowEnd) {

		rangeField = other;
		isLowEnd = lowEnd;
		if (other != null) {
			other.rangeField = this;
			other.isLowEnd = !lowEnd;
		}
	}

	/**
	 * When on, each edit that leaves a new good value fires an ActionEvent to the action listeners.
	 */
	public void setNotifyOnValidChange(boolean notify) {

		notifyOnValidChange = notify;
	}

	/**
	 * Enter first puts back the last good value if the text is not one.
	 */
	@Override
	public void postActionEvent() {

		restoreIfInvalid();
		super.postActionEvent();
	}

	private void restoreIfInvalid() {

		if (parse() == null) setText(Integer.toString(value));
	}

	private void textChanged() {

		Integer newValue = parse();
		if (newValue == null || newValue == value) return;
		value = newValue;
		if (notifyOnValidChange) fireActionPerformed();
	}

	/**
	 * Returns the number shown if it is a good value, otherwise null.
	 */
	private Integer parse() {

		int number;
		try {
			number = Integer.parseInt(getText());
		}
		catch (NumberFormatException e) {
			return null;
		}
		if (number < minimum || number > maximum) return null;
		if (rangeField != null && (isLowEnd ? number > rangeField.value : number < rangeField.value)) return null;
		return number;
	}

	/**
	 * Lets only digits into the field.
	 */
	private class DigitFilter extends DocumentFilter {
		@Override
		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {

			if (text.chars().allMatch(Character::isDigit)) super.insertString(fb, offset, text, attr);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {

			if (text == null || text.chars().allMatch(Character::isDigit)) super.replace(fb, offset, length, text, attrs);
		}
	}
}
