package com.jalroto.games.SimonChess;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;

/**
 * This class augments the built-in <code>PageFormat</code> class with
 * a few utility methods for printing.
 */
public class GoodPageFormat extends PageFormat {
    /**
     * Margins are held in points (1/72 inch), not inches; updateMargins converts them.
     */
    private double topMargin, bottomMargin;
    private double leftMargin, rightMargin;

    /**
     * Parallel arrays: index i names a size whose portrait width and height in inches are
     * pageWidths[i] and pageHeights[i]. Keep all three the same length and order.
     */
    public final static String[] pageSizeStrings =
			{ "Letter", "Legal", "Tabloid", "ANSI C", "ANSI D" };
    public final static double[] pageWidths  = {  8.5,   8.5,  11.0, 17.0, 22.0 };
    public final static double[] pageHeights = { 11.0,  14.0,  17.0, 22.0, 34.0 };

    /**
     * Constructs a <code>GoodPageFormat</code> object with the
     * default paper size, one inch margins, and portrait orientation.
     */
    public GoodPageFormat() {
	Paper paper = new Paper();
	// The Paper keeps the whole sheet as its imageable area. The margins live in this class and
	// are applied by the getImageable methods instead.
	paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
	super.setPaper(paper);
	updateMargins(1, 1, 1, 1);
    }

    /**
     * Constructs a <code>GoodPageFormat</code> object with a
     * specific paper size, one inch margins, and portrait
     * orientation.
     *
     * @param paperWidth The width of the paper in inches.
     * @param paperHeight The height of the paper in inches.
     */
    public GoodPageFormat(double paperWidth, double paperHeight) {
	Paper paper = new Paper();
	// Inches to points, e.g. 8.5 x 11 becomes 612 x 792.
	paper.setSize(paperWidth * 72, paperHeight * 72);
	paper.setImageableArea(0, 0, paperWidth * 72, paperHeight * 72);
	super.setPaper(paper);
	updateMargins(1, 1, 1, 1);
    }

    /**
     * Constructs a new <code>GoodPageFormat</code> that is
     * a copy of another <code>GoodPageFormat</code>. This copy will
     * have the same paper size, margins, and orientation. The whole
     * paper is used as the paper's imageable area.
     *
     * @param copyMe The source <code>GoodPageFormat</code>.
     * @see #getPaper
     * @see #getOrientation
     */
    public GoodPageFormat(GoodPageFormat copyMe) {
	// A null copyMe leaves the default paper with one inch margins.
	this();
	if (copyMe != null) {
	    Paper oldPaper = copyMe.getPaper();
	    Paper newPaper = new Paper();
	    newPaper.setSize(oldPaper.getWidth(), oldPaper.getHeight());
	    newPaper.setImageableArea(0, 0, oldPaper.getWidth(),
		oldPaper.getHeight());
	    super.setPaper(newPaper);
	    // Copied directly in points, because passing them through updateMargins would multiply by
	    // 72 a second time.
	    topMargin = copyMe.topMargin;
	    bottomMargin = copyMe.bottomMargin;
	    leftMargin = copyMe.leftMargin;
	    rightMargin = copyMe.rightMargin;
	    setOrientation(copyMe.getOrientation());
	}
    }

    /**
     * Updates the margins for this page layout. The specified margins
     * will be used in calculating the imageable area of the page.
     *
     * @param desiredTop The top margin in inches.
     * @param desiredBottom The bottom margin in inches.
     * @param desiredLeft The left margin in inches.
     * @param desiredRight The right margin in inches.
     */
    public void updateMargins(double desiredTop, double desiredBottom,
	double desiredLeft, double desiredRight) {

	topMargin = desiredTop * 72;
	bottomMargin = desiredBottom * 72;
	leftMargin = desiredLeft * 72;
	rightMargin = desiredRight * 72;
    }

    /**
     * Return a clone of this page format.
     */
    @Override public Object clone() {
	return new GoodPageFormat(this);
    }

    /**
     * Returns the height of the imageable portion of the page in
     * points (1/72nds of an inch). See
     * {@link #updateMargins updateMargins()} for the
     * top/bottom/left/right margins that affect the imageable height.
     *
     * @return The imageable height in points.
     */
    @Override public double getImageableHeight() {
	// Landscape swaps the sheet's sides. Letter with one inch margins gives 792 - 72 - 72 = 648
	// points in portrait and 612 - 144 = 468 in landscape. Nothing clamps the result, so margins
	// larger than the sheet give a negative value.
	double orientedPaperHeight = (getOrientation() == PORTRAIT) ?
		getPaper().getHeight() : getPaper().getWidth();
	return orientedPaperHeight - topMargin - bottomMargin;
    }

    /**
     * Returns the width of the imageable portion of the page in
     * points (1/72nds of an inch). See
     * {@link #updateMargins updateMargins()} for the
     * top/bottom/left/right margins that affect the imageable width.
     *
     * @return The imageable width in points.
     */
    @Override public double getImageableWidth() {
	double orientedPaperWidth = (getOrientation() == PORTRAIT) ?
		getPaper().getWidth() : getPaper().getHeight();
	return orientedPaperWidth - leftMargin - rightMargin;
    }

    /**
     * Returns the horizontal coordinate (in points) of the imageable
     * area. This is the equivalent of the left margin.
     */
    @Override public double getImageableX() {
	// Returned as is in every orientation; the same holds for getImageableY.
	return leftMargin;
    }

    /**
     * Returns the vertical coordinate (in points) of the imageable
     * area. This is the equivalent of the top margin.
     */
    @Override public double getImageableY() {
	return topMargin;
    }

    /**
     * Sets a copy of the given paper whose imageable area is the
     * whole paper; the margins of this page format are kept.
     */
    @Override public void setPaper(Paper usePaper) {
	// The caller's Paper is left unchanged. A null usePaper throws NullPointerException.
	Paper paper = (Paper) usePaper.clone();
	paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
	super.setPaper(paper);
    }

    /**
     * Builds and returns a set of print request attributes
     * based upon this page format.
     */
    public HashPrintRequestAttributeSet getAttributeSet() {
	HashPrintRequestAttributeSet returnMe =
		new HashPrintRequestAttributeSet();

	Paper myPaper = getPaper();
	// Constructors and setPaper set the Paper's imageable area to the whole sheet, so this area
	// leaves out the margins: Letter gives 0, 0, 8.5, 11 inches.
	MediaPrintableArea paperArea =
		new MediaPrintableArea(
		(float) (myPaper.getImageableX() / 72.0),
		(float) (myPaper.getImageableY() / 72.0),
		(float) (myPaper.getImageableWidth() / 72.0),
		(float) (myPaper.getImageableHeight() / 72.0),
		MediaPrintableArea.INCH);
	returnMe.add(paperArea);

	return returnMe;
    }

    /**
     * Finds and returns the index in <code>pageSizeStrings</code>[]
     * that describes this page format. If this page format exactly matches
     * one of the standard page sizes, the index of that size is returned.
     * Otherwise the closest match (based on overall area) is returned.
     */
    public int getPageSizeIndex() {
	Paper myPaper = getPaper();
	double myPaperWidth = myPaper.getWidth() / 72.0;
	double myPaperHeight = myPaper.getHeight() / 72.0;

	// Exact double comparison, with orientation ignored. Letter's 612 x 792 points converts back
	// to exactly 8.5 x 11.
	for (int i = 0; i < pageSizeStrings.length; i++)
	    if (pageWidths[i] == myPaperWidth &&
		pageHeights[i] == myPaperHeight)	// Exact match
		return i;

	// Fallback by area only: 9 x 12 inches (108) is 11 from Legal (119) but 14.5 from Letter
	// (93.5), so Legal wins. Ties keep the lower index because the test is strict.
	double myPaperArea = myPaperWidth * myPaperHeight;
	int closestIndex = 0;
	double thisArea = pageWidths[0] * pageHeights[0];
	double closestDelta = Math.abs(myPaperArea - thisArea);
	for (int i = 1; i < pageSizeStrings.length; i++) {
	    thisArea = pageWidths[i] * pageHeights[i];
	    if (Math.abs(myPaperArea - thisArea) < closestDelta) {
		closestDelta = Math.abs(myPaperArea - thisArea);
		closestIndex = i;
	    }
	}
	return closestIndex;
    }

    @Override public String toString() {
	return "GoodPageFormat: " + (super.toString()) + "\n" +
		"  Margins: top=" + (topMargin / 72) +
			", bottom=" + (bottomMargin / 72) +
			", left=" + (leftMargin / 72) +
			", right=" + (rightMargin / 72) + "\n" +
		"  Imageable area: w=" + (getImageableWidth() / 72) +
			", h=" + (getImageableHeight() / 72) + "\n" +
		"  Orientation=" + getOrientation();
    }
}
