/*
 * Draws a rounded button by hand instead of through the look and feel, with colors chosen from a
 * platform check that runs once per class through MacOsHooks and is cached in static flags. The
 * button registers itself as its own mouse listener, so mouse events set the hover and pressed
 * flags and request a repaint. paintComponent reads those flags and the focus state to draw an
 * outer rounded ring, then an inset inner fill. It then draws the icon and text on top, centered
 * together.
 */
package com.jalroto.games.SimonChess;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * This class draws a rounded, Mac OS-style button, with hover and
 * pressed backgrounds. Icon and text, or either alone, are supported.
 */
class MacLikeJButton extends JButton implements MouseListener {
    private  static final Color UNSELECTED_COLOR = Color.GRAY;
    private  static final Color NONMAC_SELECTED_COLOR = new Color(105, 201, 224);
    private  static final Color MAC_SELECTED_COLOR = new Color(147, 210, 255);

    private  static final Color HOVER_COLOR = new Color(225, 240, 255);

    private  static final Color NONMAC_PRESSED_COLOR = new Color(200, 230, 255);
    private  static final Color MAC_PRESSED_COLOR = new Color(240, 240, 240);

    private static final int ARC_RADIUS = 10;
    private static final int SPACING = 5;
    private static final Stroke DOTTED_LINE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[] { 1.0f }, 0.0f);

    /**
     * Static, so the platform lookup happens only in the first constructor call; every later
     * button reuses the cached isMacOS value.
     */
    private static boolean osTested = false;
    private static boolean isMacOS = false;

    private Color hoverBackground;
    private Color pressedBackground;

    /**
     * Written only by the mouse listener methods below and read by paintComponent to pick the
     * inner fill color.
     */
    private boolean mouseHovering, mouseButtonPressed;

    public MacLikeJButton(){
	super();
	initFeatures();
    }

    public MacLikeJButton(String text){
	super(text);
	initFeatures();
    }

    /**
     * Constructs a button with the specified label and icon.
     */
    public MacLikeJButton(String text, Icon icon){
	super(text, icon);
	initFeatures();
    }

    /**
     * Constructs a button with the specified icon.
     *
     * @param icon the icon for the button
     */
    public MacLikeJButton(Icon icon){
	super(icon);
	initFeatures();
    }

    /** Sets the button background color to use when the mouse pointer hovers
     * over the component. A <code>null</code> value disables the hover color.
     */
    public void setHoverBackground(Color background) {
	hoverBackground = background;
	repaint();
    }

    /** Sets the button background color to use to indicate that the button
     * has been pressed.
     */
    public void setPressedBackground(Color background) {
	// A null argument is ignored, so pressedBackground keeps its non-null value from initFeatures.
	if (background != null) {
	    pressedBackground = background;
	    repaint();
	}
    }

    @Override
    public void paintComponent(Graphics g) {
	// Works on a copy of the Graphics, so color, stroke and font changes do not leak to other
	// painting; the copy is disposed at the end.
	Graphics2D g2d = (Graphics2D) g.create();
	Dimension buttonSize = getSize();
	boolean hasFocus = isFocusOwner();

	// Outside Mac OS, the corners outside the rounded shape are first filled with the color
	// WidgetUtils returns, if it returns one.
	if (!isMacOS) {
	    Color parentBackground = WidgetUtils.getParentBackground(this,
						2, null);
	    if (parentBackground != null) {
		g2d.setColor(parentBackground);
		g2d.fillRect(0, 0, buttonSize.width, buttonSize.height);
	    }
	    // Ring width, which is also the inset of the inner fill. For a focused button 100 pixels
	    // wide, the inner fill starts at x=2 and is 100-4-1=95 wide.
	    int thickness = (hasFocus ? 2 : 1);

	    g2d.setColor((hasFocus || mouseHovering) ?
		NONMAC_SELECTED_COLOR : UNSELECTED_COLOR);
	    g2d.fillRoundRect(0, 0, buttonSize.width - 1, buttonSize.height - 1,
		ARC_RADIUS, ARC_RADIUS);

	    // Pressed wins over hover, and hover applies only when a hover color is set; otherwise the
	    // component background is used.
	    if (mouseButtonPressed)
		g2d.setColor(pressedBackground);
	    else if (mouseHovering && (hoverBackground != null))
		g2d.setColor(hoverBackground);
	    else
		g2d.setColor(getBackground());

	    g2d.fillRoundRect(thickness, thickness, buttonSize.width -
		(2 * thickness) - 1, buttonSize.height - (2 * thickness) - 1,
		ARC_RADIUS, ARC_RADIUS);
	    if (hasFocus) {
		Stroke existing = g2d.getStroke();
		g2d.setColor(Color.BLACK);
		g2d.setStroke(DOTTED_LINE);
		// Dotted focus ring inset 4 pixels. For a width of 100 it spans x=4 to x=95.
		g2d.drawRoundRect(4, 4, buttonSize.width - 9, buttonSize.height - 9,
		    ARC_RADIUS, ARC_RADIUS);
		g2d.setStroke(existing);
	    }
	} else {
	    g2d.setColor(hasFocus ? MAC_SELECTED_COLOR : UNSELECTED_COLOR);
	    g2d.fillRoundRect(0, 0, buttonSize.width - 1, buttonSize.height - 1,
		ARC_RADIUS, ARC_RADIUS);

	    if (mouseButtonPressed)
		g2d.setColor(pressedBackground);
	    else if (mouseHovering && (hoverBackground != null))
		g2d.setColor(hoverBackground);
	    else
		g2d.setColor(getBackground());

	    // On Mac OS the ring is always 1 pixel, and focus changes only its color.
	    g2d.fillRoundRect(1, 1, buttonSize.width - 3, buttonSize.height - 3,
		ARC_RADIUS, ARC_RADIUS);
	}

	Rectangle iconBounds = null;
	Icon icon = getIcon();
	if (icon != null) {
	    int iconHeight = icon.getIconHeight();
	    // Only the vertical position is fixed here; the horizontal position depends on whether
	    // text is also drawn.
	    iconBounds = new Rectangle(0, (buttonSize.height - iconHeight) / 2,
		icon.getIconWidth(), iconHeight);
	}

	Rectangle textBounds = null;
	String text = getText();
	if ((text != null) && (text.length() > 0)) {
	    FontMetrics fm = g2d.getFontMetrics(getFont());
	    textBounds = fm.getStringBounds(text, g).getBounds();
	    // Turns y into a baseline. For a height of 30, a text height of 16 and an ascent of 12, y
	    // = 7 + 12 = 19.
	    textBounds.y = (buttonSize.height - textBounds.height)/2 + fm.getAscent();
	}

	g2d.setFont(getFont());
	g2d.setColor(getForeground());
	if (iconBounds != null) {
	    if (textBounds != null) {
		int totalWidth = iconBounds.width + SPACING + textBounds.width;
		// Centers icon and text as one group. For a width of 100, a 16 pixel icon and 40 pixel
		// text, the total is 61, the icon is at x=19 and the text at x=40.
		int xOffset = (buttonSize.width - totalWidth)/2;
		icon.paintIcon(this, g, xOffset, iconBounds.y);
		g2d.drawString(text, xOffset + iconBounds.width + SPACING, textBounds.y);
	    } else {
		icon.paintIcon(this, g, (buttonSize.width - iconBounds.width)/2, iconBounds.y);
	    }
	} else if (textBounds != null) {
	    g2d.drawString(text, (buttonSize.width - textBounds.width)/2, textBounds.y);
	}
	g2d.dispose();
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
	// Do nothing...
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
	mouseHovering = true;
	repaint();
    }

    @Override
    public void mouseExited(MouseEvent evt) {
	mouseHovering = false;
	repaint();
    }

    @Override
    public void mousePressed(MouseEvent evt) {
	// Only the left button sets the pressed state, but releasing any button clears it.
	if (evt.getButton() == MouseEvent.BUTTON1) {
	    mouseButtonPressed = true;
	    repaint();
	}
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
	if (mouseButtonPressed) {
	    mouseButtonPressed = false;
	    repaint();
	}
    }

    /**
     * Shared by every constructor: sets the platform colors, clears the mouse state and applies
     * the white background and black text used by paintComponent.
     */
    private void initFeatures() {
	// make sure that isMacOS is initialized and set the pressed and hover colors
	// correctly...
	if (!osTested) {
	    isMacOS = MacOsHooks.isRunningMacOS(null);
	    osTested = true;
	}
	if (isMacOS) {
	    hoverBackground = null;
	    pressedBackground = MAC_PRESSED_COLOR;
	} else {
	    hoverBackground = HOVER_COLOR;
	    pressedBackground = NONMAC_PRESSED_COLOR;
	}
	mouseHovering = false;
	mouseButtonPressed = false;
	setBackground(Color.WHITE);
	setForeground(Color.BLACK);
	setBorder(null);
	// The button listens to its own mouse events, which is what keeps the hover and pressed flags
	// current.
	addMouseListener(this);
    }
}
