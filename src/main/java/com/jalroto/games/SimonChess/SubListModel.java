/*
 * Keeps a filtered, sorted copy of a master ListModel and serves it as both a list model and a
 * combo box model. The constructor builds the subset through generateSet, selects its first entry
 * and registers as a listener on the master. Each master event rebuilds the subset from scratch;
 * contentsChanged either replaces it wholesale or hands off to masterListModified, which compares
 * the old and new subsets to fire narrower added, removed or changed events. When the selected
 * item leaves the subset, the selection falls back to the first entry, or to null when the subset
 * is empty.
 */
package com.jalroto.games.SimonChess;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Elements must be Comparable because generateSet sorts by natural order whenever no Comparator is
 * given.
 */
public class SubListModel<T extends Comparable<? super T>> extends AbstractListModel<T> implements ListDataListener, ComboBoxModel<T> {

	private ListModel<T>				allItems;
	private ListModelFilter				filter;
	private Comparator<T>				sorter;
	private Vector<T>					currentSet;
	private Object						currentSelection;

	public SubListModel(ListModel<T> masterList, ListModelFilter listFilter) {
		this(masterList, listFilter, null);
	}

	public SubListModel(ListModel<T> masterList, ListModelFilter listFilter, Comparator<T> sortCriteria) {

		allItems = masterList;
		// A null filter is replaced by one that admits every non-null item.
		filter = (listFilter != null) ? listFilter : new SubListModelNonFilter();
		sorter = sortCriteria;
		currentSet = generateSet();
		currentSelection = ((currentSet.size() != 0) ? currentSet.elementAt(0) : null);
		// Registration comes last so no event can arrive before currentSet exists; the listener is
		// removed only in finalize.
		allItems.addListDataListener(this);
	}

	@Override
	public int getSize() {

		return currentSet.size();
	}

	@Override
	public T getElementAt(int index) {

		// An out-of-range index yields null instead of throwing.
		if (index >= 0 && index < currentSet.size()) {
			return currentSet.elementAt(index);
		}
		else {
			return null;
		}
	}

	public boolean contains(T findThis) {

		if (findThis == null) return false;
		return currentSet.contains(findThis);
	}

	/**
	 * True when newObject equals no entry except the one at existingEntry's position, so an entry
	 * may be replaced by an equal value; indexOf finds only the first equal entry, and a null
	 * existingEntry checks every entry.
	 */
	public boolean addOrModifyOK(T newObject, T existingEntry) {

		if (newObject == null) return false;

		int existingIndex = -1;
		if (existingEntry != null) {
			existingIndex = currentSet.indexOf(existingEntry);
		}

		int currentSetSize = currentSet.size();
		for (int i = 0; i < currentSetSize; ++i) {
			if (i == existingIndex) continue;
			if (currentSet.elementAt(i).equals(newObject)) return false;
		}
		return true;
	}

	// interface ListDataListener

	@Override
	public void contentsChanged(ListDataEvent e) {

		// An event spanning row 0 to the master's current last row is treated as a full
		// replacement; any other range is diffed.
		if ((e.getIndex0() == 0) && (e.getIndex1() == allItems.getSize() - 1)) {
			rebuildList();
		}
		else {
			masterListModified(e);
		}
	}

	@Override
	public void intervalAdded(ListDataEvent e) {

		masterListModified(e);
	}

	@Override
	public void intervalRemoved(ListDataEvent e) {

		masterListModified(e);
	}

	// interface ComboBoxModel
	@Override
	public Object getSelectedItem() {

		return currentSelection;
	}

	@Override
	public void setSelectedItem(Object anItem) {

		// The item is stored even if it is not in the subset, in which case index -1 is reported.
		currentSelection = anItem;
		int selectedIndex = (anItem != null ? currentSet.indexOf(anItem) : -1);
		this.fireContentsChanged(this, selectedIndex, selectedIndex);
	}

	public Object[] toArray() {

		return currentSet.toArray();
	}

	// end of interface ComboBoxModel

	protected void rebuildList() {

		// Listeners get the old size's removals or additions at the end, then a change over every
		// row, since positions may have shifted.
		int oldSetSize = currentSet.size();
		currentSet = generateSet();
		if (currentSelection != null) {
			if (!currentSet.contains(currentSelection)) {
				if (currentSet.size() == 0) {
					currentSelection = null;
				}
				else {
					currentSelection = currentSet.elementAt(0);
				}
			}
		}

		if (currentSet.size() == 0) {
			if (oldSetSize != 0) {
				this.fireIntervalRemoved(this, 0, oldSetSize - 1);
			}
		}
		else {
			// A change of size is reported at the end before the rows are redrawn.
			if (oldSetSize > currentSet.size()) this.fireIntervalRemoved(this, currentSet.size(), oldSetSize - 1);
			else if (oldSetSize < currentSet.size()) this.fireIntervalAdded(this, oldSetSize, currentSet.size() - 1);
			this.fireContentsChanged(this, 0, currentSet.size() - 1);
		}
	}

	@Override
	protected void finalize() throws Throwable {

		allItems.removeListDataListener(this);
		super.finalize();
	}

	/**
	 * The master is re-read in full on every call, so each rebuild costs one filter test per
	 * master row plus a sort.
	 */
	private Vector<T> generateSet() {

		Vector<T> newSet = new Vector<T>();

		int masterListSize = allItems.getSize();
		for (int i = 0; i < masterListSize; ++i) {
			T item = allItems.getElementAt(i);

			if (filter.isMember(item)) newSet.add(item);
		}

		if (sorter != null) {
			Collections.sort(newSet, sorter);
		}
		else {
			Collections.sort(newSet);
		}
		return newSet;
	}

	/**
	 * Shrinking sets are reported as removed ranges, growing sets as one added range, and
	 * equal-sized sets only for CONTENTS_CHANGED events.
	 */
	private void masterListModified(ListDataEvent e) {

		Vector<T> newSet = generateSet();
		int newSetIndex;
		if (newSet.size() < currentSet.size()) {
			Vector<T> oldSet = currentSet;
			currentSet = newSet;
			if (newSet.size() == 0) {
				currentSelection = null;
				this.fireIntervalRemoved(this, 0, oldSet.size() - 1);
			}
			else {
				int oldSetIndex;
				// Both sets are walked from the end; for old [a,b,c,d] and new [a,d], d matches,
				// then a against c fails, the search back finds a at 0, and rows 1 to 2 are
				// reported removed.
				for (newSetIndex = newSet.size() - 1, oldSetIndex = oldSet.size() - 1; oldSetIndex >= 0 && newSetIndex >= 0; --newSetIndex, --oldSetIndex) {
					T newSetItem = newSet.elementAt(newSetIndex);
					if (oldSet.elementAt(oldSetIndex).equals(newSetItem)) continue;

					// not matched

					int i;
					// look for it earlier in oldSet
					for (i = oldSetIndex - 1; i >= 0 && !oldSet.elementAt(i).equals(newSetItem); --i) {
					}

					this.fireIntervalRemoved(this, i + 1, oldSetIndex);
					oldSetIndex = i;
				}

				// Old entries left before the start of the new set were all removed.
				if (oldSetIndex >= 0) {
					this.fireIntervalRemoved(this, 0, oldSetIndex);
				}

				// deal with the currentSelection
				if ((currentSelection != null) && !currentSet.contains(currentSelection)) {

					int changeIndex = 0;
					if (currentSet.size() == 0) {
						changeIndex = -1;
						currentSelection = null;
					}
					else {
						currentSelection = currentSet.elementAt(0);
						changeIndex = 0;
					}
					this.fireContentsChanged(this, changeIndex, changeIndex);
				}
			}
		}
		else if (newSet.size() > currentSet.size()) {

			Vector<T> oldSet = currentSet;
			currentSet = newSet;
			newSetIndex = -1;
			// The added rows are reported as one range of the added count, from the first position
			// where the sets differ, or from the end of the old set when it is a prefix.
			for (int i = 0; i < oldSet.size(); ++i) {
				if (!oldSet.elementAt(i).equals(newSet.elementAt(i))) {
					newSetIndex = i;
					break;
				}
			}
			if (newSetIndex == -1) newSetIndex = oldSet.size();
			// For old [a,c] and new [a,b,c,d] the first difference is at 1, so rows 1 to 1+4-2-1=2
			// are reported added.
			this.fireIntervalAdded(this, newSetIndex, newSetIndex + newSet.size() - oldSet.size() - 1);

			// deal with the currentSelection
			if (currentSelection == null && currentSet.size() > 0) {
				currentSelection = currentSet.elementAt(0);
				this.fireContentsChanged(this, 0, 0);
			}

		}
		else {
			if (e.getType() == ListDataEvent.CONTENTS_CHANGED) {
				Vector<T> oldSet = currentSet;
				currentSet = newSet;
				int i = 0;
				for (i = 0; i < oldSet.size(); ++i) {
					if (!oldSet.elementAt(i).equals(newSet.elementAt(i))) {
						int j;
						// j moves back from the end to the last differing position, so rows i to j
						// cover every changed position.
						for (j = oldSet.size() - 1; j > i && oldSet.elementAt(j).equals(newSet.elementAt(j)); --j) {
						}
						this.fireContentsChanged(this, i, j);
						break;
					}
				}
				// No position differs, so the changed master rows are mapped into the subset; rows
				// landing at subset positions 2 and 4 report 2 to 4.
				if (i == oldSet.size()) {
					// the changed entries aren't in the old set -- so are they
					// in the new:
					int index0 = e.getIndex0();
					int index1 = e.getIndex1();
					// The event's indices may come in either order.
					if (index0 > index1) {
						index1 = index0;
						index0 = e.getIndex1();
					}
					int minModelIndex = newSet.size();
					int maxModelIndex = -1;
					for (i = index0; i <= index1; ++i) {
						T masterEntry = allItems.getElementAt(i);
						int modelIndex = newSet.indexOf(masterEntry);
						if (modelIndex != -1) {
							if (modelIndex < minModelIndex) minModelIndex = modelIndex;
							if (modelIndex > maxModelIndex) maxModelIndex = modelIndex;
						}
					}
					if (maxModelIndex != -1) {
						this.fireContentsChanged(this, minModelIndex, maxModelIndex);
					}
				}
			}
		}
	}

	private class SubListModelNonFilter implements ListModelFilter {

		@Override
		public boolean isMember(Object obj) {

			if (obj != null) return true;
			return false;
		}
	}
}
