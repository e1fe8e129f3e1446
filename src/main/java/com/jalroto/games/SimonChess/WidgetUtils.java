package com.jalroto.games.SimonChess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.beans.PropertyVetoException;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Static helpers for Swing and AWT: fonts, colors and look and feel pushed through component
 * trees, list selection, table sizing, window placement and printer choice. The int constants
 * select which color updateColor sets.
 */
public class WidgetUtils
{

	/** Switch tells method we want a color applied to widget foreground. */
	public static final int	WIDGET_FOREGROUND_COLOR					= 0;

	/** Switch tells method we want a color applied to widget background. */
	public static final int	WIDGET_BACKGROUND_COLOR					= 1;

	/** Switch tells method we want a color applied to widget selected foreground. */
	public static final int	WIDGET_SELECTED_FOREGROUND_COLOR		= 2;

	/** Switch tells method we want a color applied to widget selected background. */
	public static final int	WIDGET_SELECTED_BACKGROUND_COLOR		= 3;


	/********************************************************************************************/
	/**
	 * Utility used to see if the current operating system is Windows.
	 * @return boolean true if this OS is Windows, false if not.
	 */
	public static boolean isWindowsOS()
	{
		// Case-insensitive prefix match on os.name, so any Windows release name qualifies.
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}


	/********************************************************************************************/
	/**
	 * Utility used to ensure that the Windows look and feel is used. An exception
	 * inside this method is reported, not rethrown.
	 * @return boolean is true if the Windows look and feel is used, false if not.
	 */
	public static boolean useWindowsLandF()
	{
		// Returns false without changing the look and feel off Windows, when no installed look and
		// feel is named "Windows", or when setting it throws.
		if (!isWindowsOS()) return(false);
		boolean succeeded = false; /* use default cross-platform look and feel for now */

		try
		{
			UIManager.LookAndFeelInfo lnfi[] = UIManager.getInstalledLookAndFeels();

			for (int i = 0; i < lnfi.length; i++)
				if (lnfi[i].getName().equals("Windows"))
				{
					String lnfc = lnfi[i].getClassName();
					UIManager.setLookAndFeel(lnfc);
					succeeded = true;
					break;
				}
		}
		catch (Exception e)
		{
			System.err.println(
					"Initialization warning: the look-and-feel cannot be set\n" + e);
		}

		return(succeeded);
	}


	/********************************************************************************************/
	/**
	 * Gets the user's home directory.
	 * @return File is the user's home directory, or the current directory if none is found.
	 */
	public static File getHomeDirectory()
	{
		File homeDir = null;

		if (isWindowsOS())
		{
			String homePath = System.getProperty("user.home");

			// On Windows, user.home is kept only if longer than one character and an existing
			// directory. Otherwise FileSystemView's home, then its default directory, then "." are
			// tried; each is kept only if it is a directory, except the last.
			if ( (homePath != null) && (homePath.length() > 1) )
			{
				homeDir = new File(homePath);
				if (!homeDir.isDirectory()) homeDir = null;
			}
		}

		if (homeDir == null)
		{
			FileSystemView fsw = FileSystemView.getFileSystemView();

			homeDir = fsw.getHomeDirectory();

			if ( (homeDir == null) || (!homeDir.isDirectory()) )
			{
				homeDir = fsw.getDefaultDirectory();
				if ( (homeDir == null) || (!homeDir.isDirectory()) )
					homeDir = new File(".");
			}
		}

		return(homeDir);
	}


	/**************************************************************************/
	/**
	 * Updates the font used on a container and all its children.
	 * @param updateMe Container that will have the font changed in itself and all its children.
	 * @param newFont Font that will be used by the container.
	 */
	public static void updateContainerFont(Container updateMe, Font newFont)
	{
		updateMe.setFont(newFont);
		Component children[] = updateMe.getComponents();

		if (children != null)
		{
			// JComponent children go through updateComponentFont so desktop frames, viewport views
			// and split sides are reached. Other Containers recurse here, and leaf components only
			// take the font.
			for (int i = 0; i < children.length; i++)
				if (children[i] instanceof JComponent)
					updateComponentFont((JComponent)children[i], newFont);
				else if (children[i] instanceof Container)
					updateContainerFont((Container)children[i], newFont);
				else
					children[i].setFont(newFont);
		}
	}


	/**************************************************************************/
	/**
	 * Updates the font used on a JComponent and all its children.
	 * @param updateMe Component that will have the font changed in itself and all its children.
	 * @param newFont Font that will be used by the component.
	 */
	public static void updateComponentFont(JComponent updateMe, Font newFont)
	{
		// These types hold their content as ordinary children and take the full child walk. Any
		// other JComponent gets the font itself and only the parts reached below.
		if ( (updateMe instanceof JPanel) ||
			 (updateMe instanceof Box) ||
			 (updateMe instanceof JToolBar) ||
			 (updateMe instanceof JInternalFrame) ||
			 (updateMe instanceof JTabbedPane) ||
			 (updateMe instanceof JOptionPane) )
			updateContainerFont(updateMe, newFont);
		else
		{
			updateMe.setFont(newFont);

			if (updateMe instanceof JDesktopPane)
			{
				JDesktopPane desktop = (JDesktopPane)updateMe;
				// getAllFrames includes iconified frames, so they get the font too.
				JInternalFrame children[] = desktop.getAllFrames();

				if (children != null)
				{
					for (int i = 0; i < children.length; i++)
						updateComponentFont(children[i], newFont);
				}
			}
			else if (updateMe instanceof JScrollPane)
				updateContainerFont(updateMe, newFont);
			else if (updateMe instanceof JViewport)
			{
				JViewport viewport = (JViewport)updateMe;
				Component viewedComponent = viewport.getView();

				if (viewedComponent != null)
				{
					if (viewedComponent instanceof JComponent)
						updateComponentFont((JComponent)viewedComponent, newFont);
					else if (viewedComponent instanceof Container)
						updateContainerFont((Container)viewedComponent, newFont);
					else
						viewedComponent.setFont(newFont);
				}
			}
			else if (updateMe instanceof JSplitPane)
			{
				JSplitPane splitter = (JSplitPane)updateMe;
				Component tryMe = splitter.getLeftComponent();

				if (tryMe != null)
				{
					if (tryMe instanceof JComponent)
						updateComponentFont((JComponent)tryMe, newFont);
					else if (tryMe instanceof Container)
						updateContainerFont((Container)tryMe, newFont);
					else
						tryMe.setFont(newFont);
				}

				tryMe = splitter.getRightComponent();
				if (tryMe != null)
				{
					if (tryMe instanceof JComponent)
						updateComponentFont((JComponent)tryMe, newFont);
					else if (tryMe instanceof Container)
						updateContainerFont((Container)tryMe, newFont);
					else
						tryMe.setFont(newFont);
				}
			}
		}
	}


	/**************************************************************************/
	/**
	 * Updates the color used on a container and all its children.
	 * @param updateMe Container that will have the color changed in itself and all its children.
	 * @param newColor Color that will be used by the container.
	 * @param colorType Switch indicating what type of color is to be updated.
	 * Acceptable values are WIDGET_FOREGROUND_COLOR, WIDGET_BACKGROUND_COLOR,
	 * WIDGET_SELECTED_FOREGROUND_COLOR, and WIDGET_SELECTED_BACKGROUND_COLOR.
	 */
	public static void updateContainerColor(Container updateMe, Color newColor, int colorType)
	{
		updateColor(colorType, updateMe, newColor);
		Component children[] = updateMe.getComponents();

		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
				if (children[i] instanceof JComponent)
					updateComponentColor((JComponent)children[i], newColor, colorType);
				else if (children[i] instanceof Container)
					updateContainerColor((Container)children[i], newColor, colorType);
				else
					updateColor(colorType, children[i], newColor);
		}
	}


	/**************************************************************************/
	/**
	 * Updates the color used on a JComponent and all its children.
	 * @param updateMe Component that will have the color changed in itself and all its children.
	 * @param newColor Color that will be used by the component.
	 * @param colorType Switch indicating what type of color is to be updated.
	 * Acceptable values are WIDGET_FOREGROUND_COLOR, WIDGET_BACKGROUND_COLOR,
	 * WIDGET_SELECTED_FOREGROUND_COLOR, WIDGET_SELECTED_BACKGROUND_COLOR.
	 */
	public static void updateComponentColor(JComponent updateMe, Color newColor, int colorType)
	{
		if ( (updateMe instanceof JPanel) ||
			 (updateMe instanceof Box) ||
			 (updateMe instanceof JToolBar) ||
			 (updateMe instanceof JInternalFrame) ||
			 (updateMe instanceof JTabbedPane) ||
			 (updateMe instanceof JOptionPane) )
			updateContainerColor(updateMe, newColor, colorType);
		else
		{
			updateColor(colorType, updateMe, newColor);

			if (updateMe instanceof JDesktopPane)
			{
				JDesktopPane desktop = (JDesktopPane)updateMe;
				JInternalFrame children[] = desktop.getAllFrames();

				if (children != null)
				{
					for (int i = 0; i < children.length; i++)
						updateComponentColor(children[i], newColor, colorType);
				}
			}
			else if (updateMe instanceof JScrollPane)
				updateContainerColor(updateMe, newColor, colorType);
			else if (updateMe instanceof JViewport)
			{
				JViewport viewport = (JViewport)updateMe;
				Component viewedComponent = viewport.getView();

				if (viewedComponent != null)
				{
					if (viewedComponent instanceof JComponent)
						updateComponentColor((JComponent)viewedComponent, newColor, colorType);
					else if (viewedComponent instanceof Container)
						updateContainerColor((Container)viewedComponent, newColor, colorType);
					else
						updateColor(colorType, viewedComponent, newColor);
				}
			}
			else if (updateMe instanceof JSplitPane)
			{
				JSplitPane splitter = (JSplitPane)updateMe;
				Component tryMe = splitter.getLeftComponent();

				if (tryMe != null)
				{
					if (tryMe instanceof JComponent)
						updateComponentColor((JComponent)tryMe, newColor, colorType);
					else if (tryMe instanceof Container)
						updateContainerColor((Container)tryMe, newColor, colorType);
					else
						updateColor(colorType, tryMe, newColor);
				}

				tryMe = splitter.getRightComponent();
				if (tryMe != null)
				{
					if (tryMe instanceof JComponent)
						updateComponentColor((JComponent)tryMe, newColor, colorType);
					else if (tryMe instanceof Container)
						updateContainerColor((Container)tryMe, newColor, colorType);
					else
						updateColor(colorType, tryMe, newColor);
				}
			}
		}
	}


	/********************************************************************************************/
	/**
	 * Updates color of a widget, based on which type of color has been chosen for change.
	 * The component must have already been derived from a Component class for this
	 * to make sense.
	 * @param colorType Switch indicating what type of color is to be updated.
	 * Acceptable values are WIDGET_FOREGROUND_COLOR, WIDGET_BACKGROUND_COLOR,
	 * WIDGET_SELECTED_FOREGROUND_COLOR, and WIDGET_SELECTED_BACKGROUND_COLOR.
	 * @param widget Component that will get the color update.
	 * @param newColor Color to apply to the component.
	 */
	public static void updateColor(int colorType, Component widget, Color newColor)
	{
		// An unknown colorType changes nothing. Selection colors apply only to JList,
		// JTextComponent and JTable; other widgets are skipped.
		switch (colorType)
		{
			case WIDGET_FOREGROUND_COLOR:
				widget.setForeground(newColor);
				break;

			case WIDGET_BACKGROUND_COLOR:
				widget.setBackground(newColor);
				break;

			case WIDGET_SELECTED_FOREGROUND_COLOR:
				if (widget instanceof JList) ((JList)widget).setSelectionForeground(newColor);
				else if (widget instanceof JTextComponent) ((JTextComponent)widget).setSelectedTextColor(newColor);
				else if (widget instanceof JTable) ((JTable)widget).setSelectionForeground(newColor);
				break;

			case WIDGET_SELECTED_BACKGROUND_COLOR:
				if (widget instanceof JList) ((JList)widget).setSelectionBackground(newColor);
				else if (widget instanceof JTextComponent) ((JTextComponent)widget).setSelectionColor(newColor);
				else if (widget instanceof JTable) ((JTable)widget).setSelectionBackground(newColor);
				break;
		}
	}


	/********************************************************************************************/
	/**
	 * Gets the color of the parent up the hierarchy which will serve as this item
	 * painting background, etc.
	 * @param widget Component which will have parent examined to find a color.
	 * @param maxAscent int is the maximum number of parents to ascend to seek color.
	 * @param defaultColor Color used to provide fallback color when no parent color found.
	 * @return Color found as the closest parent's color, or the default if not found.
	 */
	public static Color getParentBackground(Component widget, int maxAscent, Color defaultColor)
	{
		// A null widget or a maxAscent below 1 examines nothing and returns defaultColor.
		if ( (widget == null) || (maxAscent < 1) ) return(defaultColor);

		int i = 0;
		Container parent = widget.getParent();

		// maxAscent counts parents examined, so 2 checks the parent and the grandparent.
		// Non-opaque parents and those with no background are passed over.
		while ( (parent != null) && (i < maxAscent) )
		{
			if (parent.isOpaque())
			{
				Color background = parent.getBackground();
				if (background != null) return(background);
			}

			parent = parent.getParent();
			i++;
		}

		return(defaultColor);
	}


	/********************************************************************************************/
	/**
	 * Gets the list of currently selected indeces in a JList.
	 * WARNING: JList.getSelectedIndices() differs from this method in that this
	 * method never returns null, but always a Vector (possibly empty). The benefit to this is
	 * it is always safe to perform operations such as size() and elementAt().
	 * @param thisList The list to query for selected items.
	 * @return Vector containing a list of selected item indeces, and can never be null.
	 * If no selections, or thisList is null, then the vector will be empty.
	 */
	public static Vector<Integer> getSelectedIndeces(JList thisList)
	{
		Vector<Integer> returnMe = new Vector<Integer>();
		if (thisList == null) return(returnMe);

		int selectedIndeces[] = thisList.getSelectedIndices();
		if (selectedIndeces == null) return(returnMe);

		for (int i = 0; i < selectedIndeces.length; i++)
			returnMe.add(new Integer(selectedIndeces[i]));

		return(returnMe);
	}


	/********************************************************************************************/
	/**
	 * Converts a Vector of Integers into an int array.
	 * @param selectedIndeces Vector containing a list of item indeces to select.
	 * @param thisList The list to query for size used in bounds checking.
	 * @return int array containing the legal item indeces, and can never be null.
	 * If selectedIndeces is null, then the array will be empty.
	 */
	public static int[] getSelectionIndeces(Vector<Integer> selectedIndeces, JList thisList)
	{
		if (selectedIndeces == null) return(new int[0]);

		int legalItemCount = 0;
		int	candidate;
		// A null list sets no upper bound; an empty list gives -1, so every index is rejected.
		int maxLegalIndex = ( (thisList == null) ? Integer.MAX_VALUE :
			(thisList.getModel().getSize() - 1) );
		int vectorSize = selectedIndeces.size();

		// Counting first, then copying, sizes the array exactly. With [3, -1, 7] and a five-item
		// list the result is [3]; order and duplicates from the Vector are kept.
		for (int i = 0; i < vectorSize; i++)
		{
			candidate = selectedIndeces.elementAt(i).intValue();
			if ( (candidate >= 0) && (candidate <= maxLegalIndex) )
				legalItemCount++;
		}

		int returnMe[] = new int[legalItemCount];
		int next = 0;

		for (int i = 0; i < vectorSize; i++)
		{
			candidate = selectedIndeces.elementAt(i).intValue();
			if ( (candidate >= 0) && (candidate <= maxLegalIndex) )
				returnMe[next++] = candidate;
		}

		return(returnMe);
	}


	/********************************************************************************************/
	/**
	 * Scans a JList for Objects in an array then selects those objects.
	 * This method performs the correct actions in cases of null input array, etc.
	 * @param itemSet Array containing Objects to check for in the list,
	 * which will be selected if found.
	 * @param itemsList JList containing the items to search for and select.
	 * @return boolean true if the given item array contained elements, and they were correctly
	 * selected from the list. False if the input array was empty, not found in list, or
	 * the input list is null.
	 */
	public static boolean selectValues(Object itemSet[], JList itemsList)
	{
		if (itemsList == null) return(false);

		// Empty or unmatched input clears the existing selection rather than keeping it.
		if ( (itemSet == null) || (itemSet.length == 0) )
		{
			itemsList.clearSelection();
			return(false);
		}

		Vector<Integer> itemIndices = new Vector<Integer>();
		ListModel itemsListModel = itemsList.getModel();
		int listModelItemCount = itemsListModel.getSize();

		// Each requested item selects only the first equal element in the model. Items not present
		// are skipped, and the call succeeds if at least one is found.
		for (int i = 0; i < itemSet.length; i++)
			for (int j = 0; j < listModelItemCount; j++)
				if (itemsListModel.getElementAt(j).equals(itemSet[i]))
				{
					itemIndices.add(new Integer(j));
					break;
				}

		if (itemIndices.size() == 0)
		{
			itemsList.clearSelection();
			return(false);
		}

		int selections[] = new int[itemIndices.size()];

		for (int i = 0; i < selections.length; i++)
			selections[i] = itemIndices.elementAt(i).intValue();

		itemsList.setSelectedIndices(selections);
		return(true);
	}


	/********************************************************************************************/
	/**
	 * Determines if a given list index is already selected.
	 * @param index Index to check for selection.
	 * @param list JList to inspect.
	 * @return boolean true if the given index is selected.
	 */
	public static boolean indexIsSelected(int index, JList list)
	{
		if ( (index < 0) || (list == null) ||
			 (index >= list.getModel().getSize()) )
			return(false);

		int selectedIndeces[] = list.getSelectedIndices();
		if ( (selectedIndeces == null) || (selectedIndeces.length == 0) ) return(false);
		// binarySearch depends on JList.getSelectedIndices returning indices in increasing order.
		if (Arrays.binarySearch(selectedIndeces, index) >= 0) return(true);
		else return(false);
	}


	/********************************************************************************************/
	/**
	 * Utility method used to move an Object in a Vector to a target slot, either on
	 * top of an anchor item, or in front of (both determined by passed in parameters).
	 * @param storage Vector holding the elements in the collection.
	 * @param moveMe Object to take out from its slot and move to passed
	 * in location in the vector.
	 * @param anchorItem Object that gives the reference point for the new slot
	 * to move the moveMe Object to.
	 * @param precedes if true, moveMe Object will be inserted into a slot just
	 * BEFORE it for anchorItem, if false just after its slot.
	 * @param eventSource Object that is generating the ListDataEvent that's returned
	 * from this method - generally this is the List object (JList, Vector, etc.)
	 * @return ListDataEvent containing information that can be used to update an
	 * interface JList containing the items in storage Vector.
	 */
	public static ListDataEvent moveElement(Vector storage, Object moveMe,
		Object anchorItem, boolean precedes, Object eventSource)
	{
		// A null storage, moveMe or anchorItem, or moving an item relative to an equal item,
		// returns null and leaves the Vector untouched.
		if ( (storage == null) || (moveMe == null) || (anchorItem == null) ||
			 (moveMe.equals(anchorItem)) )
			return(null);

		// indexOf matches by equals and finds the first occurrence, so with duplicate elements the
		// first copy is the one moved or used as anchor.
		int moveMeIndex = storage.indexOf(moveMe);
		int anchorItemIndex = storage.indexOf(anchorItem);

		if ( (moveMeIndex == -1) || (anchorItemIndex == -1) ) return(null); /* can't move! */

		int targetIndex = (precedes ? anchorItemIndex : anchorItemIndex + 1);
		// Reached when moveMe already sits directly after anchorItem and precedes is false.
		// Callers get null for this no-op as well as for bad input.
		if (moveMeIndex == targetIndex) return(null); /* doesn't move far enough */
		// Worked example: in [A, B, C, D], moving A after C gives moveMeIndex 0 and targetIndex 3.
		// Removing A leaves [B, C, D], and inserting at 2 yields [B, C, A, D]. Moving D before B
		// gives 3 and 1; nothing below slot 1 shifts, so D goes in at 1, yielding [A, D, B, C].
		storage.removeElementAt(moveMeIndex);
		/* removal shifts later slots down by one */
		storage.insertElementAt(moveMe, (moveMeIndex < targetIndex) ? targetIndex - 1 : targetIndex);
		ListDataEvent returnMe;

		// The event spans from the lower to the higher of the old slot and the slot the item went
		// into, so a listening JList repaints every row the move shifted.
		if (moveMeIndex < targetIndex)
			returnMe = new ListDataEvent(eventSource, ListDataEvent.CONTENTS_CHANGED,
				moveMeIndex, targetIndex - 1);
		else
			returnMe = new ListDataEvent(eventSource, ListDataEvent.CONTENTS_CHANGED,
				targetIndex, moveMeIndex);

		return(returnMe);
	}


	/********************************************************************************************/
	/**
	 * Tells you if a component is a child of a JScrollPane.
	 * @param comp Component to check for JScrollPane ancestry.
	 * @return boolean true if comp is a child of a JScrollPane, false if not.
	 */
	public static boolean isInScrollPane(Component comp)
	{
		if (comp == null) return(false);

		Container c = comp.getParent();

		// Only the direct parent is checked; a component nested deeper inside the viewed component
		// gives false.
		if (c instanceof javax.swing.JViewport)
		{
			c = c.getParent();
			if (c instanceof javax.swing.JScrollPane) return(true);
		}

		return(false);
	}


	/********************************************************************************************/
	/**
	 * Utility to obtain either the viewport or the scrollpane object the component
	 * is contained within. Returns null if not contained in a viewport and scrollpane.
	 * @param comp Component to find the JScrollPane parent object(s) for.
	 * @param viewport true for viewport contained object, false for scrollpane container.
	 * @return JComponent that is either the viewport or scrollpane containing the comp.
	 * Will be null if comp isn't within a JViewport and a JScrollPane.
	 */
	public static JComponent getScrollerParent(Component comp, boolean viewport)
	{
		if (!isInScrollPane(comp)) return(null);
		// The casts hold because isInScrollPane has confirmed a JViewport parent inside a
		// JScrollPane.
		return(viewport ? (JComponent)comp.getParent() : (JComponent)comp.getParent().getParent());
	}


	/********************************************************************************************/
	/**
	 * Figures out the minimum width the column needs to be to display
	 * its header and cell contents without clipping.
	 * @param table JTable containing the column to be examined.
	 * @param column int is the column being examined
	 * @param exampleCell String showing what cells will look like. If not null,
	 * it is measured as well as the header and the cells of the column.
	 * @param apply boolean true to apply the width as the column's minimum width.
	 * @return int is the minimum width of the column required by the cell
	 * contents (using a 4-pixel margin). The return will be 20 if the column
	 * does not exist.
	 */
	public static int computeJTableColumnWidth(JTable table, int column,
		String exampleCell, boolean apply)
	{
		// MARGIN is added on each side, so a cell whose preferred width is 37 needs 41 pixels.
		final int MARGIN = 2;
		// 20 is both the floor and the result when the column index is past the last column;
		// measured widths only raise it.
		int minimumWidth = 20;
		Dimension prefSize;
		
		// Try to examine each string in the column individually.
		TableColumnModel columnModel = table.getColumnModel();
		int columnCount = columnModel.getColumnCount();

		if ( (columnCount > 0) && (column < columnCount) )
		{
			TableColumn col = columnModel.getColumn(column);
			TableCellRenderer defaultHeaderRenderer = table.getTableHeader().getDefaultRenderer();
			
			/*--- Header width first. ---*/
			int modelColumn = col.getModelIndex();
			TableCellRenderer useMe = col.getHeaderRenderer();
			if (useMe == null) useMe = defaultHeaderRenderer;
			Object item = col.getHeaderValue();

			if (item != null)
			{
				// Row -1 is passed for the header, which is not a data row.
				Component comp = useMe.getTableCellRendererComponent(
					table, item, false, false, -1, modelColumn);
				minimumWidth = comp.getPreferredSize().width + MARGIN*2;
			}

			/*--- Cell rendering next. ---*/
			useMe = col.getCellRenderer();
			if (useMe == null) useMe = table.getDefaultRenderer(table.getColumnClass(column));
			
			if (exampleCell != null)
			{
				Component comp = useMe.getTableCellRendererComponent(
					table, exampleCell, false, false, 0, modelColumn);
				int cellWidth = comp.getPreferredSize().width + MARGIN*2;

				if (cellWidth > minimumWidth)
					minimumWidth = cellWidth;
			}

			TableModel model = table.getModel();
			int rowCount = model.getRowCount();

			// Every model row is rendered, so the cost grows with the row count; null values are
			// skipped. Values are read with the model index, so a reordered view still measures
			// its own data.
			for (int row = 0; row < rowCount; row++)
			{
				item = model.getValueAt(row, modelColumn);
				if (item == null) continue;
				
				Component comp = useMe.getTableCellRendererComponent(
					table, item, false, false, row, modelColumn);
				prefSize = comp.getPreferredSize();
				int cellWidth = prefSize.width + MARGIN*2;

				if (cellWidth > minimumWidth)
					minimumWidth = cellWidth;
			}

			if (apply) col.setMinWidth(minimumWidth);
		}

		return(minimumWidth);
	}
	

	/********************************************************************************************/
	/**
	 * Resizes a JTable  automatically shrinking or stretching the table
	 * to try and best fit the JScrollPane it is contained within (assuming that's
	 * where it is contained).
	 * @param table JTable to be resized to fit the JScrollPane.
	 * @param maxRows int is the most rows the viewport height is sized for.
	 */
	public static void resizeTable(JTable table, int maxRows)
	{
		if (table == null) return;
		int gridWidth = (table.getShowVerticalLines() ? 1 : 0);
		// One grid line is counted before the first column and one after each column. Three
		// columns measured at 50, 60 and 70 with vertical lines shown give 1 + 51 + 61 + 71 = 184.
		int preferredWidth = gridWidth;

		// Each call also sets the measured width as that column's minimum, even when maxRows is
		// not positive and the viewport size is left alone.
		for (int i = 0; i < table.getColumnCount(); i++)
			preferredWidth += (computeJTableColumnWidth(table, i, null, true) + gridWidth);

		if (maxRows > 0)
		{
			int modelRows = table.getRowCount();
			int viewHeight = 0;

			// Height is the sum of the first min(rowCount, maxRows) row heights, so custom row
			// heights count as they are. An empty table gives a height of 0.
			for (int i = 0; (i < modelRows) && (i < maxRows); i++)
				viewHeight += table.getRowHeight(i);
				
			table.setPreferredScrollableViewportSize(new Dimension(preferredWidth, viewHeight));
		}
	}


	/********************************************************************************************/
	/**
	 * Finds the Frame hosting a component, if such a parent is found.
	 * @param component AWT Component to find a frame for.
	 * @return Frame that is the component's parent, or null if no parent.
	 */
	public static Frame getHostFrame(Component component)
	{
		if (component == null) return(null);
		// windowForComponent gives the nearest Window ancestor, so a component inside a Dialog
		// gets null here, not the dialog's owner frame.
		Window hostWindow = SwingUtilities.windowForComponent(component);
		if (hostWindow instanceof Frame) return((Frame)hostWindow);
		return(null);
	}


	/********************************************************************************************/
	/**
	 * Finds the Dialog hosting a component, if such a parent is found.
	 * @param component AWT Component to find a dialog for.
	 * @return Dialog that is the component's parent, or null if no parent.
	 */
	public static Dialog getHostDialog(Component component)
	{
		if (component == null) return(null);
		Window hostWindow = SwingUtilities.windowForComponent(component);
		if (hostWindow instanceof Dialog) return((Dialog)hostWindow);
		return(null);
	}


	/********************************************************************************************/
	/**
	 * Updates a title based on the Container that hosts a window, regardless of the class
	 * of container.
	 * @param host Container to add a title to.
	 * @param title The title to give the host.
	 * @return boolean true if the container type was recognized (and its title was updated)
	 * false if not.
	 */
	public static boolean setHostTitle(Container host, String title)
	{
		if (host instanceof Frame)
		{
			((Frame)host).setTitle(title);
			return(true);
		}
		else if (host instanceof Dialog)
		{
			((Dialog)host).setTitle(title);
			return(true);
		}
		else if (host instanceof JInternalFrame)
		{
			((JInternalFrame)host).setTitle(title);
			return(true);
		}

		return(false);
	}


	/********************************************************************************************/
	/**
	 * Sets the default selected button to occur within a host frame. If multiple
	 * match this criteria, whichever button last calls this with itself is the one that sticks.
	 */
	public static boolean setDefaultButton(Container host, JButton button)
	{
		// Returns true for a JFrame, JDialog or JInternalFrame host; any other host, including a
		// plain AWT window, returns false.
		if (host instanceof JFrame)
		{
			((JFrame)host).getRootPane().setDefaultButton(button);
			return(true);
		}
		else if (host instanceof JDialog)
		{
			((JDialog)host).getRootPane().setDefaultButton(button);
			return(true);
		}
		else if (host instanceof JInternalFrame)
		{
			((JInternalFrame)host).getRootPane().setDefaultButton(button);
			return(true);
		}

		return(false);
	}


	/********************************************************************************************/
	/**
	 * Safely pack a Container if it can be packed (AWT or Swing derived).
	 * @param packMe Container to pack.
	 * @return boolean true if the container type was recognized (and packed),
	 * false if not.
	 */
	public static boolean pack(Container packMe)
	{
		// Window covers Frame and Dialog. JInternalFrame is not a Window, so it needs its own
		// branch.
		if (packMe instanceof Window)
		{
			((Window)packMe).pack();
			return(true);
		}
		else if (packMe instanceof JInternalFrame)
		{
			((JInternalFrame)packMe).pack();
			return(true);
		}

		return(false);
	}


	/********************************************************************************************/
	/**
	 * Safely dispose of a container (Frame, Dialog, etc.).
	 * @param host Container showing the stuff, to be thrown away (not dumped).
	 * @return boolean true if the container type was recognized (and disposed),
	 * false if not.
	 */
	public static boolean dispose(Container host)
	{
		if (host instanceof Frame)
		{
			((Frame)host).dispose();
			return(true);
		}
		else if (host instanceof Dialog)
		{
			((Dialog)host).dispose();
			return(true);
		}
		else if (host instanceof JInternalFrame)
		{
			((JInternalFrame)host).dispose();
			return(true);
		}

		return(false);
	}


	/********************************************************************************************/
	/**
	 * Centers a JDialog on the screen.
	 * @param centerMe JDialog to be centered on the user's screen or owner container.
	 */
	public static void centerDialog(Dialog centerMe)
	{
		if (centerMe == null) return;
		int showMeX, showMeY;
		Point hostLocation = null;
		Dimension centerMeSize = centerMe.getSize(), hostSize = null;

		// A dialog not yet packed or shown reports zero size, so its preferred size is used
		// instead.
		if ( (centerMeSize == null) ||
			 (centerMeSize.width == 0) || (centerMeSize.height == 0) )
			centerMeSize = centerMe.getPreferredSize();

		if (centerMeSize != null)
		{
			final Window ownerWindow = centerMe.getOwner();
	
			if (ownerWindow != null)
			{
				hostSize = ownerWindow.getSize();
				hostLocation = ownerWindow.getLocation();
			}
			else hostSize = (centerMe.getToolkit()).getScreenSize();

			// Without an owner the whole screen is the host, placed at origin (0, 0).
			if (hostLocation == null) hostLocation = new Point(0, 0);
		}

		if (hostSize != null)
		{
			// Worked example: an owner of 800x600 at (100, 50) and a 200x100 dialog give (400 -
			// 100 + 100, 300 - 50 + 50) = (400, 300).
			showMeX = hostSize.width / 2 -
				centerMeSize.width / 2;

			showMeY = hostSize.height / 2 -
				centerMeSize.height / 2;

			centerMe.setLocation(showMeX + hostLocation.x, showMeY + hostLocation.y);
		}
	}


	/********************************************************************************************/
	/**
	 * Centers a JDialog on the screen and then shows it.
	 * @param showMe JDialog to be centered on the user's screen or owner container, then shown.
	 */
	public static void showCentered(Dialog showMe)
	{
		if (showMe != null)
		{
			centerDialog(showMe);
			// Centering runs first so the dialog appears at its final place.
			showMe.setVisible(true);
		}
	}
	
	
	/********************************************************************************************/
	/**
	 * Handles intelligent window placement so new child windows pop open in better
	 * places than simply the top left corner of the parent desktop.
	 * @param desktop JDesktopPane containing the child.
	 * @param child JInternalFrame to be positioned.
	 */
	public static void setBestLocation(JDesktopPane desktop, JInternalFrame child)
	{
		if ( (desktop == null) || (child == null) ) return;
		Dimension deskSize = desktop.getSize();

		// A desktop with no size yet gives no room to plan in, so the child is left where it is.
		if ( (deskSize == null) || (deskSize.width <= 0) || (deskSize.height <= 0) )
			return;

		// Once the child is on the desktop, getAllFrames includes it. One frame or fewer means the
		// child is alone, and it goes to the top-left corner.
		JInternalFrame allFrames[] = desktop.getAllFrames();
		int x = 0, y = 0;

		if ( (allFrames == null) || (allFrames.length <= 1) )
		{
			child.setLocation(x, y);
			return;
		}

		int desktopWidth = deskSize.width;
		int desktopHeight = deskSize.height;
		// Placement follows a single other frame, the first returned that is not the child. It
		// uses that frame's preferred size, not its actual size.
		JInternalFrame aFrame = allFrames[0];

		if (aFrame == child)
			aFrame = allFrames[1];

		int lastX = aFrame.getX();
		int lastY = aFrame.getY();
		Dimension d = aFrame.getPreferredSize();
		int lastWidth = d.width;
		int lastHeight = d.height;

		/*--- From top-left to top-right. ---*/
		if ( (lastX == x) && (lastY == y) )
		{
			// Reference at the top-left: go just right of it when half the child's width still
			// fits on the desktop. Otherwise drop to the bottom-left corner when half its height
			// fits.
			if ( ( (child.getWidth()/2) + lastWidth) < desktopWidth)
				x = lastX + lastWidth;
			else if (( (child.getHeight()/2) + lastHeight) < desktopHeight)
				y = desktopHeight - child.getHeight();
		}

		/*--- From top-right to bottom-left. ---*/
		else if ( (lastX != x) && (lastY == y) )
		{
			// Reference along the top edge: keep moving right under the same half-width rule.
			// Otherwise wrap to the bottom-left corner when the desktop is at least as tall as the
			// child.
			if ( ( (child.getWidth()/2) + lastWidth + lastX) < desktopWidth)
				x = lastX + lastWidth;
			else if (desktopHeight >= child.getHeight())
			{
				x = 0;
				y = desktopHeight - child.getHeight();
			}
		}

		/*--- From bottom-left to bottom-right. ---*/
		else if ( (lastX == x) && (lastY != y) )
		{
			// Reference on the left edge below the top: move right along the bottom edge under the
			// half-width rule. Otherwise the child stays at the top-left.
			if ( ( (child.getWidth()/2) + lastWidth + lastX) < desktopWidth)
			{
				x = lastX + lastWidth;
				y = desktopHeight - child.getHeight();
			}

			if (y == desktopHeight)
				y = lastY;
		}

		/*--- From bottom-right to top-left. ---*/
		else if ( (lastX != x) && (lastY != y) &&
			( ( (child.getWidth()/2) + lastWidth + lastX) < desktopWidth))
		{
			// Reference elsewhere: step right along the bottom edge if it fits. When it does not,
			// the child takes the top-left corner and the cycle starts over.
			x = lastX + lastWidth;
			y = desktopHeight - child.getHeight();
		}

		child.setLocation(x, y);
	}


	/********************************************************************************************/
	/**
	 * Sets a child window's dimensions and position, then brings it forward, making it active.
	 * @param desktop JDesktopPane containing the child.
	 * @param child JInternalFrame to be brought to the front.
	 */
	public static void childWindowToFront(JDesktopPane desktop, JInternalFrame child)
	{
		if ( (desktop == null) || (child == null) ) return;
		Dimension desktopSize = desktop.getSize();

		if ( (desktopSize == null) || (desktopSize.width <= 0) || (desktopSize.height <= 0) )
			return;

		Rectangle childBounds = child.getBounds();

		// A frame with no size yet is left alone.
		if ( (childBounds == null) || (childBounds.width <= 0) || (childBounds.height <= 0) )
			return;

		// Negative coordinates go to 0, and a frame starting in the last eighth of the desktop is
		// pulled to the middle. On an 800-pixel-wide desktop, an x of 700 or more becomes 400.
		if (childBounds.x < 0) childBounds.x = 0;
		else if (childBounds.x >= ((desktopSize.width * 7)/8))
			childBounds.x = desktopSize.width/2;

		if (childBounds.y < 0) childBounds.y = 0;
		else if (childBounds.y >= ((desktopSize.height * 7)/8))
			childBounds.y = desktopSize.height/2;

		// Width and height are capped to the desktop only when it exceeds 100 pixels both ways.
		if ( (desktopSize.height > 100) && (desktopSize.width > 100) )
		{
			if (childBounds.width > desktopSize.width)
				childBounds.width = desktopSize.width;

			if (childBounds.height > desktopSize.height)
				childBounds.height = desktopSize.height;
		}

		child.setBounds(childBounds);
		child.moveToFront();

		// A vetoed selection is ignored; the frame has already been resized and raised either way.
		try
		{
			child.setSelected(true);
		}
		catch (PropertyVetoException e)
		{
		}
	}


	/********************************************************************************************/
	/**
	 * Loads an icon from a file or resource, and returns an image icon.
	 * @param fileName String giving the name of the resource file.
	 * @param appClass Class calling this for an icon.
	 * @return ImageIcon icon loaded from the resource name, or null if it cannot be loaded.
	 */
	public static ImageIcon getImageIcon(String fileName, Class appClass)
	{
		URL imageURL;
		// The name is first tried as a file path. ImageIcon waits for the load, so the status is
		// final when checked.
		ImageIcon icon = new ImageIcon(fileName);

		if (icon.getImageLoadStatus() != MediaTracker.COMPLETE)
		{
			// The leading slash makes the name absolute from the classpath root, not relative to
			// appClass's package. appClass is used only when the file load fails.
			imageURL = appClass.getResource("/" + fileName);
			if (imageURL == null) return(null);
			icon = new ImageIcon(imageURL);
			if (icon.getImageLoadStatus() != MediaTracker.COMPLETE)
				return(null);
		}

		return(icon);
	}

	
	/**************************************************************************/
	/**
	 * Adjusts the graphics objects font and size so that the string size
	 * is maximized within the given component size limits.
	 * @param g Graphics object to have its font sizes adjusted.
	 * @param minSize int giving the minimum (must exceed 0) size to impose.
	 * @param size Dimension representing the given area to inscribe the text.
	 * @param showMe String containing text to scale for the font appropriately.
	 * @return int representing the final height of the text.
	 */
	public static int maximizeFont(Graphics g, int minSize, Dimension size, String showMe)
	{
		if ( (g == null) || (showMe == null) ) return(0);
		int myHeight, correctSize = -1;
		Font myFont;
		if (minSize <= 0) minSize = 7;
		Font componentFont = g.getFont();
		// size is read without a null check, so it must not be null.
		int componentWidth = size.width, componentHeight = size.height;
		int maxFontHeight = (componentHeight * 3)/4, minFontHeight = minSize, myWidth;

		FontMetrics fm;

		// An area too short to go past the minimum skips the search and uses minSize.
		if (maxFontHeight <= minFontHeight) correctSize = minFontHeight;

		while (correctSize == -1)
		{
			// Binary search over point sizes. For a 40-pixel-high area with minSize 7, the bounds
			// start at 7 and 30 (three quarters of 40), so the first guess is 18.
			myHeight = ((maxFontHeight - minFontHeight)/2) + minFontHeight;
			myFont = componentFont.deriveFont((float)myHeight);
			fm = g.getFontMetrics(myFont);
			myWidth = fm.stringWidth(showMe);

			/*--- This means we got the right guess now. ---*/
			if ( (myWidth >= (componentWidth - 2)) && (myWidth <= componentWidth) )
			{
				correctSize = myHeight;
				break;
			}

			/*--- Too big. ---*/
			if (myWidth > componentWidth)
				maxFontHeight = myHeight;

			/*--- Too small. ---*/
			else minFontHeight = myHeight;

			// Once the bounds are within one point the lower bound is used. It is either minSize,
			// never measured, or a size whose text was not too wide. So text at minSize can still
			// overflow.
			if ((maxFontHeight - minFontHeight) <= 1) correctSize = minFontHeight;
		}

		myFont = componentFont.deriveFont((float)correctSize);
		g.setFont(myFont);
		return(correctSize);
	}


	/**************************************************************************/
	/**
	 * Utility method which will draw a string of text centered given an
	 * input x,y coordinate. Ideal on-a-point starting location is the string's
	 * baseline (y).
	 * @param g Graphics object used to draw the text with.
	 * @param text String containing the text to draw.
	 * @param x int giving the pixel on-a-point starting x coordinate.
	 * @param y int giving the pixel on-a-point starting y coordinate.
	 * @param yIsBaseline boolean is true if the y coordinate is the string's
	 * baseline, false if it is the string's center vertical value.
	 */
	public static void drawCenteredText(Graphics g, String text, int x, int y,
		boolean yIsBaseline)
	{
		drawCenteredText(g, text, x, y, yIsBaseline, false);
	}


	/**************************************************************************/
	/**
	 * Utility method which will draw a string of text centered given an
	 * input x,y coordinate and underline it if wanted. Ideal on-a-point
	 * starting location is the string's baseline (y).
	 * @param g Graphics object used to draw the text with.
	 * @param text String containing the text to draw.
	 * @param x int giving the pixel on-a-point starting x coordinate.
	 * @param y int giving the pixel on-a-point starting y coordinate.
	 * @param yIsBaseline boolean is true if the y coordinate is the string's
	 * baseline, false if it is the string's center vertical value.
	 * @param underline boolean is true to underline the text, false for no line.
	 */
	public static void drawCenteredText(Graphics g, String text, int x, int y,
		boolean yIsBaseline, boolean underline)
	{
		// Null or whitespace-only text draws nothing, not even an underline.
		if ( (g == null) || (text == null) || (text.trim().length() == 0) ) return;
		int leftX, baselineY;
		FontMetrics fm = g.getFontMetrics();
		leftX = x - fm.stringWidth(text)/2;
		// Adding half the ascent to a center y places the baseline so the glyphs roughly straddle
		// y; descent is ignored.
		baselineY = (yIsBaseline ? y : y + fm.getAscent()/2);
		g.drawString(text, leftX, baselineY);

		if (underline)
		{
			int lineWidth = fm.stringWidth(text);
			// The underline sits one pixel below the baseline and spans the measured string width.
			g.drawLine(leftX, baselineY + 1, leftX + lineWidth, baselineY + 1);
		}
	}


	/**************************************************************************/
	/**
	 * Obtains a combo box model set up with eligible printer services found.
	 * @param myService PrintService configured to be used as the default service.
	 * @return DefaultComboBoxModel initialized with the current services.
	 */
	public static DefaultComboBoxModel getPrinterServiceModel(PrintService myService)
	{
		PrintService[] printers =
			PrintServiceLookup.lookupPrintServices(null, null);
		DefaultComboBoxModel model = new DefaultComboBoxModel();

		String selectedService = null;

		// Model entries are service names in lookupPrintServices order. A model index maps back to
		// a service only while that order holds.
		for (int i = 0; i < printers.length; i++)
		{
			model.addElement(printers[i].getName());
			if (printers[i].equals(myService))
				selectedService = printers[i].getName();
		}

		if (selectedService == null)
		{
			PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
			if (defaultService != null) selectedService = defaultService.getName();
		}

		// myService takes priority over the system default. With neither found, null becomes the
		// selection.
		model.setSelectedItem(selectedService);
		return(model);
	}


	/**************************************************************************/
	/**
	 * Obtains the printer service corresponding to an index into a combo
	 * box model set up with eligible printer services found.
	 * @param index int index into a model obtained with getPrinterServiceModel().
	 * @return PrintService represented by the assumed combo box model index (or null).
	 */
	public static PrintService getPrinterServiceFor(int index)
	{
		// Services are looked up again on each call, so the index is meaningful only if the
		// services and their order are unchanged since the model was built.
		PrintService[] printers =
			PrintServiceLookup.lookupPrintServices(null, null);
		if ( (index < 0) || (index >= printers.length) ) return(null);
		return(printers[index]);
	}


	/**************************************************************************/
	/**
	 * Obtains the index into a model returned from getPrinterServiceModel()
	 * obtained with a given printer service.
	 * @param findMe PrintService to position as selected.
	 * @return int index into a model returned getPrinterServiceModel() that is
	 * contained with the selected findMe PrintService.
	 */
	public static int getPrinterServiceModelIndex(PrintService findMe)
	{
		// -1 means findMe is null or no longer among the services.
		if (findMe == null) return(-1);
		
		PrintService[] printers =
			PrintServiceLookup.lookupPrintServices(null, null);
		
		for (int i = 0; i < printers.length; i++)
			if (findMe.equals(printers[i])) return(i);
		
		return(-1);
	}


	/**************************************************************************/
	/**
	 * Prepares a JComponent object containing a scrollable list of messages.
	 * @param messages ArrayList&lt;String&gt; containing the messages to show.
	 * @param title String giving the descriptor for the scroll box, or null
	 * if no title is to be assigned.
	 * @return JComponent containing the desired scrollable box of messages.
	 */
	public static JComponent getMessagesList(ArrayList<String> messages, String title)
	{
		// A null list of messages gives null, not an empty panel.
		if (messages == null) return(null);
		
		JPanel returnMe = new JPanel(new BorderLayout());
		if (title != null) returnMe.setBorder(new TitledBorder(title));
		JList messageList = new JList(messages.toArray());
		// At most 5 rows show before scrolling. With 5 or fewer messages, the JList default
		// visible row count stays.
		if (messages.size() > 5) messageList.setVisibleRowCount(5);
		JScrollPane messageScroller = new JScrollPane(messageList);
		returnMe.add(messageScroller, BorderLayout.CENTER);
		return(returnMe);
	}
	
	
	/**************************************************************************/
	/**
	 * Updates the current look and feel on a container and all its children.
	 * @param updateMe Container that will have the look and feel changed in itself
	 * and all its children.
	 */
	public static void updateChildrensUI(Container updateMe)
	{
		// Only the children are updated, not updateMe itself. Plain AWT components that are not
		// Containers are skipped.
		Component children[] = updateMe.getComponents();

		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
				if (children[i] instanceof JComponent)
					updateComponentUI((JComponent)children[i]);
				else if (children[i] instanceof Container)
				{
					Container subContainer = (Container)children[i];
					updateChildrensUI(subContainer);
				}
		}
	}


	/**************************************************************************/
	/**
	 * Updates the current look and feel on a JComponent and all its children.
	 * @param updateMe Component that will have the look and feel changed in itself
	 * and all its children.
	 */
	public static void updateComponentUI(JComponent updateMe)
	{
		/*--- Note we call this for top level components. ---*/
		updateMe.updateUI();

		// The component's own UI is replaced before its children. The listed types reach children
		// through getComponents; the others only through the type-specific parts below.
		if ( (updateMe instanceof JPanel) ||
			 (updateMe instanceof JToolBar) ||
			 (updateMe instanceof JInternalFrame) ||
			 (updateMe instanceof JTabbedPane) ||
			 (updateMe instanceof JOptionPane) )
			updateChildrensUI(updateMe);
		else
		{
			if (updateMe instanceof JDesktopPane)
			{
				JDesktopPane desktop = (JDesktopPane)updateMe;
				JInternalFrame children[] = desktop.getAllFrames();

				if (children != null)
				{
					for (int i = 0; i < children.length; i++)
						updateComponentUI(children[i]);
				}
			}
			else if (updateMe instanceof JScrollPane)
			{
				JScrollPane scroller = (JScrollPane)updateMe;
				updateChildrensUI(scroller);
			}
			else if (updateMe instanceof JViewport)
			{
				JViewport viewport = (JViewport)updateMe;
				Component viewedComponent = viewport.getView();

				// Only JComponent views and split-pane sides are updated, as other AWT components
				// have no UI delegate to replace.
				if ( (viewedComponent != null) &&
					 (viewedComponent instanceof JComponent) )
					updateComponentUI((JComponent)viewedComponent);
			}
			else if (updateMe instanceof JSplitPane)
			{
				JSplitPane splitter = (JSplitPane)updateMe;
				Component tryMe = splitter.getLeftComponent();

				if ( (tryMe != null) && (tryMe instanceof JComponent) )
					updateComponentUI((JComponent)tryMe);

				tryMe = splitter.getRightComponent();
				if ( (tryMe != null) && (tryMe instanceof JComponent) )
					updateComponentUI((JComponent)tryMe);
			}
		}
	}


	/**************************************************************************/
	/**
	 * Resizes the font on a JComponent (most often JLabel or JButton) to a
	 * bigger maximum font size that still fits in the component's bounding box.
	 * @param resizeMe JComponent to have its font enlarged to fit bounding box.
	 * @param minFontSize int giving the smallest acceptable point size.
	 * @param sizeWithThis String giving the string to use in size metrics, or
	 * null to simply use the component's current string.
	 * @return boolean true if the resized font fits in the bounding box, false if not
	 * (a failure could be due to an insufficient bounding box).
	 */
	public static boolean resizeToBiggestFont(JComponent resizeMe, int minFontSize,
		String sizeWithThis)
	{
		// A component not yet laid out has zero size and is refused, as there is no box to fit.
		if ( (resizeMe == null) || (resizeMe.getHeight() == 0) ||
			 (resizeMe.getWidth() == 0) ) return(false);
		
		Dimension actualSize = new Dimension(resizeMe.getSize());
		String actualText = getText(resizeMe);
		int maxFontSize, currentFontSize;

		// Upper bound is the height in pixels converted to points at 72/96, then doubled. A
		// 40-pixel-high label gives 40*72/96 = 30, so sizes up to 60 points are searched.
		maxFontSize = (((resizeMe.getHeight() * 72)/96) * 2);
		// For types getText and setText do not recognise, the text is neither read nor replaced,
		// so only the font changes the preferred size.
		if (sizeWithThis != null) setText(resizeMe, sizeWithThis);

		// Stops at once if the preferred size already equals the current size. Otherwise it halves
		// the point range until the bounds are one point apart.
		while ( (!(resizeMe.getPreferredSize().equals(actualSize))) &&
				((maxFontSize - minFontSize) > 1) )
		{
			currentFontSize = (maxFontSize + minFontSize)/2;
			resizeMe.setFont(resizeMe.getFont().deriveFont((float)currentFontSize));

			Dimension prefSize1 = resizeMe.getPreferredSize();

			// A size fits only when the preferred size is strictly smaller in both width and
			// height.
			if ( (prefSize1.height < actualSize.height) &&
			  	 (prefSize1.width < actualSize.width) )
				minFontSize = currentFontSize;
			else maxFontSize = currentFontSize;
		}
		
		// Unless the search stopped on an exact fit, the font goes back to the last size that fit.
		if (!resizeMe.getPreferredSize().equals(actualSize))
			resizeMe.setFont(resizeMe.getFont().deriveFont((float)minFontSize));
		// The original text goes back after measuring with sizeWithThis.
		setText(resizeMe, actualText);

		if ( (resizeMe.getPreferredSize().height > actualSize.height) ||
			 (resizeMe.getPreferredSize().width > actualSize.width) )
			return(false);
		else return(true);
	}


	/********************************************************************************************/
	/**
	 * Gets the text of a generic JComponent, based on the sorts commonly known.
	 * @param component JComponent to get text from.
	 * @return String commonly associated with the component (null for unknown JComponents).
	 */
	public static String getText(JComponent component)
	{
		if (component instanceof JLabel)
			return(((JLabel)component).getText());
		else if (component instanceof JTextComponent)
			return(((JTextComponent)component).getText());
		else if (component instanceof AbstractButton)
			return(((AbstractButton)component).getText());
		else return(null);
	}


	/********************************************************************************************/
	/**
	 * Sets the text of a generic JComponent, based on the sorts commonly known.
	 * @param component JComponent to set text on.
	 * @param text String representing the identifying text to set.
	 */
	public static void setText(JComponent component, String text)
	{
		if (component instanceof JLabel)
			((JLabel)component).setText(text);
		else if (component instanceof JTextComponent)
			((JTextComponent)component).setText(text);
		else if (component instanceof AbstractButton)
			((AbstractButton)component).setText(text);
	}
}
