/*
 * Builds the Swing side panel that drives a ChessBoardModel, using a CardLayout to switch among
 * five cards: game entry, active game, saved-game loading, online, and review. The panel listens
 * both to its own controls and to the model, and tells model events apart from button clicks by
 * checking whether the event source is boardModel. The load card shows the model's saved games
 * through stacked SubListModel wrappers that sort and filter them. Loading a game restores it in
 * the model and fills the entry fields read-only. Start reads the fields, assigns player1 and
 * player2 to white and black, and calls configureGame; the mode buttons stay disabled until the
 * model fires SHOW_CREATE_PANEL_ID.
 */
package com.jalroto.games.SimonChess;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Comparator;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ChessControlPanel extends JPanel implements ActionListener, FocusListener, ListSelectionListener{
    /**
     * Card names for controlDisplays; each must match between the addLayoutComponent calls in the
     * constructor and every show call, because CardLayout.show does nothing for a name it does not
     * know.
     */
    private final static String
	LOCAL_ENTRY_PANEL="localEntryPanel",
	LOCAL_ACTIVE_PANEL="localActivePanel",
	LOAD_PANEL="loadPanel",
	ONLINE_PANEL="onlinePanel",
	REVIEW_PANEL="reviewPanel";
    /**
     * Base font for the panel; every other size and weight used below is derived from this plain
     * 20pt copy of the board's font.
     */
    private Font TEXT_FONT=JChessBoard.TEXT_FONT.deriveFont(Font.PLAIN, 20f);
	/*  ASSEMBLAGE OF THE UI  */
    private JPanel
	layoutPanel,
	createLoadPanel;
    /**
     * Makes the Create and Load toggles mutually exclusive; actionPerformed also reads
     * createButton.isSelected() to pick which card the Local button returns to.
     */
    private ButtonGroup createLoadGroup;
    private JToggleButton
	createButton,
	loadPanelButton;
    private JPanel localOnlinePanel;
    private ButtonGroup localOnlineGroup;
    private JToggleButton
	localButton,
	onlineButton;
    private JPanel controlPanel;
    /**
     * Chooses which of the five cards added to controlPanel is visible; the first card added,
     * localEntryPanel, is the one shown at start.
     */
    private CardLayout controlDisplays;
    	/* Beginning playing a new local game */
    	private JPanel
	    loadPanel;
	    /**
	     * Starts on the model's games list; updateListDisplay later replaces its model with
	     * filtered and sorted wrappers.
	     */
	    private JList<SimonChessStorage.GameDataOverview> loadList;
	    /**
	     * Not in a ButtonGroup, so its exclusivity with the two filter checkboxes is kept by hand
	     * in actionPerformed.
	     */
	    private JRadioButton noFilterButton;
	    private JCheckBox outcomeFilterBox;
	    private JComboBox<String> outcomeFilterDropDown;
	    private JCheckBox timeFilterBox;
	    /**
	     * Bounds of the time-control filter; updateListDisplay parses their text and reads them
	     * only while timeFilterBox is checked.
	     */
	    private NumericTextField
		minTimeFilterField,
		maxTimeFilterField;
	    private JComboBox<String> sortDropDown;
	private JButton
	    clearSelectionButton;
	private JPanel localEntryPanel;
	private JTextField
	    p1NameField,
	    p2NameField;
	/**
	 * Index 0 is Random, 1 is Player1 and 2 is Player2; startGame uses the index directly as the
	 * code for which player takes white.
	 */
	private JComboBox<String> localColorDropP1;
	/**
	 * The time fields hold minutes and the bonus fields hold seconds, as their tooltips and the
	 * conversion by 60 in startGame and prepEntryPanel show.
	 */
	private NumericTextField 
	    p1TimeField,
	    p1BonusField,
	    p2TimeField,
	    p2BonusField;
	private JButton startButton,
	    localLoadButton;
	private JPanel localActivePanel;
	private JButton localResignButton;
	private JPanel reviewPanel;
	private JButton exitReviewButton,
	    reviewSaveButton;
    	/* Playing a new on-line game */
    private JPanel onlinePanel;


    private JButton
	quitButton,
	localSaveButton;
    /**
     * The one model this panel both listens to and drives; every game action goes through it.
     */
    private ChessBoardModel boardModel;


    public ChessControlPanel(ChessBoardModel boardModel){
	this.boardModel=boardModel;
	// Registers for model events; actionPerformed tells them apart from clicks on this panel's own
	// controls because their source is boardModel.
	boardModel.addActionListener(this);
	setLayout(new BorderLayout());
	layoutPanel=new JPanel(new BorderLayout());


	createLoadPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
	    createButton=new JToggleButton("Create", true);
	    loadPanelButton=new JToggleButton("Load");
	    createButton.addActionListener(this);
	    loadPanelButton.addActionListener(this);
	    // The group makes only one toggle selected at a time; createButton starts selected to
	    // match the entry card shown first.
	    createLoadGroup=new ButtonGroup();

	    createButton.setPreferredSize(new Dimension(120,40));
	    loadPanelButton.setPreferredSize(new Dimension(120,40));
	    createButton.setFont(TEXT_FONT.deriveFont(25f));
	    loadPanelButton.setFont(TEXT_FONT.deriveFont(25f));

	    createLoadGroup.add(createButton);
	    createLoadGroup.add(loadPanelButton);
	    createLoadPanel.add(createButton);
	    createLoadPanel.add(loadPanelButton);

	localOnlinePanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
	    localButton=new JToggleButton("Local", true);
	    onlineButton=new JToggleButton("Online");
	    onlineButton.setPreferredSize(new Dimension(100,35));
	    localButton.setPreferredSize(new Dimension(100,35));
	    localButton.setFont(TEXT_FONT.deriveFont(22f));
	    onlineButton.setFont(TEXT_FONT.deriveFont(22f));
	    localButton.addActionListener(this);
	    onlineButton.addActionListener(this);
	    // Keeps Local and Online mutually exclusive; only Online switches to its own card.
	    localOnlineGroup=new ButtonGroup();

	    localOnlineGroup.add(localButton);
	    localOnlineGroup.add(onlineButton);

	    localOnlinePanel.add(localButton);
	    localOnlinePanel.add(onlineButton);

	    controlDisplays=new CardLayout();
	controlPanel=new JPanel(controlDisplays);

	    /* LOCAL GAME PANEL */
	    loadPanel=new JPanel(new BorderLayout());
		JPanel filterSortPanel
		    =new JPanel(new BorderLayout());
		    JPanel filterPanel=new JPanel(new GridLayout(3,1));
			TitledBorder titleBorder=new TitledBorder("Filter \u24d8");
			titleBorder.setTitleFont(TEXT_FONT.deriveFont(Font.BOLD, 16f));
			filterPanel.setBorder(titleBorder);
			filterPanel.setToolTipText("<html>The criteria by which a saved<br>"
			    +"game passes through the filter<br>will appear bolded in "
			    +"the<br>description.</html>");
			JPanel loadRow1=new JPanel(new FlowLayout(FlowLayout.LEFT));
			// Starts selected, so the list opens unfiltered; the two checkboxes below start
			// cleared and their inputs disabled to match.
			noFilterButton=new JRadioButton("none");
				noFilterButton.addActionListener(this);
				noFilterButton.setSelected(true);
				noFilterButton.setFont(TEXT_FONT.deriveFont(15f));
			loadRow1.add(noFilterButton);
			JPanel loadRow2=new JPanel(new FlowLayout(FlowLayout.LEFT));
			outcomeFilterBox=new JCheckBox("by outcome");
				outcomeFilterBox.addActionListener(this);
				outcomeFilterBox.setFont(TEXT_FONT.deriveFont(15f));
			outcomeFilterDropDown
			    =new JComboBox<String>(GameListSupport.GAME_FILTER_OPTIONS);
				// Enabled only while outcomeFilterBox is checked; its index is passed both to
				// getGameFilter and, through filterSelection, to the cell renderer.
				outcomeFilterDropDown.setEnabled(false);
				outcomeFilterDropDown.setFont(TEXT_FONT.deriveFont(15f));
				outcomeFilterDropDown.addActionListener(this);
			loadRow2.add(outcomeFilterBox);
			loadRow2.add(outcomeFilterDropDown);
			JPanel loadRow3=new JPanel(new FlowLayout(FlowLayout.LEFT));
			timeFilterBox=new JCheckBox("by time control");
				timeFilterBox.addActionListener(this);
				timeFilterBox.setFont(TEXT_FONT.deriveFont(15f));
			// Both bound fields start disabled; timeFilterBox enables them, and their action
			// events go to updateListDisplay so the list is rebuilt from the new range.
			minTimeFilterField=new NumericTextField(1,1,99);
				minTimeFilterField.addFocusListener(this);
				minTimeFilterField.setEnabled(false);
				minTimeFilterField.addActionListener(this);
				minTimeFilterField.setFont(TEXT_FONT.deriveFont(15f));
			maxTimeFilterField=new NumericTextField(99,1,99);
				maxTimeFilterField.addFocusListener(this);
				maxTimeFilterField.setEnabled(false);
				maxTimeFilterField.addActionListener(this);
				maxTimeFilterField.setFont(TEXT_FONT.deriveFont(15f));
				minTimeFilterField.setRangeField(maxTimeFilterField, true);
				minTimeFilterField.setNotifyOnValidChange(true);
				maxTimeFilterField.setNotifyOnValidChange(true);
				JLabel dashLabel=new JLabel("-");
				JLabel timeInfoLabel=new JLabel("\u24d8");
				timeInfoLabel.setFont(TEXT_FONT.deriveFont(15f));
				timeInfoLabel.setToolTipText("<html>If either player's inital time<br>"
				    +"is within the inclusive range<br> the game will appear</html>.");
				dashLabel.setFont(TEXT_FONT);
			loadRow3.add(timeFilterBox);
			loadRow3.add(minTimeFilterField);
			loadRow3.add(dashLabel);
			loadRow3.add(maxTimeFilterField);
			loadRow3.add(timeInfoLabel);
		    JPanel loadRow4=new JPanel(new FlowLayout(FlowLayout.LEFT));
		    TitledBorder titleBorder2=new TitledBorder("Sort by \u24d8");
			titleBorder2.setTitleFont(TEXT_FONT.deriveFont(Font.BOLD,16f));
			loadRow4.setBorder(titleBorder2);
			// The selected index picks the comparator in updateListDisplay and is also passed to
			// the renderer so the sort field can be shown in the cell.
			sortDropDown=new JComboBox<String>(GameListSupport.GAME_SORT_OPTIONS);
			sortDropDown.setFont(TEXT_FONT.deriveFont(15f));
			sortDropDown.addActionListener(this);
			loadRow4.add(sortDropDown);
			
			loadRow4.setToolTipText("<html>The criteria being used to sort<br>"+
				"will appear a different<br> color in"
				+"<br>the game description.</html>");
		    filterPanel.add(loadRow1);
		    filterPanel.add(loadRow2);
		    filterPanel.add(loadRow3);
	    filterSortPanel.add(filterPanel, BorderLayout.NORTH);
	    filterSortPanel.add(loadRow4, BorderLayout.SOUTH);
	    loadPanel.add(filterSortPanel, BorderLayout.NORTH);

	    JPanel localLoadPanel=new JPanel(new GridBagLayout());
		localLoadButton=new JButton("Load");
		// Only the height of 97 matters here, because BorderLayout stretches a SOUTH component to
		// the full width whatever its preferred width.
		Dimension loadDimension=new Dimension(0, 97);
		localLoadPanel.setPreferredSize(loadDimension);
			localLoadButton.addActionListener(this);
			localLoadButton.setFont(TEXT_FONT.deriveFont(Font.BOLD,25f));
			localLoadButton.setEnabled(false);
		// One constraints object is reused for every GridBag layout in the constructor; each block
		// resets gridy and weighty, while fields it does not set carry over from earlier blocks.
		GridBagConstraints gbc=new GridBagConstraints();
		    gbc.gridy=0;
		    // Equal weights of .5 on the struts above and below, with 0 on the button, split the
		    // spare height evenly and keep the Load button vertically centered.
		    gbc.weighty=.5;
		localLoadPanel.add(Box.createVerticalStrut(1), gbc);
		    gbc.gridy++;
		    gbc.weighty=0;
		localLoadPanel.add(localLoadButton,gbc);
		    gbc.gridy++;
		    gbc.weighty=.5;
		localLoadPanel.add(Box.createVerticalStrut(1), gbc);
	    loadList=new WidthLimitedJList<>(
		boardModel.getGamesList(),200);
	
		// With single selection, getSelectedValue in the Load handler names exactly one saved
		// game.
		loadList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		loadList.setVisibleRowCount(12);
		// valueChanged enables the Load button only while a row is selected.
		loadList.addListSelectionListener(this);
		// These arguments match what updateListDisplay passes when no outcome filter is on,
		// no filter is built (null) and the first sort option (0) is chosen.
		loadList.setCellRenderer(GameListSupport.getCellRenderer(GameListSupport.FILTER_DISABLED, null, 0));
	    loadPanel.add(new JScrollPane(loadList
			,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
			,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED)
			,BorderLayout.CENTER);
	    loadPanel.add(localLoadPanel,BorderLayout.SOUTH);



		localEntryPanel=new JPanel(new GridBagLayout());
		FlowLayout p1NameLayout=new FlowLayout(FlowLayout.CENTER);
		p1NameLayout.setHgap(1);
		JPanel p1NamePanel=new JPanel(p1NameLayout);
		    JLabel p1NameLabel=new JLabel("Player1 name:");
		    // Guest1 and Guest2 are the same default names that the Clear Selection handler passes
		    // back to the model.
		    p1NameField=new JTextField("Guest1", 5);
		    p1NameField.addFocusListener(this);
		    p1NameLabel.setFont(TEXT_FONT);
		    p1NameField.setFont(TEXT_FONT);
		p1NamePanel.add(p1NameLabel);
		p1NamePanel.add(p1NameField);
		
		FlowLayout p2NameLayout=new FlowLayout(FlowLayout.CENTER);
		p2NameLayout.setHgap(1);
		JPanel p2NamePanel=new JPanel(p2NameLayout);
		    JLabel p2NameLabel=new JLabel("Player2 name:");
		    p2NameField=new JTextField("Guest2", 5);
		    p2NameField.addFocusListener(this);
		    p2NameLabel.setFont(TEXT_FONT);
		    p2NameField.setFont(TEXT_FONT);
		p2NamePanel.add(p2NameLabel);
		p2NamePanel.add(p2NameField);
			
		FlowLayout p1TimeLayout=new FlowLayout(FlowLayout.CENTER);
		p1TimeLayout.setHgap(6);
		JPanel p1TimePanel=new JPanel(p1TimeLayout);
		    JLabel p1TimeLabel=new JLabel("Player1: ");
		    // Default of 5 minutes, which equals the 300 seconds the Clear Selection handler
		    // configures; the bonus defaults to 0 seconds.
		    p1TimeField=new NumericTextField(5,1,99);
		    JLabel p1BonusLabel=new JLabel("+");
		    p1BonusField=new NumericTextField(0, 0, 99);
		    p1TimeLabel.setFont(TEXT_FONT);
		    p1TimeField.setFont(TEXT_FONT);
		    p1TimeField.setToolTipText("<html>The initial number of minutes<br>"+
			"player1 has to complete<br>all their moves this game.</html>");
		    p1TimeField.addFocusListener(this);
		    p1BonusLabel.setFont(TEXT_FONT);
		    p1BonusField.setFont(TEXT_FONT);
		    p1BonusField.setToolTipText("<html>The number of seconds added<br>"+
			"to player1's remaining time<br>every time they get the move.</html>");
		    p1BonusField.addFocusListener(this);
		p1TimePanel.add(p1TimeLabel);
		p1TimePanel.add(p1TimeField);
		p1TimePanel.add(p1BonusLabel);
		p1TimePanel.add(p1BonusField);

		FlowLayout p2TimeLayout=new FlowLayout(FlowLayout.CENTER);
		p2TimeLayout.setHgap(6);
		JPanel p2TimePanel=new JPanel(p2TimeLayout);
		    JLabel p2TimeLabel=new JLabel("Player2: ");
		    p2TimeField=new NumericTextField(5,1,99);
		    JLabel p2BonusLabel=new JLabel("+");
		    p2BonusField=new NumericTextField(0, 0, 99);
		    p2TimeLabel.setFont(TEXT_FONT);
		    p2TimeField.setFont(TEXT_FONT);
		    p2TimeField.addFocusListener(this);
		    p2TimeField.setToolTipText("<html>The initial number of minutes<br>"+
			"player2 has to complete<br>all their moves this game.</html>");
		    p2BonusLabel.setFont(TEXT_FONT);
		    p2BonusField.setFont(TEXT_FONT);
		    p2BonusField.setToolTipText("<html>The number of seconds added<br>"+
			"to player2's remaining time<br>every time they get the move.</html>");
		    p2BonusField.addFocusListener(this);
		p2TimePanel.add(p2TimeLabel);
		p2TimePanel.add(p2TimeField);
		p2TimePanel.add(p2BonusLabel);
		p2TimePanel.add(p2BonusField);
			
		FlowLayout colorLayout=new FlowLayout(FlowLayout.CENTER);
		colorLayout.setHgap(0);
		JPanel localColorPanel=new JPanel(colorLayout);
		JLabel localColorLabel=new JLabel("Played by:");
		    // Entry order matters: startGame treats index 1 as player1 on white and index 2 as
		    // player2 on white.
		    localColorDropP1=new JComboBox<>(new String[]
			{"Random","Player1","Player2"});
		    localColorLabel.setFont(TEXT_FONT);
		    localColorDropP1.setFont(TEXT_FONT);
		localColorPanel.add(localColorLabel);
		localColorPanel.add(localColorDropP1);

		startButton=new JButton("Start");
		startButton.setPreferredSize(new Dimension(110,40));
		startButton.addActionListener(this);
		startButton.setFont(TEXT_FONT.deriveFont(Font.BOLD, 25f));
		clearSelectionButton=new JButton("Clear Selection");
		clearSelectionButton.setPreferredSize(new Dimension(175,40));
		clearSelectionButton.addActionListener(this);
		clearSelectionButton.setFont(TEXT_FONT);
		// Hidden until a saved game is loaded; startGame and the button's own handler hide it
		// again.
		clearSelectionButton.setVisible(false);

		JPanel namePanel=new JPanel(new GridLayout(2,1));
			TitledBorder nameBorder=new TitledBorder("Player Entry");
			nameBorder.setTitleFont(TEXT_FONT.deriveFont(Font.BOLD, 20f));
			namePanel.setBorder(nameBorder);
		namePanel.add(p1NamePanel);
		namePanel.add(p2NamePanel);

		JPanel timeControlPanel=new JPanel(new GridLayout(2,1));
		timeControlPanel.setToolTipText(
		    "<html>Hover your mouse over an entry field<br>"+
		    "for more information on time controls.</html>");
			TitledBorder timeBorder=new TitledBorder(
				 "Time Controls \u24d8");
			timeBorder.setTitleFont(TEXT_FONT.deriveFont(Font.BOLD, 20f));
			timeControlPanel.setBorder(timeBorder);
		timeControlPanel.add(p1TimePanel);
		timeControlPanel.add(p2TimePanel);

		TitledBorder colorBorder=
		    new TitledBorder("White Pieces");
			colorBorder.setTitleFont(TEXT_FONT.deriveFont(Font.BOLD, 20f));
			localColorPanel.setBorder(colorBorder);
				// Struts at the top and near the bottom take the larger weights, so the spare
				// height goes around the entry groups rather than between them.
				gbc.gridx=0;
				gbc.gridy=0;
				gbc.gridheight=1;
				gbc.gridwidth=1;
				gbc.weighty=.15;
			localEntryPanel.add(Box.createVerticalStrut(1),gbc);
				gbc.gridy++;
				gbc.weighty=.1;
			localEntryPanel.add(namePanel,gbc);
				gbc.gridy++;
			localEntryPanel.add(timeControlPanel,gbc);
				gbc.gridy++;
				gbc.weighty=.1;
			localEntryPanel.add(localColorPanel,gbc);
				gbc.gridy++;
			localEntryPanel.add(clearSelectionButton,gbc);
				gbc.gridy++;
				gbc.weighty=.15;
			localEntryPanel.add(Box.createVerticalStrut(1),gbc);
				gbc.gridy++;
				gbc.weighty=.05;
			localEntryPanel.add(startButton,gbc);
				gbc.gridy++;
				gbc.weighty=.03;
			localEntryPanel.add(Box.createVerticalStrut(1),gbc);

	   localActivePanel=new JPanel(new GridBagLayout());   
		// Ends the game as an agreed draw through forceEnd, or discards it if it has barely begun.
		quitButton=new JButton("Quit (draw)");
		quitButton.setFont(TEXT_FONT);
		quitButton.addActionListener(this);
		localResignButton=new JButton("Resign");
		localResignButton.setFont(TEXT_FONT);
		localResignButton.addActionListener(this);
		JPanel localSavePanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		localSaveButton=new JButton("Save");
		localSaveButton.setFont(TEXT_FONT);
		localSaveButton.addActionListener(this);
		localSavePanel.add(localSaveButton);
		localSaveButton.setPreferredSize(new Dimension(152,33));

		JPanel exitPanel=new JPanel(new GridLayout(2,1));
		    TitledBorder exitBorder=new TitledBorder("Exit Game");
		    exitBorder.setTitleFont(TEXT_FONT.deriveFont(Font.BOLD));
		    exitPanel.setBorder(exitBorder);
		exitPanel.add(quitButton);
		exitPanel.add(localResignButton);

		    gbc.gridx=0;
		    gbc.gridy=0;
		    // Weights of .45 on both outer struts center the exit and save controls vertically in
		    // the active-game card.
		    gbc.weighty=.45;
		localActivePanel.add(Box.createVerticalStrut(1),gbc);
		    gbc.gridy++;
		    gbc.weighty=0;
		localActivePanel.add(exitPanel,gbc);
		    gbc.gridy++;
		    gbc.weighty=.1;
		localActivePanel.add(localSavePanel,gbc);
		    gbc.gridy++;
		    gbc.weighty=.45;
		localActivePanel.add(Box.createVerticalStrut(1),gbc);

	    /* ONLINE GAME PANEL */
	    onlinePanel=new JPanel(new BorderLayout());
	    JLabel temporaryLabel=new JLabel("In development.",JLabel.CENTER);
	    temporaryLabel.setFont(TEXT_FONT);
	    onlinePanel.add(temporaryLabel,BorderLayout.CENTER);

	
	reviewPanel=new JPanel(new GridBagLayout());
	    // Holds the Save and Exit buttons for the review card; its fixed 200 by 100 preferred size
	    // keeps the two grid cells the same size.
	    JPanel reviewTitlePanel=new JPanel(new GridLayout(2,1));
	    reviewTitlePanel.setPreferredSize(new Dimension(200,100));
	    TitledBorder reviewBorder=new TitledBorder("Review Options");
	    reviewBorder.setTitleFont(TEXT_FONT.deriveFont(Font.BOLD, 16f));
	    reviewTitlePanel.setBorder(reviewBorder);
	    exitReviewButton=new JButton("Exit");
	    reviewSaveButton=new JButton("Save");
	    exitReviewButton.setFont(TEXT_FONT);
	    reviewSaveButton.setFont(TEXT_FONT);
	    exitReviewButton.addActionListener(this);
	    reviewSaveButton.addActionListener(this);
	    reviewTitlePanel.add(reviewSaveButton);
	    reviewTitlePanel.add(exitReviewButton);
		gbc.gridy=0;
		gbc.weighty=.35;
	    reviewPanel.add(Box.createVerticalStrut(1),gbc);
		gbc.gridy++;
		gbc.weighty=.1;
	    reviewPanel.add(reviewTitlePanel,gbc);
		gbc.gridy++;
		gbc.weighty=.5;
	    reviewPanel.add(Box.createVerticalStrut(1),gbc);

	// createLoadPanel sits in the north of this panel, and layoutPanel, added below without a
	// constraint, fills the center.
	add(createLoadPanel,BorderLayout.NORTH);
	layoutPanel.add(localOnlinePanel,BorderLayout.NORTH);
	// Adding the cards makes them children of controlPanel; the named addLayoutComponent calls
	// that follow register the names that show() looks up.
	controlPanel.add(localEntryPanel);
	controlPanel.add(localActivePanel);
	controlPanel.add(loadPanel);
	controlPanel.add(onlinePanel);
	controlPanel.add(reviewPanel);
	controlDisplays.addLayoutComponent(localEntryPanel, LOCAL_ENTRY_PANEL);
	controlDisplays.addLayoutComponent(localActivePanel, LOCAL_ACTIVE_PANEL);
	controlDisplays.addLayoutComponent(loadPanel, LOAD_PANEL);
	controlDisplays.addLayoutComponent(onlinePanel, ONLINE_PANEL);
	controlDisplays.addLayoutComponent(reviewPanel, REVIEW_PANEL);
	layoutPanel.add(controlPanel,BorderLayout.CENTER);
	add(layoutPanel);
	// Stays visible no matter which card is showing inside it.
	setVisible(true);
    }
    
    /**
     * Fires on every selection change, including the clearing that JList.setModel causes in
     * updateListDisplay, so the Load button is disabled whenever the list is rebuilt.
     */
    @Override
    public void valueChanged(ListSelectionEvent e){
	if(loadList.getSelectedValue()==null)
	    localLoadButton.setEnabled(false);
	else
	    localLoadButton.setEnabled(true);
    }

    /**
     * Routes every event by its source identity; each control registered with this listener has
     * its own branch.
     */
    @Override
    public void actionPerformed(ActionEvent e){
	Object src=e.getSource();
	// Model events carry their meaning in the event ID rather than in the source.
	if (src==boardModel){
	    int id=e.getID();
	    // Undoes what startGame and a load did: it re-enables the four mode toggles, shows the
	    // entry card and unlocks the entry fields.
	    if (id==ChessBoardModel.SHOW_CREATE_PANEL_ID){
		createButton.setEnabled(true);
		loadPanelButton.setEnabled(true);
		localButton.setEnabled(true);
		onlineButton.setEnabled(true);
		controlDisplays.show(controlPanel, LOCAL_ENTRY_PANEL);
		enableComponents(true);
	    } else if (id==ChessBoardModel.TURN_NUMBER_ID){
		// Blocks Start while the model reports the game as ended, for example after a finished
		// saved game has been restored.
		if (boardModel.hasEnded()){
		    startButton.setEnabled(false);
		} else
		    startButton.setEnabled(true);
	    }
	}
	else if (src==createButton){
	    controlDisplays.show(controlPanel, LOCAL_ENTRY_PANEL);
	}
	else if (src==loadPanelButton){
	    controlDisplays.show(controlPanel, LOAD_PANEL);
	}
	else if (src==clearSelectionButton){
	    // Resets the model to defaults of Guest1 and Guest2 with 300 seconds each and no bonus;
	    // prepEntryPanel then reads them back, so the fields show 300/60 = 5 minutes and become
	    // editable again.
	    clearSelectionButton.setVisible(false);
	    boardModel.configureGame(
		ChessBoardModel.GameType.LOCAL,
		false /*gameStarted */,
		"Guest1",
		"Guest2",
		true,
		300,
		300,
		0,
		0,
		true);
	    prepEntryPanel(true);
	} else if (src==noFilterButton){
	    // "no Filter" button selected:
	    outcomeFilterBox.setSelected(false);
	    timeFilterBox.setSelected(false);
	    outcomeFilterDropDown.setEnabled(false);
	    minTimeFilterField.setEnabled(false);
	    maxTimeFilterField.setEnabled(false);
	    updateListDisplay();
	} else if (src==outcomeFilterBox){
	    // Checking either filter clears the none option, which is kept exclusive by hand.
	    noFilterButton.setSelected(false);
	    outcomeFilterDropDown.setEnabled(outcomeFilterBox.isSelected());
	    updateListDisplay();
	} else if (src==outcomeFilterDropDown){
	    updateListDisplay();
	} else if (src==minTimeFilterField ||
		     src==maxTimeFilterField){
	    updateListDisplay();
	} else if (src==timeFilterBox){
	    noFilterButton.setSelected(false);
	    minTimeFilterField.setEnabled(timeFilterBox.isSelected());
	    maxTimeFilterField.setEnabled(timeFilterBox.isSelected());
	    updateListDisplay();
	} else if (src==sortDropDown){
	    updateListDisplay();
	} else if (src==localLoadButton){
	    // Reachable only with a selected row, because valueChanged keeps the Load button disabled
	    // otherwise, so selection is not null here.
	    clearSelectionButton.setVisible(true);
	    SimonChessStorage.GameDataOverview selection=loadList.getSelectedValue();
	    String loadMeFile=selection.gameFile;
	    // Returns null on success, otherwise a message that is shown in the error dialog.
	    String loadMsg=boardModel.restoreGame(selection.gameID, true);
	    // Runs before the fields below are filled from the selection, so the saved player names
	    // and times overwrite what it read from the model.
	    prepEntryPanel(false);
	    if (loadMsg!=null){
		JOptionPane.showMessageDialog(this,
		     "File '"+loadMeFile+"' failed to load: "+loadMsg
		    ,"Loading Error", JOptionPane.ERROR_MESSAGE);
	    } else {
		System.out.println("File '"+loadMeFile+"' loaded successfully.");
	    }
	    p1NameField.setText(selection.whitePlayer);
	    p2NameField.setText(selection.blackPlayer);
	    // Integer division turns saved seconds into whole minutes: 330 seconds shows as 5.
	    p1TimeField.setText(Integer.toString(selection.initialWhiteSeconds/60));
	    p2TimeField.setText(Integer.toString(selection.initialBlackSeconds/60));
	    p1BonusField.setText(Integer.toString(selection.whiteBonusSeconds));
	    p2BonusField.setText(Integer.toString(selection.blackBonusSeconds));
	    // Index 1 puts player1 on white, which matches whitePlayer being copied into the player1
	    // field above.
	    localColorDropP1.setSelectedIndex(1);

	    // Keeps the toggles consistent with the entry card shown next; the ButtonGroup deselects
	    // loadPanelButton.
	    createButton.setSelected(true);
	    // Locking the fields marks the game as restored: startGame reads p1NameField.isEnabled()
	    // and passes false as its new-game flag.
	    enableComponents(false);
	    controlDisplays.show(controlPanel, LOCAL_ENTRY_PANEL);
	} else if (src==localButton){
	    // Returns to whichever card the Create/Load toggles currently select.
	    if (createButton.isSelected())
		controlDisplays.show(controlPanel, LOCAL_ENTRY_PANEL);
	    else
		controlDisplays.show(controlPanel, LOAD_PANEL);
	} else if (src==onlineButton){
	    controlDisplays.show(controlPanel, ONLINE_PANEL);
	} else if (src==startButton){
	    startGame();
	} else if (src==quitButton){ forceEnd(ChessBoardModel.GameEnding.AGREEMENT_DRAW);
	} else if (src==localResignButton){ forceEnd(ChessBoardModel.GameEnding.RESIGNATION);
	} else if (src==localSaveButton || src==reviewSaveButton){
	    // Collects the failure text; saveGame returns the file name on success and null on
	    // failure.
	    StringBuffer failureInfo=new StringBuffer();
	    String fileName=boardModel.saveGame(failureInfo);
	    if (fileName!=null)
		System.out.println("Successfully saved game file "
		    +fileName+".");
	    else
		JOptionPane.showMessageDialog(this,
		    failureInfo.toString(), "Saving Error", JOptionPane.ERROR_MESSAGE);
	} else if (src==exitReviewButton){
	    // Discards the reviewed game and any recorded ending before returning to the entry card.
	    boardModel.setFreshBoard();
	    boardModel.resetGameEnding();
	    controlDisplays.show(controlPanel, LOCAL_ENTRY_PANEL);
	}
    }

    /**Displays the panel used to navigate through a completed
     * game.
     */
    public void showReviewPanel(){
	controlDisplays.show(controlPanel, REVIEW_PANEL);
    }

    /**
     * CardLayout marks every non-current card invisible, so this is true only while the
     * active-game card is the one showing.
     */
    public boolean isGameActive(){
	return localActivePanel.isVisible();
    }

    /**
     * Selecting all the text lets typing replace the whole value; the cast relies on every source
     * registered here being a JTextField.
     */
    @Override public void focusGained(FocusEvent e){
	((JTextField)e.getSource()).selectAll();
    }

    @Override public void focusLost(FocusEvent e){}
    
    /**
     * Copies the model's current configuration into the entry fields, with player1 as the first
     * player and set to white; seconds are shown as whole minutes.
     */
    private void prepEntryPanel(boolean fieldsEnabled){
	p1NameField.setText(boardModel.getUsername(true));
	p2NameField.setText(boardModel.getUsername(false));
	p1TimeField.setText(Integer.toString(boardModel.getInitialPlayerSeconds(true)/60));
	p2TimeField.setText(Integer.toString(boardModel.getInitialPlayerSeconds(false)/60));
	p1BonusField.setText(Integer.toString(boardModel.getBonusSeconds(true)));
	p2BonusField.setText(Integer.toString(boardModel.getBonusSeconds(false)));
	localColorDropP1.setSelectedIndex(1);
	enableComponents(fieldsEnabled);
    }

    /**
     * Locks or unlocks only the player and time inputs; Start and the mode toggles are handled
     * elsewhere.
     */
    private void enableComponents(boolean enabled){
	p1NameField.setEnabled(enabled);
	p2NameField.setEnabled(enabled);
	p1TimeField.setEnabled(enabled);
	p2TimeField.setEnabled(enabled);
	p1BonusField.setEnabled(enabled);
	p2BonusField.setEnabled(enabled);
	localColorDropP1.setEnabled(enabled);
    }

    /**
     * At turn 1 or earlier the game is reset to a fresh board with no ending recorded; from turn 2
     * on the model is told the game ended in the given way.
     */
    private void forceEnd(ChessBoardModel.GameEnding ending){
	if (boardModel.getCurrentTurn() <= 1){
	    boardModel.setFreshBoard();
	    boardModel.resetGameEnding();
	} else {
	    boardModel.gameOver(ending);
	}
    }

    /** Allows filter and sort controls to be translated into the
     * loadList JList.
     */
    private void updateListDisplay(){
	// This index is passed only to the renderer. It stays FILTER_DISABLED while the outcome box is
	// unchecked.
	int filterSelection=GameListSupport.FILTER_DISABLED;
	// The outcome drop-down index is used only while its checkbox is checked.
	if (outcomeFilterBox.isSelected()){
	    filterSelection=outcomeFilterDropDown.getSelectedIndex();
	}
	ListModel<SimonChessStorage.GameDataOverview> list;
	ListModelFilter filter=null;
	Comparator<SimonChessStorage.GameDataOverview> sortCriteria
	    =GameListSupport.getGameSorter(
	    sortDropDown.getSelectedIndex());
	// The base layer wraps the model's full games list with the chosen sorter and no filter yet.
	list=new SubListModel<>(boardModel.getGamesList(),
	    filter, sortCriteria);
	if (noFilterButton.isSelected()){
	    loadList.setModel(list);
	}
	// Each checked filter wraps the previous layer, so with both checked the list is base, then
	// outcome-filtered, then time-filtered, and a game must pass both.
	if (outcomeFilterBox.isSelected()){
	    filter=GameListSupport.getGameFilter(
		outcomeFilterDropDown.getSelectedIndex());
	    list=new SubListModel<>(list, filter, sortCriteria);
	}
	if (timeFilterBox.isSelected()){
	    filter=GameListSupport.getGameFilter(
		Integer.parseInt(minTimeFilterField.getText()),
		Integer.parseInt(maxTimeFilterField.getText()));
	    list=new SubListModel<>(list, filter, sortCriteria);
	}
	loadList.setModel(list);
	// filter holds the last filter built, which is the time filter when both boxes are checked and
	// null when neither is.
	loadList.setCellRenderer(GameListSupport.getCellRenderer(filterSelection,filter,sortDropDown.getSelectedIndex()));
    }

    private void startGame(){
	// Hide the display of the clearSelectionButton.
	clearSelectionButton.setVisible(false);
	// The mode toggles stay disabled for the whole game and are re-enabled only by the model's
	// SHOW_CREATE_PANEL_ID event.
	createButton.setEnabled(false);
	loadPanelButton.setEnabled(false);
	onlineButton.setEnabled(false);
	localButton.setEnabled(false);
	// The active-game card is shown before the fields are read, so isGameActive is already true
	// when configureGame runs.
	controlDisplays.show(controlPanel, LOCAL_ACTIVE_PANEL);
	String whiteName=null;
	String blackName=null;
	int whiteTime=0;
	int blackTime=0;
	int whiteBonus=0;
	int blackBonus=0;
	String p1Name
	    =p1NameField.getText();
	String p2Name
	    =p2NameField.getText();
	// Minutes become seconds here: the default of 5 gives 300.
	int p1Time
	    =Integer.parseInt(p1TimeField.getText())*60;
	int p2Time
	    =Integer.parseInt(p2TimeField.getText())*60;
	int p1Bonus
	    =Integer.parseInt(p1BonusField.getText());
	int p2Bonus
	    =Integer.parseInt(p2BonusField.getText());
	int whiteModifier=-1;
	// What color is player1 taking? 1=white; 2=black
	if (localColorDropP1.getSelectedIndex()==0)
	    whiteModifier
		=(Math.random()>=.5)?1:2;
	else
	    whiteModifier
		=localColorDropP1.getSelectedIndex();
	// Swaps every per-player value together: with Player2 chosen, Guest2 plays white using
	// player2's time and bonus.
	if(whiteModifier==1){
	    whiteName  = p1Name;
	    blackName  = p2Name;
	    whiteTime  = p1Time;
	    blackTime  = p2Time;
	    whiteBonus = p1Bonus;
	    blackBonus = p2Bonus;
	} else { // handles case of whiteModifier==2
	    whiteName  = p2Name;
	    blackName  = p1Name;
	    whiteTime  = p2Time;
	    blackTime  = p1Time;
	    whiteBonus = p2Bonus;
	    blackBonus = p1Bonus;
	}
	// Only a load disables the entry fields, so a disabled name field means a restored game, and
	// false tells configureGame not to treat it as new.
	boolean newGame=p1NameField.isEnabled();
	boardModel.configureGame(
	    ChessBoardModel.GameType.LOCAL,
	    true,
	    whiteName,
	    blackName,
	    false,
	    whiteTime,
	    blackTime,
	    whiteBonus,
	    blackBonus,
	    newGame);
    }
}
