/*
 * Builds the filters, comparators and cell renderer used to list saved-game summaries
 * (GameDataOverview). Each public static factory creates a new object through one lazily created
 * private instance, because the implementing classes are non-static inner classes. A GameFilter
 * selects games by result, a TimeFilter by initial clock minutes, and a GameSorter orders them by
 * turn, date or shorter clock. The renderer takes the same filter and sort codes and emphasises
 * the matching fields of each row, using colors and borders read once in the static initializers.
 */
package com.jalroto.games.SimonChess;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import com.jalroto.games.SimonChess.ChessBoardModel.GameEnding;
import com.jalroto.games.SimonChess.SimonChessStorage.GameDataOverview;

/**
 * This class contains static definitions for game list filters, sorters, and cell renderers
 */
public class GameListSupport
{
	/**
	 * The names of the available game filter options.
	 */
	public static final String[] GAME_FILTER_OPTIONS;
	/**
	 * The filter value that disables filtering on the game result.
	 */
	public static final int FILTER_DISABLED = -1;
	/**
	 * The names of the available game sort options.
	 */
	public static final String[] GAME_SORT_OPTIONS;
	/**
	 * These codes match the positions of the names in GAME_FILTER_OPTIONS and GAME_SORT_OPTIONS,
	 * so filter name index 2, "Black Won", is FILTER_ON_BLACK_WINS.
	 */
	private static final int FILTER_ON_DRAW = 0;
	private static final int FILTER_ON_WHITE_WINS = 1;
	private static final int FILTER_ON_BLACK_WINS = 2;
	private static final int FILTER_ON_UNFINISHED = 3;
	private static final int SORT_ON_DEFAULT = 0;
	private static final int SORT_ON_LAST_TURN = 1;
	private static final int SORT_ON_DATE_TIME = 2;
	private static final int SORT_ON_TIME_CONTROL = 3;
	/**
	 * Set to null by the static initializer and created on first use by getInstance.
	 */
	private static GameListSupport singleton;
	static {
		// A throwaway JList supplies the look-and-feel's default renderer and selection colors, so
		// game rows use the same colors as an ordinary list.
		JList<String> dummy = new JList<String>();
		DefaultListCellRenderer.UIResource cellRenderer = (DefaultListCellRenderer.UIResource) dummy.getCellRenderer();
		// When MacOsHooks reports macOS, the row background is plain white instead of the
		// renderer's default.
		if (MacOsHooks.isRunningMacOS(null)) {
			normalBackground = Color.WHITE;
		} else normalBackground = cellRenderer.getBackground();
		normalForeground = cellRenderer.getForeground();
		selectedForeground = dummy.getSelectionForeground();
		selectedBackground = dummy.getSelectionBackground();
		GAME_FILTER_OPTIONS = new String[] { "Draw", "White Won", "Black Won", "Unfinished" };
		GAME_SORT_OPTIONS = new String[] { "Default", "Turn", "Date/Time", "Time Control" };
		singleton = null;
	}
	/**
	 * The color used for normal backgrounds of the lists.
	 */
	public static Color normalBackground;
	/**
	 * The color used for normal foregrounds of the lists.
	 */
	public static Color normalForeground;
	/**
	 * The color to use for the background of selected list entries
	 */
	public static Color selectedBackground;
	/**
	 * The color to use for the font of selected list entries
	 */
	public static Color selectedForeground;
	/**
	 * These borders are built in a second static block because they need selectedBackground, and
	 * static blocks run in source order after the first one has set it.
	 */
	private static final Border notFocusedBorder, focusedBorder;
	static {
		// Both borders have insets of 1 top, 1 left, 2 bottom and 1 right, as does the last-row
		// border, so a row keeps the same height whether or not it has focus.
		notFocusedBorder = new CompoundBorder(new MatteBorder(0, 0, 1, 0, selectedBackground), BorderFactory.createEmptyBorder(1, 1, 1, 1));
		focusedBorder = new MatteBorder(1, 1, 2, 1, selectedBackground);
	}
	/**
	 * One panel serves every row: each call clears it and refills it with the same labels, so any
	 * per-row state has to be reset at the start of the call.
	 */
	private class AvailableGameRenderer extends JPanel implements ListCellRenderer<GameDataOverview>
	{
		private int filter, sort;
		private ListModelFilter filterByTime;
		private JLabel turnNum, whitePlayer, whiteTime, blackPlayer, blackTime, dateLabel, resultLabel;
		private Font listFont;
		
		public AvailableGameRenderer (int filterCriterion, ListModelFilter timeFilter, int sortCriterion) {
			super();
			FlowLayout myLayout = new FlowLayout(FlowLayout.LEFT);
			myLayout.setHgap(0);
			myLayout.setVgap(1);
			this.setLayout(myLayout);
			// Out-of-range codes become FILTER_DISABLED and SORT_ON_DEFAULT, which match no
			// highlighting case below.
			this.filter = (filterCriterion >= FILTER_ON_DRAW && filterCriterion <= FILTER_ON_UNFINISHED) ? filterCriterion : FILTER_DISABLED;
			this.filterByTime = timeFilter;
			this.sort = (sortCriterion >= SORT_ON_DEFAULT && sortCriterion <= SORT_ON_TIME_CONTROL) ? sortCriterion : SORT_ON_DEFAULT;
			this.turnNum = new JLabel(); this.turnNum.setOpaque(false);
			this.whitePlayer = new JLabel(); this.whitePlayer.setOpaque(false);
			this.whiteTime = new JLabel(); this.whiteTime.setOpaque(false);
			this.blackPlayer = new JLabel(); this.blackPlayer.setOpaque(false);
			this.blackTime = new JLabel(); this.blackTime.setOpaque(false);
			this.dateLabel = new JLabel(); this.dateLabel.setOpaque(false);
			this.resultLabel = new JLabel(); this.resultLabel.setOpaque(false);
			listFont = JChessBoard.TEXT_FONT.deriveFont(Font.PLAIN, 12f);
		}
		
		@Override
		public Component getListCellRendererComponent(JList<? extends GameDataOverview> list, GameDataOverview value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// Fonts and colors are reset first because the previous row may have bolded or
			// recolored these same labels.
			turnNum.setFont(listFont); whitePlayer.setFont(listFont); whiteTime.setFont(listFont); blackPlayer.setFont(listFont);
			blackTime.setFont(listFont); dateLabel.setFont(listFont); resultLabel.setFont(listFont);
			
			Color c = isSelected ? selectedForeground : normalForeground;
			turnNum.setForeground(c); whitePlayer.setForeground(c); whiteTime.setForeground(c); blackPlayer.setForeground(c);
			blackTime.setForeground(c); dateLabel.setForeground(c); resultLabel.setForeground(c);
			// Clearing the panel lets the result label be left out for unfinished games while the
			// other labels keep their order.
			this.removeAll();
				
			this.setBackground((isSelected ? selectedBackground : normalBackground));
			// Highlight color: the selection foreground on a selected row, otherwise the selection
			// background, which stands out against the normal background.
			Color textColor = (isSelected ? selectedForeground : selectedBackground);
			// The last row gets an empty border with the same insets, so no separator line is
			// drawn below it.
			if (index == list.getModel().getSize() - 1) {
				// last item
				this.setBorder(new EmptyBorder(1, 1, 2, 1));
			} else {
				this.setBorder(cellHasFocus ? focusedBorder : notFocusedBorder);
			}
			
			GameEnding stopType = value.endType;
			String toMove = null;
			// The side shown after the move number comes from the parity of lastTurnNumber: for an
			// unfinished game or an unlisted ending, 5 gives White; for the listed endings the
			// parity is reversed, so 5 gives Black.
			if (stopType == null) {
				toMove = (value.lastTurnNumber % 2 == 1) ? ".White " : ".Black ";
			} else {
				switch (stopType)
				{
				case CHECKMATE:
				case FIFTY_MOVES:
				case INSUFFICIENT_MATERIAL:
				case REPETITION:
				case STALEMATE:
					toMove = (value.lastTurnNumber % 2 == 0) ? ".White " : ".Black ";
					break;
				default:
					toMove = (value.lastTurnNumber % 2 == 1) ? ".White " : ".Black ";
				}
			}
			// Turns map to move numbers by (n-1)/2+1: turns 1 and 2 show move 1, turns 3 and 4
			// show move 2, so an unfinished game at turn 7 reads "4.White ".
			turnNum.setText(Integer.toString((value.lastTurnNumber - 1) /2 + 1) + toMove);
			whitePlayer.setText(value.whitePlayer.trim());
			// The initial clock is shown in whole minutes, with bonus seconds only when positive:
			// 300 seconds with a 5-second bonus gives "(5+5) ", and 90 seconds with no bonus gives
			// "(1) ".
			if (value.whiteBonusSeconds > 0)  {
				whiteTime.setText("(" + value.initialWhiteSeconds/60 + "+" + value.whiteBonusSeconds + ") ");
			} else {
				whiteTime.setText("(" + value.initialWhiteSeconds/60 + ") ");
			}
			blackPlayer.setText("vs " + value.blackPlayer.trim());
			if (value.blackBonusSeconds > 0)  {
				blackTime.setText("(" + value.initialBlackSeconds/60 + "+" + value.blackBonusSeconds + ") ");
			} else {
				blackTime.setText("(" + value.initialBlackSeconds/60 + ") ");
			}
			dateLabel.setText("on " + SimonChessStorage.DATE_FORMATTER.format(value.playDate) + " at " + SimonChessStorage.TIME_FORMATTER.format(value.playDate));
			// Labels are added in display order, and the left-aligned flow layout places them left
			// to right.
			add(whitePlayer); add(whiteTime); add(blackPlayer); add(blackTime); add(turnNum);
			if (value.endType != null) {
				resultLabel.setText(value.endType.displayToString() + " ");
				add(resultLabel);
			}
			add(dateLabel);
			
			// The field the list is sorted by is recolored with the highlight color; the default
			// sort highlights nothing.
			switch(sort) {
			case SORT_ON_LAST_TURN:
				turnNum.setForeground(textColor);
				break;
			case SORT_ON_DATE_TIME:
				dateLabel.setForeground(textColor);
				break;
			case SORT_ON_TIME_CONTROL:
				// Time-control sorting keys on the shorter of the two clocks, so only that side is
				// highlighted, or both sides when they are equal.
				if (value.initialWhiteSeconds > value.initialBlackSeconds) {
					// highlight black time, displays shorter time
					blackTime.setForeground(textColor);
				} else if (value.initialBlackSeconds > value.initialWhiteSeconds) {
					// highlight white time, displays shorter time
					whiteTime.setForeground(textColor);
				} else {
					// highlight both time controls
					whiteTime.setForeground(textColor); blackTime.setForeground(textColor);
				}
				break;
			}
			
			// The field that matches the result filter is bolded: the result label for draws and
			// wins, the move number for unfinished games.
			switch(filter) {
			case FILTER_ON_WHITE_WINS:
			case FILTER_ON_BLACK_WINS:
			case FILTER_ON_DRAW:
				resultLabel.setFont(listFont.deriveFont(Font.BOLD));
				break;
			case FILTER_ON_UNFINISHED:
				turnNum.setFont(listFont.deriveFont(Font.BOLD));
				break;
			}
			
			// Only a TimeFilter sets bounds. They are in minutes, and the times are truncated to whole
			// minutes as TimeFilter does; a non-positive bound disables it, so nothing is bolded.
			if (filterByTime instanceof TimeFilter)
			{
				int minTime = ((TimeFilter)filterByTime).minTimeControl;
				int maxTime = ((TimeFilter)filterByTime).maxTimeControl;
				int white = value.initialWhiteSeconds/60, black = value.initialBlackSeconds/60;
				if (minTime > 0 && white >= minTime && white <= maxTime) whiteTime.setFont(listFont.deriveFont(Font.BOLD));
				if (minTime > 0 && black >= minTime && black <= maxTime) blackTime.setFont(listFont.deriveFont(Font.BOLD));
			}

			// The same panel is returned for every row; JList paints it at once, so the next call
			// may refill it.
			return this;
		}
		
	}
	/**
	 * Unknown sort codes fall through to the summaries' own compareTo.
	 */
	private class GameSorter implements Comparator<GameDataOverview>
	{
		private int sortOption;
		
		public GameSorter (int sortOption) { this.sortOption = sortOption; }

		@Override
		public int compare(GameDataOverview o1, GameDataOverview o2)
		{
			switch (sortOption) {
			// Ascending, so games with fewer turns come first.
			case SORT_ON_LAST_TURN: return (o1.lastTurnNumber - o2.lastTurnNumber);
			// Negated so that the newest games come first.
			case SORT_ON_DATE_TIME: return -(o1.playDate.compareTo(o2.playDate));
			case SORT_ON_TIME_CONTROL:
				// shorter time takes precedence
				int white1 = o1.initialWhiteSeconds, white2 = o2.initialWhiteSeconds, black1 = o1.initialBlackSeconds, black2 = o2.initialBlackSeconds, min1, min2;
				// Each game's key is its shorter initial clock: a 300-versus-600-second game keys
				// on 300, so it sorts after a 180-versus-900-second game, which keys on 180.
				min1 = white1 - black1 > 0 ? black1 : white1;
				min2 = white2 - black2 > 0 ? black2 : white2;
				return min1 - min2;
			default: return o1.compareTo(o2);
			}
		}

		/**
		 * Two sorters are equal exactly when their sort codes match.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof GameSorter)) return false;
			GameSorter g = (GameSorter)obj;
			if (this.sortOption == g.sortOption) return true;
			return false;
		}
		
	}

	/**
	 * Each call returns a new object; only the static colors and borders are shared.
	 */
	public static ListModelFilter getGameFilter (int filterCriterion) { return getInstance().newGameFilter(filterCriterion); }
	
	public static ListModelFilter getGameFilter (int minTimeControl, int maxTimeControl) { return getInstance().newGameFilter(minTimeControl, maxTimeControl); }
	
	public static Comparator<GameDataOverview> getGameSorter (int sortCriterion) { return getInstance().newGameSorter(sortCriterion); }
	
	public static ListCellRenderer<GameDataOverview> getCellRenderer (int filterCriterion, ListModelFilter timeFilter, int sortCriterion) { return getInstance().newCellRenderer(filterCriterion, timeFilter, sortCriterion); }
	
	/**
	 * Creates on first call the one enclosing instance that is needed to construct the inner
	 * classes.
	 */
	private static GameListSupport getInstance() { if (singleton == null) singleton = new GameListSupport(); return singleton; }
	
	private GameListSupport() { }
	
	private ListModelFilter newGameFilter (int filterCriterion) { return new GameFilter(filterCriterion); }
	
	private ListModelFilter newGameFilter (int minTimeControl, int maxTimeControl) { return new TimeFilter(minTimeControl, maxTimeControl); }
	
	private Comparator<GameDataOverview> newGameSorter (int sortCriterion) { return new GameSorter(sortCriterion); }
	
	private ListCellRenderer<GameDataOverview> newCellRenderer (int filterCriterion, ListModelFilter timeFilter, int sortCriterion) { return new AvailableGameRenderer(filterCriterion, timeFilter, sortCriterion); }
	
	private class GameFilter implements ListModelFilter
	{
		private int filterOption;
		
		public GameFilter (int option) { filterOption = option; }

		@Override
		public boolean isMember(Object o)
		{
			if (!(o instanceof GameDataOverview)) return false;
			// Codes outside the option list, FILTER_DISABLED included, accept every summary.
			if (filterOption < 0 || filterOption >= GAME_FILTER_OPTIONS.length) return true;
			GameDataOverview g = (GameDataOverview)o;
			switch (filterOption) {
			case FILTER_ON_DRAW:
				// An unfinished game has no ending, so it is never a draw; the check also keeps
				// the switch below from receiving null.
				if (g.endType == null) return false;
				switch (g.endType) {
				case AGREEMENT_DRAW:
				case FIFTY_MOVES:
				case INSUFFICIENT_MATERIAL:
				case REPETITION:
				case STALEMATE:
				case TIMEOUT_VS_INSUFFICIENT_MATERIAL: return true;
				default: return false;
				}
			case FILTER_ON_WHITE_WINS:
				// The winner of a decisive ending is decided by parity: an even lastTurnNumber
				// counts for White and an odd one for Black, so a checkmate at turn 6 passes only
				// the White filter.
				if (g.endType == GameEnding.CHECKMATE || g.endType == GameEnding.RESIGNATION || g.endType == GameEnding.TIMEOUT) {
					if (g.lastTurnNumber % 2 == 0) return true;
					else return false;
				} else return false;
			case FILTER_ON_BLACK_WINS:
				if (g.endType == GameEnding.CHECKMATE || g.endType == GameEnding.RESIGNATION || g.endType == GameEnding.TIMEOUT) {
					if (g.lastTurnNumber % 2 != 0) return true;
					else return false;
				} else return false;
			case FILTER_ON_UNFINISHED:
				return g.endType == null;
			}
			return false;
		}
		
	}
	
	private class TimeFilter implements ListModelFilter
	{
		private int minTimeControl, maxTimeControl;
		
		public TimeFilter (int minControl, int maxControl) { minTimeControl = minControl; maxTimeControl = maxControl; }

		@Override
		public boolean isMember(Object o)
		{
			if (!(o instanceof GameDataOverview)) return false;
			// A non-positive bound on either side turns the filter off, and every summary passes.
			if (minTimeControl <= 0 || maxTimeControl <= 0) return true;
			GameDataOverview g = (GameDataOverview)o;
			// Seconds are truncated to whole minutes, so 359 seconds counts as 5.
			int white = g.initialWhiteSeconds/60, black = g.initialBlackSeconds/60;
			// A game passes if either player's clock lies within the inclusive range: bounds of 3
			// to 5 accept a 300-versus-600-second game through White's clock.
			if ((white >= minTimeControl && white <= maxTimeControl) || (black >= minTimeControl && black <= maxTimeControl)) return true;
			return false;
		}
		
	}
}
