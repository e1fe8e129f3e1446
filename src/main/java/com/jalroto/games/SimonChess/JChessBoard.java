package com.jalroto.games.SimonChess;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A graphical JComponent representing the board of a game of chess, drawn with Unicode pieces. It shows
 * player names, clocks and captured material above and below the board, and has a move slider for
 * reviewing move history.
 */
public class JChessBoard extends JPanel implements ActionListener, ChangeListener {
    
    public final static Font TEXT_FONT = new Font("SERIF", Font.BOLD, 6);  // The font for most NON chess board text used.
    
    // Aesthetic properties of this component.
    private static final Color LIGHT_SQUARE = Color.LIGHT_GRAY;  // The color filling light squares
    private static final Color LIGHT_SQUARE_MARKER = new Color(0, 0, 100, 125);  // The color of dots in squares indicating being targeted, used in light squares
    private static final Color DARK_SQUARE = Color.GRAY;  // The color filling dark squares.
    private static final Color DARK_SQUARE_MARKER = new Color(0, 0, 100, 100);  // The color of dots in squares indicating being targeted, used in dark squares
    private static final Dimension SQUARE_SIZE = new Dimension(80, 80);  // The dimensions of each square, the board is 8 squares wide and tall.
    private static final Dimension CAPTURED_PIECE_SIZE = new Dimension(30, 40);  // Captured pieces are indicated as a row of small pieces, so this is the size of each one.
    private static final Stroke SELECTED_INDICATOR_STROKE = new BasicStroke(3.0F);  // This is the stroke for the outline on a square marked as currently selected.
    private static final Font PIECES_FONT = new Font("Segoe UI Symbol", Font.PLAIN, 60);  // The font containing the unicode characters representing the various chess pieces to be drawn
    private static final Font CAPTURED_PIECES_FONT = PIECES_FONT.deriveFont(40F);  // Smaller version of the chess piece font for the tally boxes above and below the board.
    private static final Font TIMER_FONT = new Font(Font.MONOSPACED, Font.BOLD, 20);  // The font used in the clocks above and below the board.
    
    // Unicode value constants
    private static final char WHITE_KING = 0x2654;
    private static final char WHITE_QUEEN = 0x2655;
    private static final char WHITE_ROOK = 0x2656;
    private static final char WHITE_BISHOP = 0x2657;
    private static final char WHITE_KNIGHT = 0x2658;
    private static final char WHITE_PAWN = 0x2659;
    private static final char BLACK_KING = 0x265A;
    private static final char BLACK_QUEEN = 0x265B;
    private static final char BLACK_ROOK = 0X265C;
    private static final char BLACK_BISHOP = 0x265D;
    private static final char BLACK_KNIGHT = 0x265E;
    private static final char BLACK_PAWN = 0x265F;
    
    // Basic technical infrastructure this component needs to function.
    private final static boolean isMacOS = MacOsHooks.isRunningMacOS(null);  // Whether or not MacOS was detected as the operating system running this program
    private ChessControlPanel controlPanel = null;  // The component managing user input.
    private ChessBoardModel boardModel = new ChessBoardModel(false);  // The model that represents the internal chess state
    private ChessGameController gameController = new ChessGameController(boardModel);  // The object controlling the process of the steps of executing a move
    private ChessPieceImages imageCache;  // A cache of images preloaded at a certain size for drawing at various occasions.
    private ChessPieceImages capturedImageCache;  // Captured pieces are drawn much smaller, so they require a separate cache of images.
    private Timer timer;  // An object used to display a brief flash of orientation change when starting a new turn.
    private boolean whiteOrientation;  // Whether the board is presently oriented for the white player.
    
    // The physical Swing components making up this one.
    private JPanel boardPanel;  // The internal panel which holds the chessboard.
    private JPanel northPanel;  // The panel which goes above the board with the opponents name, time, and material.
    private JPanel northNameTimePanel;  // The north panel with opponent's name and time left.
    private JPanel northNamePanel;  // The panel which holds the north player's name.
    private JLabel northNameLabel;  // A reusable component holding the north player's name.
    private JPanel turnPanel;  // The panel which will hold turn notations.
    private JLabel turnLabel;  // The label which will actually display turn notations.
    private JPanel northStatusPanel;  // The panel which displays captured pieces and the turn label.
    private JPanel northPiecesPanel;  // The panel which displays the pieces captured shown above the board.
    private JPanel northTimerPanel;  // The panel with the opponent's timer displayed on the right side.
    private JLabel northTimerLabel;  // A reusable component holding the north player's remaining time.
    private JPanel southPanel;  // The panel which goes below the board with the your name, time, and material.
    private JPanel sliderNamePanel;  // Will holds user details panel with, the move slider, and arrow buttons.
    private JPanel southNamePanel;  // The panel which holds the south player's name.
    private JLabel southNameLabel;  // A reusable component holding the south player's name.
    private JPanel sliderPanel;  // The panel which will hold the arrow buttons and the slider.
    private JPanel southStatusPanel;  // The panel which displays captured pieces and timer status.
    private JPanel southPiecesPanel;  // The panel which displays the pieces captured shown below the board.
    private JPanel southTimerPanel;  // The panel with the user's timer displayed on the right side.
    private JLabel southTimerLabel;  // A reusable component holding the south player's remaining time.
    private JButton backButton;  // The arrow button going to previous move.
    private JButton forwardButton;  // The arrow button going to next move.
    private JSlider moveSelector;  // The slider widget used to jump between different turns in history.
    private boolean modelChangingSlider;  // Whether the model is influencing the position of slider bar, this is needed to track whether to update ChessBoardModel when the slider detects positional changes.

    /** Builds the board, its squares and the panels around it. */
    public JChessBoard() {
    	
        // Configure boardPanel for the board panel
        boardPanel = new JPanel(new GridLayout(8, 8));
        boardPanel.setBackground(LIGHT_SQUARE);
        boardPanel.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 1));
        
        // Create the north panel.
        northPanel = new JPanel(new BorderLayout());
        northPanel.setOpaque(true);
        northPanel.setBackground(LIGHT_SQUARE);
        northNameTimePanel = new JPanel(new BorderLayout());
        northNameTimePanel.setOpaque(false);
        northNamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        northNamePanel.setOpaque(false);
        northNameLabel = new JLabel("Guest_2");
        northNameLabel.setFont(TEXT_FONT.deriveFont(20F));
        northTimerPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        northTimerPanel.setOpaque(false);
        northTimerLabel = new JLabel();
        northTimerLabel.setText(boardModel.getTime(false));
        northTimerLabel.setFont(TIMER_FONT);
        northTimerPanel.add(northTimerLabel);
        northNamePanel.add(northNameLabel);
        northNameTimePanel.add(northNamePanel, BorderLayout.WEST);
        northNameTimePanel.add(northTimerPanel, BorderLayout.EAST);
        northStatusPanel = new JPanel(new BorderLayout());
        northStatusPanel.setOpaque(false);
        northPiecesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        northPiecesPanel.setOpaque(false);
        northPiecesPanel.setPreferredSize(new Dimension(CAPTURED_PIECE_SIZE.width, CAPTURED_PIECE_SIZE.height + 6));
        turnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        turnPanel.setOpaque(false);
        turnLabel = new JLabel("1. White");
        turnLabel.setFont(TEXT_FONT.deriveFont(20F));
        turnPanel.add(turnLabel);
        
        // Create the south panel.
        southPanel = new JPanel(new BorderLayout());
        southPanel.setOpaque(true);
        southPanel.setBackground(LIGHT_SQUARE);
        sliderNamePanel = new JPanel(new BorderLayout());
        sliderNamePanel.setOpaque(false);
        southNamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        southNamePanel.setOpaque(false);
        southNameLabel = new JLabel("Guest_1");
        southNameLabel.setFont(TEXT_FONT.deriveFont(20F));
        southNamePanel.add(southNameLabel);
        southStatusPanel = new JPanel(new BorderLayout());
        southStatusPanel.setOpaque(false);
        southPiecesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        southPiecesPanel.setOpaque(false);
        southPiecesPanel.setPreferredSize(new Dimension(CAPTURED_PIECE_SIZE.width, CAPTURED_PIECE_SIZE.height + 6));
        southTimerPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        southTimerPanel.setOpaque(false);
        southTimerLabel = new JLabel();
        southTimerLabel.setText(boardModel.getTime(true));
        southTimerLabel.setFont(TIMER_FONT);
        southTimerPanel.add(southTimerLabel);

        // Make the current object subscribe to listen to any action events from the ChessBoardModel
        boardModel.addActionListener(this);
        
        // Prepare image cache object for drawing chess pieces, and other special objects needed at construction.
        imageCache = new ChessPieceImages(PIECES_FONT);
        capturedImageCache = new ChessPieceImages(CAPTURED_PIECES_FONT);
        timer = new Timer(500, this);  // Timer to show board flash in response to turn change.
        timer.setRepeats(false);  // Fires only once per start.
        whiteOrientation = true;  // Board defaults to white perspective.
        
        // Create the slider panel with arrow buttons and move slider bar.
        sliderPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        sliderPanel.setOpaque(false);
        backButton = new JButton("\u276E");  // Left pointing angle symbol.
        backButton.setEnabled(false);  // This button isn't used to start out.
        backButton.addActionListener(this);
        forwardButton = new JButton("\u276F");  // Right pointing angle symbol.
        forwardButton.setEnabled(false);  // This button isn't used to start out.
        forwardButton.addActionListener(this);
        // Minimum and maximum are both 2, so the slider starts at 2 with nowhere to move and both
        // arrows disabled. Model events raise the maximum later.
        moveSelector = new JSlider(JSlider.HORIZONTAL, 2, 2, 2);
        moveSelector.setPaintTicks(true);
        moveSelector.setMinorTickSpacing(1);
        moveSelector.addChangeListener(this);
        modelChangingSlider = false;
        sliderPanel.add(backButton);
        sliderPanel.add(moveSelector);
        sliderPanel.add(forwardButton);
        
        // Configure this one as the primary panel and fill in the remaining ChessBoardSquare swing components
        setBackground(LIGHT_SQUARE);
        setOpaque(true);
        setLayout(new BorderLayout());
        add(boardPanel, BorderLayout.CENTER);
        add(northPanel, BorderLayout.NORTH);
        northPanel.add(northNameTimePanel, BorderLayout.NORTH);
        northPanel.add(northStatusPanel, BorderLayout.SOUTH);
        northStatusPanel.add(northPiecesPanel, BorderLayout.CENTER);
        northStatusPanel.add(turnPanel, BorderLayout.EAST);
        add(southPanel, BorderLayout.SOUTH);
        southPanel.add(southStatusPanel, BorderLayout.NORTH);
        southStatusPanel.add(southPiecesPanel, BorderLayout.CENTER);
        southStatusPanel.add(southTimerPanel, BorderLayout.EAST);
        sliderNamePanel.add(southNamePanel, BorderLayout.WEST);
        sliderNamePanel.add(sliderPanel, BorderLayout.EAST);
        southPanel.add(sliderNamePanel, BorderLayout.SOUTH);
        
        // Start adding ChessBoardSquare objects to boardPanel for each chess position, starting from rank 8.
        Color squareColor = LIGHT_SQUARE;  // light squares in the upper left corner get color rolling.
        for (char rank = '8'; rank >= '1'; rank--) {
            for (char file = 'a'; file <= 'h'; file++) {
                ChessBoardSquare square = new ChessBoardSquare(squareColor);
                // Names such as "e4" are the only link between a square and the model.
                // setOrientation later renames the squares instead of moving them.
                square.setName(Character.toString(file) + Character.toString(rank));
                boardPanel.add(square);
                squareColor = (squareColor == LIGHT_SQUARE ? DARK_SQUARE : LIGHT_SQUARE);  // The color alternates for squares
            }
            squareColor = (squareColor == LIGHT_SQUARE ? DARK_SQUARE : LIGHT_SQUARE);  // Color row swaps at end of row
        }
    }
    
    /** Saves the current game to disk, reporting any failure in a popup. */
    public void saveGame() {
        
        // Get status information as well as attempt the saving of a file.
        StringBuffer failureInfo = new StringBuffer();
        String fileName = boardModel.saveGame(failureInfo);
        
        // Report the status of the file saving operation. Alerts the user the details of the failure if it failed.
        if (fileName != null) {
            System.out.println("Successfully saved game file " + fileName + ".");
        } else {
            JOptionPane.showMessageDialog(this, failureInfo.toString(), "Saving Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /** The turn number which would be awaiting action or performing it currently. */
    public int getCurrentTurn() { return this.boardModel.getCurrentTurn(); }
    
    /** The dimensions of the entire chess board in pixels. */
    public Dimension getBoardSize() { return boardPanel.getSize(); }
    
    /** Changes the size of the chessboard.
     * @param pixels - number of pixels on the side of the chess board.  */
    public void setBoardSize(int pixels) {
        // Requests smaller than 8 * 80 = 640 pixels are ignored. Remainders are dropped: 650 gives
        // 81-pixel squares, a 648-pixel board.
        if (pixels < (8*JChessBoard.SQUARE_SIZE.width)) return;
        int squareSide = pixels / 8;  // Each square is going to be 1/8 the length of a side in pixels, by definition.
        Dimension squareSize = new Dimension(squareSide, squareSide);  // Dimensions of each chess square.
        for (int i = 0; i < boardPanel.getComponentCount(); i++) {
            boardPanel.getComponent(i).setPreferredSize(squareSize);
        }
        boardPanel.invalidate();
    }
    
    /** Responds to the orientation timer, the arrow buttons, and requests from the ChessBoardModel to update components like
     * labels and Images. */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Gather some information from the event and prepare to interact with components
        Object src = e.getSource();  // Object emitting the ActionEvent
        String command = e.getActionCommand();  // The command string associated with the event, used in a variety of contexts.
        
        // The timer fires once, 500 ms after a turn change started the flash.
        if (src == this.timer) {  // The timer went off meaning we need to finish showing the flash to white orientation after a turn.
            // Resumes the clock that was stopped when the flash began.
            boardModel.startSecondsTimer();
             setOrientation(whiteOrientation);
            
        } else if (src == boardModel) {  // There's something the model needs the program to do or indicate. These things will be indicated by event ID)
            int eventID = e.getID();
            switch (eventID) {
                
                // The model needs aggressive repainting of the board.
                case ChessBoardModel.DRAW_BOARD_ID:  // All updates complete.
                    boardPanel.repaint();
                    break;

                // Orientation update coming from model, will have to re-do name labels and shuffle components
                case ChessBoardModel.SET_ORIENTATION_ID:
                	// Any command other than White's string means Black's side.
                	whiteOrientation = command.equals(ChessPiece.Color.WHITE.toString());
                	// A DELAYED_FLIP modifier starts the flash. The clock stops, and the captured panels
                	// are filled for the side opposite the new orientation. The squares keep their
                	// old names for the 500 ms of the timer. The timer branch then calls
                	// setOrientation and restarts the clock. Any other modifier reorients at once.
                	if (e.getModifiers() == ChessBoardModel.DELAYED_FLIP) {
                		boardModel.stopTimer();
                		setCapturedLabel(northPiecesPanel, !whiteOrientation);
                		setCapturedLabel(southPiecesPanel, whiteOrientation);
            			timer.start();  // Starts a small pause to allow user to read from new perspective.
                	} else {
                		 setOrientation(whiteOrientation);
                	}
                    repaint();
                    break;
                    
                // The model is communicating updated usernames.
                case ChessBoardModel.UPDATE_USERNAME_ID:
                    southNameLabel.setText(boardModel.getUsername(whiteOrientation));
                    northNameLabel.setText(boardModel.getUsername(!whiteOrientation));
                    northNameLabel.repaint();
                    southNameLabel.repaint();
                    break;
                    
                case ChessBoardModel.TURN_NUMBER_ID:  // Block of code to update move counter number. Alternates with "White" or "Black" to indicate player.
                    int currentTurnNumber = e.getModifiers();  // The turn information is being passed by modifiers.
                    
                    // The turn count label which should be increased to the next turn to be made, or the game ending.
                    if (boardModel.getGameEnding() == null) {  // The game is still continuing.
                        // Turn numbers count single moves from 1, while the displayed number
                        // counts full moves. Turn 1 gives "1. White", turn 2 gives "1. Black", and
                        // turn 3 gives (3-1)/2+1 = 2, shown as "2. White".
                        String currentTurn = Integer.toString(((currentTurnNumber-1)/2)+ 1);  // White turns fall on odd turn numbers, but turns displayed don't increment and start from 1.
                        String currentTurnString = (currentTurnNumber % 2 == 1) ? (currentTurn + ". White") : (currentTurn + ". Black");  // White turns occur on odd moves, black turn on evens.
                        
                        // A turn for black if the turn number is even, a turn for white if odd.
                        turnLabel.setText(currentTurnString);  // Display which turn it is in text.
                    } else {  // The game has just ended as evidenced by game ending variable not being null.
                        turnLabel.setText(boardModel.getGameEnding().displayToString());
                    }
                    
                    // Update the move slider to indicate the turn just made.
                    if (moveSelector.getValue() != currentTurnNumber) {
                        // Set before setValue so that stateChanged knows this slider move came
                        // from the model and skips restoreForTurn; stateChanged then clears the
                        // flag. The value check above makes sure setValue really changes the value
                        // and fires a change event. Without it the flag would stay set and swallow
                        // the player's next slider move.
                        modelChangingSlider = true;
                        moveSelector.setValue(currentTurnNumber);
                    }
                    
                    break;  // Finished updating the turn in the GUI to match the model.
                    
                case ChessBoardModel.TOTAL_MOVES_ID:  // The max turns, causing slider to be updated.
                    // The slider reaches one past the reported count, so a report of 4 makes the
                    // maximum 5.
                    int maximumTurnNumber = e.getModifiers() + 1;  // Update slider to reflect number of turns made.
                    if (moveSelector.getMaximum() != maximumTurnNumber) {
                        // Same hand-off as for the turn value. setMaximum fires a change event
                        // only when the range actually changes, which the check above ensures, so
                        // stateChanged always consumes the flag.
                        modelChangingSlider = true;
                        moveSelector.setMaximum(maximumTurnNumber);
                    }
                    break;
                    
                case ChessBoardModel.UPDATE_TIMER_ID:  // The timer / clock at the top or bottom of the board has changed.
                    boolean forWhite = command.equals(ChessPiece.Color.WHITE.toString());  // Command set inside the ChessBoardModel class to indicate this.
                    // The south labels belong to the side the board is oriented for.
                    if ((whiteOrientation && forWhite) || (!whiteOrientation && !forWhite)) {  // Label about south player.
                        southTimerLabel.setText(boardModel.getTime(forWhite));
                    } else {  // Label about north player.
                        northTimerLabel.setText(boardModel.getTime(forWhite));
                    }
                    break;
                    
                case ChessBoardModel.PROMOTE_PAWN_ID:  // A pawn just reached the end of the board and must be promoted.
                    ChessPiece.Color color = (command.equals(ChessPiece.Color.WHITE.toString()) ? ChessPiece.Color.WHITE : ChessPiece.Color.BLACK);  // The command will be set to pass a color to promote.
                    this.offerPromotion(color, e.getModifiers());
                    break;
                    
                case ChessBoardModel.GAME_OVER_ID:
                	gameOverDialog(e.getModifiers(), command);
            }
        } else if (src == backButton) {
            // Triggers stateChanged, which restores the model to that turn. The buttons are
            // disabled at the ends of the range.
            moveSelector.setValue(moveSelector.getValue()-1);
        } else if (src == forwardButton) {
            moveSelector.setValue(moveSelector.getValue()+1);
        }
    }

    /** Responds to any events generating ChangeEvents, which right now are all the move slider bar. The user will then be able to
     * trigger a restore of the board state needed or enable and disable the back and forward buttons accordingly. */
    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == moveSelector) {
            int turnNumber = moveSelector.getValue();  // The turn number being updated to.
            if (!modelChangingSlider) {  // Check to see the slider movement wasn't triggered by model.
                // Only user-driven slider moves, from dragging or the arrow buttons, rewind or
                // advance the model. Model-driven moves arrive with modelChangingSlider set and
                // are passed over once.
                boardModel.restoreForTurn(turnNumber);
            } else {
                modelChangingSlider = false;  // modelChangingSlider has been acted on.
            }
            // Both buttons follow the range on every change, whether the user or the model moved
            // the slider.
            backButton.setEnabled(turnNumber > moveSelector.getMinimum());  // Only enable back button if there is a turn to go back to.
            forwardButton.setEnabled(turnNumber < moveSelector.getMaximum());  // Only enable forward button if there is a turn to go forward to.
        }
    }

    /** Returns a ChessControlPanel capable of changing states related to this JChessBoard. */
    public ChessControlPanel getControlPanel() {
        // Created on the first request and reused afterwards.
        if (this.controlPanel == null) controlPanel = new ChessControlPanel(this.boardModel);
        return this.controlPanel;
    }
    
    /** PaintChildren is overridden to paint border lines around the board. */
    @Override
    protected void paintChildren(Graphics g) {
        super.paintChildren(g);
        Rectangle northBounds = this.northPanel.getBounds();
        Rectangle upperLeftSquareBounds = boardPanel.getComponent(0).getBounds();
        int x = upperLeftSquareBounds.x - 1;
        // Square bounds are relative to boardPanel, which sits directly below northPanel, so the
        // north height is added. With a north panel 80 high and the 1-pixel top border, the top
        // edge is drawn at y = 81.
        int y = northBounds.height + upperLeftSquareBounds.y;
        // Eight squares plus one pixel, 641 wide for 80-pixel squares, so the right edge line
        // lands just past the last column.
        int lineWidth = (upperLeftSquareBounds.width*8)+1;
        int lineHeight = (upperLeftSquareBounds.height*8);
        g.setColor(Color.BLACK);
        g.drawLine(x, y, x + lineWidth, y);  // Line for horizontal edge
        g.drawLine(x, y + lineHeight, x + lineWidth, y + lineHeight);  // Line for horizontal edge
        g.drawLine(x + lineWidth, y, x + lineWidth, y + lineHeight); // Line for vertical edge
    }
    
    /** Displays an interactive dialog giving details on how the played game ended, and asking if the user wants to save the game. */
    private void gameOverDialog(int result, String description) {
    	
    	// Remove any square markers from pieces as a visual cue the game ended.
        for (Component square : boardPanel.getComponents()) ((ChessBoardSquare) square).clearMarkers();
        
        // Prepare for a dialogue window showing the winner's username and saying they won, or a draw.
    	Frame frame = WidgetUtils.getHostFrame(this);
        // Modal: setVisible below blocks until the dialog is disposed. The model event that led
        // here does not return to the model until the player chooses.
        JDialog gameOverDialog = new JDialog(frame, "Game Over", true);
        JPanel contentPane = new JPanel(new GridLayout(5, 1));
        gameOverDialog.setContentPane(contentPane);
        contentPane.setBorder(new EmptyBorder(3, 3, 3, 3));
        JPanel imagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        imagePanel.setOpaque(false);
        String resultString = null;
        Color color = null;
        Color bgColor = null;
        ChessPiece.Color pieceColor = null;
        // 0 means a draw and 1 a White win; any other value is treated as a Black win. The
        // winner's name comes from getUsername(result == 1).
        if (result == 0) {  // A draw happened.
        	resultString = "Draw";
        	ImageIcon handshakeImage = SimonChessIcons.getHandshakeIcon(50, this.getClass());
        	imagePanel.add(new JLabel(handshakeImage));
        	color = Color.BLACK;
        	bgColor = JChessBoard.LIGHT_SQUARE;
        } else {  // Which color won?
            if (result == 1) {
                color = Color.WHITE;
                bgColor = JChessBoard.DARK_SQUARE;
                pieceColor = ChessPiece.Color.WHITE;
            } else {
                color = Color.BLACK;
                bgColor = JChessBoard.LIGHT_SQUARE;
                pieceColor = ChessPiece.Color.BLACK;
            }
        	resultString = this.boardModel.getUsername(result == 1) + " Wins";
            ImageIcon kingImage = SimonChessIcons.getKingIcon(50, pieceColor);
            imagePanel.add(new JLabel(kingImage));
        }
        contentPane.setBackground(bgColor);
        
        JLabel resultLabel = new JLabel(resultString);
        resultLabel.setFont(TEXT_FONT.deriveFont(40F));
        resultLabel.setHorizontalAlignment(JLabel.CENTER);
        resultLabel.setForeground(color);
        
        if (description.equals("by timeout vs. insufficient material")) {  // A timeout occurred but opponent has insufficient material.
        	// Splits at the space after "vs.". Characters 0 to 13 are "by timeout vs.", index 14
        	// is the space, and from 15 on comes "insufficient material". Only this exact
        	// description is wrapped; any other text stays on one line.
        	description = "<html><center>" + description.substring(0, 14) + "<br>" + description.substring(15) + "</center></htlm>";  // Needs <br> so it's on two lines.
        }
        
        JLabel descriptionLabel = new JLabel(description);
        descriptionLabel.setFont(TEXT_FONT.deriveFont(Font.PLAIN, 30F));
        descriptionLabel.setHorizontalAlignment(JLabel.CENTER);
        descriptionLabel.setForeground(color);
        
        final JCheckBox saveBox = new JCheckBox("Save game");
        saveBox.setFont(TEXT_FONT.deriveFont(Font.PLAIN, 20F));
        saveBox.setHorizontalAlignment(JCheckBox.CENTER);
        saveBox.setForeground(color);
        saveBox.setBackground(bgColor);
        
        GridLayout buttonLayout = new GridLayout(1, 2);
        JPanel buttonPanel = new JPanel(buttonLayout);
        buttonLayout.setHgap(5);
        JButton newGameButton = new JButton("New Game");
        newGameButton.setFont(TEXT_FONT.deriveFont(30F));
        JButton reviewButton = new JButton("Review");
        reviewButton.setFont(TEXT_FONT.deriveFont(30F));
        buttonPanel.add(newGameButton);
        buttonPanel.add(reviewButton);
        buttonPanel.setOpaque(false);
        
        contentPane.add(resultLabel);
        contentPane.add(imagePanel);
        contentPane.add(descriptionLabel);
        contentPane.add(saveBox);
        contentPane.add(buttonPanel);
        
        ActionListener buttonListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Saving happens before either button acts. Closing the window from its title bar
				// never saves.
				if (saveBox.isSelected()) {
					saveGame();  // Saves game data to disk.
				}
				if (e.getSource() == newGameButton) {
			    	// Clear the board through the model, thus clearing the window UI at the same time.
		            JChessBoard.this.boardModel.setFreshBoard();
			    	gameOverDialog.dispose();
				} else {  // Review was clicked;
					gameOverDialog.dispose();
					// Relies on controlPanel having been created by getControlPanel.
					JChessBoard.this.controlPanel.showReviewPanel();
				}
			}};
			
		newGameButton.addActionListener(buttonListener);
		reviewButton.addActionListener(buttonListener);
        
        // Closing the window behaves like Review but skips the save check.
        gameOverDialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            	gameOverDialog.dispose();  // Gets rid of a game over dialogue
            	JChessBoard.this.controlPanel.showReviewPanel();
            }
        });

        gameOverDialog.pack();
        gameOverDialog.setResizable(false);  // Keeps the dialog at its packed size.
        WidgetUtils.centerDialog(gameOverDialog);
        gameOverDialog.setVisible(true);
    }
    
    /** Given on input true or false whether the board should be seen from White's side, changes the labels drawn around the board
     * and renames the squares to fit that orientation. */
    private void setOrientation(boolean whitePerspective) {
    	
    	// Set orientation for labels.
        setCapturedLabel(northPiecesPanel, whitePerspective);
        setCapturedLabel(southPiecesPanel, !whitePerspective);
        northNameLabel.setText(boardModel.getUsername(!whitePerspective));
        southNameLabel.setText(boardModel.getUsername(whitePerspective));
        northTimerLabel.setText(boardModel.getTime(!whitePerspective));
        southTimerLabel.setText(boardModel.getTime(whitePerspective));
        
        // Set orientation for the pieces on the board.
        Component[] squares = boardPanel.getComponents();
        if (!whitePerspective) {  // Next to move is likely Black
            // The outer loop has no step; the inner loop advances i eight times per row, so the
            // square count must be a multiple of 8. In Black's view, row i/8 is rank 1 to 8 from
            // top to bottom and files run h to a. Index 0 becomes "h1" and index 63 becomes "a8".
            for (int i = 0; i < squares.length; ) {
                for (char file = 'h'; file >= 'a'; file--) {
                    ((ChessBoardSquare) squares[i]).setName(Character.toString(file) + Character.toString((char) ((i/8) + 1 + '0')));
                    i++;
                }
            }
        } else {  // Next to move is likely White.
            // In White's view the rank is 8 - i/8, so index 0 is "a8", index 9 is "b7" (8 - 1 = 7)
            // and index 63 is "h1". Components are never reordered; only names change, and the
            // model lookups and painting go by name.
            for (int i = 0; i < squares.length; ) {
                for (char file = 'a'; file <= 'h'; file++) {
                    ((ChessBoardSquare) squares[i]).setName(Character.toString(file) + Character.toString((char) (8 - i/8 + '0')));
                    i++;
                }
            }
        }
        
        // Clears the selection and target markers, since they belong to square names that now
        // refer to other squares.
        this.selectPosition(null);  // Clears any previously selected square as it may have the wrong name.   
        repaint();
    }
    
    /** Pops up a dialogue window showing the viable promotions for a pawn just reaching the end of the board. It asks the ChessBoardModel
     * to apply a user played promotion or a queen promotion if the user closes the window. */
    private void offerPromotion(ChessPiece.Color color, int opaqueModifier) {
    	
    	// Pull images for each piece to be shown in the promotion dialog.
        Image queenImage = imageCache.getImage(ChessPiece.Type.QUEEN, color, SQUARE_SIZE);
        Image rookImage = imageCache.getImage(ChessPiece.Type.ROOK, color, SQUARE_SIZE);
        Image bishopImage = imageCache.getImage(ChessPiece.Type.BISHOP, color, SQUARE_SIZE);
        Image knightImage = imageCache.getImage(ChessPiece.Type.KNIGHT, color, SQUARE_SIZE);
        
        // Add each piece to a dialogue showing them as promotion options.
    	Frame frame = WidgetUtils.getHostFrame(this);
        // Modal like the game-over dialog. promotePiece is called from a button or from the window
        // close before offerPromotion returns.
        JDialog promotionDialog = new JDialog(frame, "Promote!", true);
        promotionDialog.setLayout(new GridLayout(2, 2));
        JButton queenButton = new MacLikeJButton(new ImageIcon(queenImage));
        queenButton.setBackground(LIGHT_SQUARE);
        JButton rookButton = new MacLikeJButton(new ImageIcon(rookImage));
        rookButton.setBackground(LIGHT_SQUARE);
        JButton bishopButton = new MacLikeJButton(new ImageIcon(bishopImage));
        bishopButton.setBackground(LIGHT_SQUARE);
        JButton knightButton = new MacLikeJButton(new ImageIcon(knightImage));
        knightButton.setBackground(LIGHT_SQUARE);
        promotionDialog.add(queenButton);
        promotionDialog.add(rookButton);
        promotionDialog.add(bishopButton);
        promotionDialog.add(knightButton);
        
        // Action listener is simple, it just passes the piece type of the clicked button to the model.
        ActionListener promotionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	// Knight is the fallback, which covers knightButton without its own branch.
            	ChessPiece.Type type = ChessPiece.Type.KNIGHT;
            	Object src = e.getSource();
            	if (src == queenButton) {
            		type = ChessPiece.Type.QUEEN;
            	} else if (src == rookButton) {
            		type = ChessPiece.Type.ROOK;
            	} else if (src == bishopButton) {
            		type = ChessPiece.Type.BISHOP;
            	}
            	// opaqueModifier is handed back exactly as it arrived; this class never reads it.
            	boardModel.promotePiece(type, opaqueModifier);
                promotionDialog.dispose();
            }
        };
        
        queenButton.addActionListener(promotionListener);
        rookButton.addActionListener(promotionListener);
        bishopButton.addActionListener(promotionListener);
        knightButton.addActionListener(promotionListener);
        
        promotionDialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window without choosing promotes to a queen.
                boardModel.promotePiece(ChessPiece.Type.QUEEN, opaqueModifier);
                promotionDialog.dispose();
            }
        });

        promotionDialog.pack();
        promotionDialog.setResizable(false);  // Keeps the dialog at its packed size.
        WidgetUtils.centerDialog(promotionDialog);
        promotionDialog.setVisible(true);
    }

    
    /** Called internally to update a label that shows what the state of pieces captured by one color, and therefore above or below the
     * board. */
    private void setCapturedLabel(JPanel panel, boolean forWhite) {
        
        // Get the captured pieces and clear the panel that displays them.
        ArrayList<ChessPiece> pieces = boardModel.getCapturedPieces(forWhite);  // Get a list of captured pieces for this color.
        // Labels are rebuilt from the model on every call rather than updated in place.
        panel.removeAll();  // Get rid of labels that were there before.
        
        // Add the images for each captured piece.
        for (ChessPiece piece : pieces) {
        	Image pieceImage = capturedImageCache.getImage(piece.pieceType, piece.pieceColor, CAPTURED_PIECE_SIZE);
        	JLabel lbl = new JLabel(new ImageIcon(pieceImage));
            panel.add(lbl);
        }
        
        // Also check if the opponent is up in material, and add a label indicating by how much if necessary.
        int score = boardModel.getScore(!forWhite);
        // Only a positive score is shown, e.g. "+3" for a score of 3.
        if (score > 0) {
            JLabel pointLabel =  new JLabel("+" + score);
            pointLabel.setFont(CAPTURED_PIECES_FONT.deriveFont(20F));
            panel.add(pointLabel);
        }
        
        // Go back and tell mother panel updates were made.
        panel.invalidate();
        // Revalidates the whole board so that the panel's new labels get laid out.
        this.validate();
    }
    
    /** Selects the piece in the board at the specified square if the piece is indicated on input, de-selects selected pieces
     * if the input is null. */
    private void selectPosition(String selectMe) {
    	Component[] squares = boardPanel.getComponents();
        for (int i = 0; i < squares.length; i++) {
            ChessBoardSquare square = (ChessBoardSquare) squares[i];
            square.clearMarkers();
            // Case is ignored, so "E4" selects the square named "e4". A null argument clears every
            // marker and selects nothing.
            if (selectMe != null && selectMe.equalsIgnoreCase(square.getName())) {
                square.setSelected(true);
            }
        }
    }
    
    /** Gets the ChessBoardSquare currently selected, so that user can pick a move to the target squares, or null if
     * no square is currently selected. */
    private ChessBoardSquare getSelected() {
        Component[] squares = boardPanel.getComponents();
        for (Component c : squares) {
            if (((ChessBoardSquare) c).getIsSelected()) {
                return (ChessBoardSquare) c;
            }
        }
        return null;
    }
    
    /** Marks a list of viable target positions for a piece; does nothing if passed a null or empty list. */
    private void targetPositions(ArrayList<String> targetList) {
    	
    	// Return out if there is nothing to target.
    	if (targetList == null || targetList.size() == 0) return;
    	Component[] squares = boardPanel.getComponents();
    	// Removing found names from a copy leaves the caller's list intact and lets the loop stop
    	// once every name is found. A name listed twice is consumed once. Names that match no
    	// square are ignored.
    	ArrayList<String> targetCopy = (ArrayList<String>) targetList.clone();  // Will remove locations after targeting them.

    	// Label each square on the board as targeted as indicated on input.
        for (int i = 0; i < squares.length && targetCopy.size() > 0; i++) {
        	int listIndex = targetCopy.indexOf(squares[i].getName());
        	if (listIndex >= 0) {
        		((ChessBoardSquare) squares[i]).setTargeted(true);
        		targetCopy.remove(listIndex);
        	}
        }
    }
    
    private ChessBoardSquare getSquareByName(String name) {
        if (name != null) {
        	Component[] squares = boardPanel.getComponents();
            for (int i = 0; i < squares.length; i++) {
                // An exact, case-sensitive match; a null or unknown name gives null.
                if (name.equals(squares[i].getName())) {
                    return (ChessBoardSquare) squares[i];
                }
            }
            return null;
        } else return null;
    }
    
    /** Inner class that helps with drawing a JChessBoard and its pieces. Each ChessBoardSquare paints its own piece and markers and
     * has its own transfer handler, which keeps track of what square a drag is from. */
    public class ChessBoardSquare extends JPanel {

        // Display properties for this chess square.
        private boolean isTargeted = false;  // Whether the square is marked as a square the selected piece can move to.
        private boolean isSelected = false;  // Whether the square indicates that it might correspond to moving a piece from this square
        
        // Internal objects for this square.
        private ChessPieceTransferHandler handler = new ChessPieceTransferHandler();  // The transfer handler that this ChessBoardSquare uses.
        /**
         * Set while a drag from this square is over the board; paintComponent skips drawing the
         * piece while it is set.
         */
        private boolean piecePickedUp = false;  // Whether the piece on this square has been picked up and should not be drawn here.

        /** Creates a square with the given background color. */
        public ChessBoardSquare(Color squareColor) {
            
            // Configure the ChessBoardSquare for drawing.
            setTransferHandler(handler);  // The transfer handler sends the square name as the transferable.
            SquareMouseListener mouseListener = new SquareMouseListener();  // Selects on a press and starts a drag when the selected piece is dragged.
            addMouseListener(mouseListener);  // Needed to allow pointer interaction with the square to properly select pieces in the model.
            addMouseMotionListener(mouseListener);
            setBackground(squareColor);
            setPreferredSize(SQUARE_SIZE);
            setMinimumSize(SQUARE_SIZE);
        }
        
        /** Marks this square as being indicated as a target the player can move the selected piece to. */
        public void setTargeted(boolean targeted) {
            if (targeted != this.isTargeted) {
                this.isTargeted = targeted;
                repaint();
            }
        }
        
        /** Sets the selection outline drawn around the square, or removes it if selectOn is false. */
        public void setSelected(boolean selectOn) {
            if (selectOn != this.isSelected) {
                this.isSelected = selectOn;
                repaint();
            }
        }
        
        /** Indicates whether the square is marked as being selected. */
        public boolean getIsSelected() { return this.isSelected; }
        
        /** Clears the targeted and selected markers and the drag image buffer. Repaints if a marker was set. */
        public void clearMarkers() {
        	// Dropped even when no marker was set and no repaint follows.
        	handler.dragImage = null;  // Remove drag image buffer.
            if (this.isTargeted || this.isSelected) {
                this.isTargeted = false;
                this.isSelected = false;
                repaint();
            }
        }  
        
        /** Draws the background of the chess square and the image of the piece in the Chess Board Model occupying this square if any,
         * then its display properties (targeted square or selected square). */
        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            // Draw name of square in very small font, so that user can tell how oriented the board is.
            String location = getName();
            char[] text = new char[1];
            g.setColor(Color.BLACK);
            // The coordinate font is a fifth of the square height, 16 points for an 80-pixel
            // square. The rank digit's baseline then falls at 15, near the top.
            g.setFont(JChessBoard.TEXT_FONT.deriveFont((float) (getSize().height / 5)));
            // True when whiteOrientation differs from timer.isRunning(). During the flash,
            // whiteOrientation already holds the new side while the squares still carry their old
            // names. The coordinate labels are therefore drawn for the opposite side until the
            // timer ends, matching those names.
            if ((whiteOrientation && !timer.isRunning()) || (!whiteOrientation && timer.isRunning())) {
                if (location.charAt(1) == '1') {
                	FontMetrics fm = g.getFontMetrics();
                    text[0] = location.charAt(0);
                    // 'g' is the only file letter with a descender, so it is lifted by the font
                    // descent to stay inside the square.
                    int descent =  text[0] == 'g' ? fm.getDescent() + 1 : 1;
                    g.drawChars(text, 0, 1, 1, getSize().height - descent);
                }
                if (location.charAt(0) == 'a') {
                    text[0] = location.charAt(1);
                    g.drawChars(text, 0, 1, 1, (getSize().height / 5) - 1);
                }  
            } else {
            	if (location.charAt(1) == '8') {
            		FontMetrics fm = g.getFontMetrics();
            		text[0] = location.charAt(0);
            		int descent =  text[0] == 'g' ? fm.getDescent() + 1 : 1;
            		g.drawChars(text, 0, 1, 1, getSize().height - descent);
            	}
		        if (location.charAt(0) == 'h') {
		            text[0] = location.charAt(1);
		            g.drawChars(text, 0, 1, 1, (getSize().height / 5) - 1);
		        }
            }
        	        
            // Draw chess piece using board model. This will do nothing if no piece is on the square.
            if (!piecePickedUp) {
                ChessPiece pieceHere = boardModel.getPieceAt(location);
                if (pieceHere != null) {
                    Image pieceImage = imageCache.getImage(pieceHere.pieceType, pieceHere.pieceColor, this.getSize());
                    g.drawImage(pieceImage, 0, 0, null);
                }
            }
            
            // Draw square status display.
            g.setColor(getBackground() == JChessBoard.LIGHT_SQUARE ? JChessBoard.LIGHT_SQUARE_MARKER : JChessBoard.DARK_SQUARE_MARKER);
            // Draw display for targeting if relevant, a dark translucent marker.
            if (isTargeted) {  // Draw a small circle in the middle.
                // The dot is a third of the square wide and high and starts a third in, so an
                // 80-pixel square gets a 26-pixel dot at (26, 26).
                g.fillOval(getSize().width / 3, getSize().height / 3, getSize().width / 3, getSize().height / 3);
            }
            
            // Draw display for if a piece on this square is selected, an oval outline spanning the square.
            if (isSelected) {
                Graphics2D g2d = (Graphics2D) g;
                g2d.setStroke(JChessBoard.SELECTED_INDICATOR_STROKE);
                g2d.drawOval(0, 0, this.getSize().width, this.getSize().height);
            }
        }
        
        /** The simple MouseAdapter used to detect mouse clicks on individual pieces and initiate the process of moving that corresponding to it if
         * possible, which would be done by interactions with ChessBoardModel. */
        public class SquareMouseListener extends MouseAdapter {

            /**
             * Besides the guard below, this handler reads controlPanel, which only getControlPanel
             * creates. That method must have been called before the board takes clicks.
             */
            @Override
            public void mousePressed(MouseEvent e) {
                // Do not process input if the timer is going off, due to new turn flash, or if no game is active.
                if (timer.isRunning() || !controlPanel.isGameActive()) return;
                // First check to see if this was a square being targeted, in which case it's really a move.
                if (isTargeted) {
                    // A square is targeted only after this same handler has selected the clicked
                    // square. clearMarkers resets both flags together, so while any square is
                    // targeted a selected square exists.
                    ChessBoardSquare originalSquare = getSelected();
                    String originalLocation = originalSquare.getName();
                    String newLocation = ChessBoardSquare.this.getName();
                    gameController.executeMove(originalLocation, newLocation);
                }
                
                // Always de-select pieces, and check if piece selection is valid and legal.
                selectPosition(null);  // De-select all pieces.
                // This also runs right after a move, so the click that made the move immediately
                // tries to select whatever now stands on the destination square.
                ArrayList<String> legalMoves = gameController.attemptPieceSelection(ChessBoardSquare.this.getName());
                if (legalMoves != null) {
                	// Piece clicked on is occupied and can move, as evidenced by list of legal moves not being null.
                	boardModel.startSecondsTimer();  // Resume the clock.
                	selectPosition(ChessBoardSquare.this.getName());
                    targetPositions(legalMoves);
                }
            }

            /** Starts the drag of the selected piece, only once the mouse moves, so a plain click never starts one. */
            @Override
            public void mouseDragged(MouseEvent e) {
                if (isSelected) {
                    // The piece is shown only as the drag image until exportDone clears the flag.
                    piecePickedUp = true;
                    repaint();
                    // The markers must already be set, because canImport on the other squares
                    // accepts the drop only where isTargeted is true.
                    handler.exportAsDrag(ChessBoardSquare.this, e, TransferHandler.MOVE);  // Starts the drag after the markers are set.
                }
            }
        }
        
        /** Inner class used to enable piece dragging by transferring the name of the source square as simple String data. No
         * validation against the ChessBoardModel is done here. */
        public class ChessPieceTransferHandler extends TransferHandler {
            
            private Image dragImage = null;  // The drag image is stored in memory until it is cleared, so it only has to be re-created
            // when the selection changes.
            
            /** Overriden so that only MOVE is offered, rather than the default. */
            @Override
            public int getSourceActions(JComponent c) {
                return TransferHandler.MOVE;
            }
            
            /** Gives the String name of this ChessBoardSquare as the Transferable object of MOVE action type. */
            @Override
            public Transferable createTransferable(JComponent c) {
                if (getSourceActions(c) != TransferHandler.MOVE) return null;  // Never drag for anything other than MOVE purposes.
                ChessPiece selectedPiece = boardModel.getPieceAt(c.getName());
                // Empty squares yield no transferable, so no drag starts from them.
                if (selectedPiece == null) return null;  // This method should get nothing if square empty.
                return new StringSelection(c.getName());
            }

            /** Supplies the image that the drag and drop gesture should drag with it. */
            public Image getDragImage() {
                // Built once per selection. clearMarkers drops it, so the next drag uses the
                // current piece and square size.
                if (dragImage == null) {
                    ChessPiece selectedPiece = boardModel.getPieceAt(ChessBoardSquare.this.getName());
                    if (selectedPiece != null) {  // This method should get nothing if square empty.
                        dragImage = imageCache.getImage(selectedPiece.pieceType, selectedPiece.pieceColor, ChessBoardSquare.this.getSize());
                    }
                }
                return dragImage;
            }
            
            @Override
            public Point getDragImageOffset() {
                Dimension thisSize = ChessBoardSquare.this.getSize();
                // Half a square in each direction: (40, 40) for an 80-pixel square, negated to
                // (-40, -40) on macOS.
                return isMacOS ? new Point(-thisSize.width / 2, -thisSize.height / 2) : new Point(thisSize.width / 2, thisSize.height / 2);
            }
            
            /** Returns whether a piece can be imported into a square. */
            @Override
            public boolean canImport(TransferHandler.TransferSupport support) {
                if (support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    // Only squares marked as targeted accept the drop.
                    return ChessBoardSquare.this.isTargeted;
                }
                return false;
            }

            /** Imports the transferred source square name and, if this square is targeted, executes the move from that square to
             * this one. */
            @Override
            public boolean importData(JComponent comp, Transferable t) {
                String originalPosition = getStringData(t);
                // Unreadable, non-String or empty data refuses the drop.
                if (originalPosition == null) return false;
            	// Only targeted squares accept a drop; whether the move is legal is left to
            	// executeMove.
            	if (isTargeted) {
                    gameController.executeMove(originalPosition, ChessBoardSquare.this.getName());
                	return true;
                }
                return false;
            }
            
            /** Method called when a drag has completed, triggers a repaint so the piece appears again, and removes the drag image
             * of the source square after a move. */
            @Override
            public void exportDone(JComponent c, Transferable t, int action) {

            	if (c instanceof ChessBoardSquare) {  // Must be the ChessBoardSquare the drag started from.
            		ChessBoardSquare sourceSquare = (ChessBoardSquare) c;
                    switch (action) {
                        case TransferHandler.MOVE:  // Dropped on a new square in the model
                            // repaint only queues a paint, so clearing piecePickedUp afterwards
                            // still takes effect before the square is drawn.
                            sourceSquare.handler.dragImage = null;  // Remove drag image used for the move.
                    	    ChessBoardSquare.this.repaint();
                    	    sourceSquare.piecePickedUp = false;
                    	    break;
                        default:  // Dropped on itself or outside the window frame.
                        	sourceSquare.piecePickedUp = false;
                        	sourceSquare.repaint();
                    }
            	}
                
            }
            
            /** Returns the transferred position as String if it's a non-empty String, null otherwise. */
            private String getStringData(Transferable t) {
                try {
                    Object positionData = t.getTransferData(DataFlavor.stringFlavor);  // Get data as an Object, in general, then have to check if it's a String.
                    if (!(positionData instanceof String)) return null;  // This is not a valid String position.
                    String positionText = (String) positionData;
                    if (positionText.length() <= 0) return null;  // An empty String is not a position.
                    return positionText;
                } catch (Exception e) {
                    // The data could not be read as a String.
                    return null;
                }
            }
        }
    }
    
    /** Inner class which manages images to draw for a JChessBoard. Has an internal memory of images drawn for the pieces
     * at a particular size. Users invoke getImage providing the color and type of the piece, and
     * pass off the Image object from this method to, most likely, a JLabel to draw. */
    public class ChessPieceImages {

        private Font piecesFont;  // The Font used to draw chess pieces, in the JChessBoard case a big font with unicode characters for piece symbols.
        private EnumMap<ChessPiece.Type, Image[]> images;  // The memory of built Images for each type of piece and color, as needed.
        private Dimension squareSize;  // The size of pieces in squares that will be drawn for.
        
        public ChessPieceImages(Font font) {
            // A null font falls back to PIECES_FONT.
            this.piecesFont = (font == null ? JChessBoard.PIECES_FONT : font);
            this.images = new EnumMap<ChessPiece.Type, Image[]>(ChessPiece.Type.class);
            this.squareSize = null;  // Nothing yet in the memory of Images.
        }
        
        /** Returns the Image representing a Chess Piece from the cache of Images. If a DIFFERENT size is requested than before, the
         * cached Images are forgotten and recreated. */
        public Image getImage(ChessPiece.Type type, ChessPiece.Color color, Dimension squareArea) {
            // A null size yields no image and leaves the cache untouched.
            if (squareArea == null) return null;
            // A different size invalidates the cached images.
            if (this.squareSize == null || !this.squareSize.equals(squareArea)) {
                // Only one size is cached at a time; a request at another size throws away every
                // image. imageCache serves both the board squares at their current size and the
                // promotion dialog at 80 x 80. After setBoardSize, each promotion therefore
                // rebuilds the images twice.
                this.images.clear();
                this.squareSize = squareArea;
            }
            Image[] candidates = this.images.get(type);
            if (candidates == null) {
                // Slot 0 holds the White image and slot 1 the Black one; each is built on its
                // first request.
                candidates = new Image[2];  // Create an Image array directly into the map at the appropriate type.
                this.images.put(type, candidates);
            }
            int imageIndex = -1;  // 0 for white, 1 for black.
            switch (color) {
                case WHITE:
                    imageIndex = 0;
                    break;
                case BLACK:
                    imageIndex = 1;
                    break;
                default:
                    return null;  // Return null if the color doesn't have an implemented case.
            }
            
            if (candidates[imageIndex] == null) {
                char[] pieceText = new char[1];
                switch (type) {
                    case KING:
                        pieceText[0] = (imageIndex == 0 ? WHITE_KING : BLACK_KING);
                        break;
                    case QUEEN:
                        pieceText[0] = (imageIndex == 0 ? WHITE_QUEEN : BLACK_QUEEN);
                        break;
                    case KNIGHT:
                        pieceText[0] = (imageIndex == 0 ? WHITE_KNIGHT : BLACK_KNIGHT);
                        break;
                    case BISHOP:
                        pieceText[0] = (imageIndex == 0 ? WHITE_BISHOP : BLACK_BISHOP);
                        break;
                    case ROOK:
                        pieceText[0] = (imageIndex == 0 ? WHITE_ROOK : BLACK_ROOK);
                        break;
                    case PAWN:
                        pieceText[0] = (imageIndex == 0 ? WHITE_PAWN : BLACK_PAWN);
                        break;
                    default:
                        return null;  // Not a type of ChessPiece with an implemented case, so return null.
                }
                // Draw the piece symbol onto a transparent image the size of the square.
                String pieceString = new String(pieceText);
                BufferedImage image = new BufferedImage(squareArea.width, squareArea.height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = image.createGraphics();
                // Clear sets every pixel fully transparent. Src then writes the glyph colour
                // without blending with what lies underneath.
                g2d.setComposite(AlphaComposite.Clear);
                g2d.fillRect(0, 0, squareArea.width, squareArea.height);  // Clear to fully transparent.
                g2d.setComposite(AlphaComposite.Src);
                g2d.setColor((imageIndex == 0 ? Color.WHITE : Color.BLACK));
                g2d.setFont(this.piecesFont);
                FontMetrics metrics = g2d.getFontMetrics();
                int glyphHeight = metrics.getAscent();
                // The glyph is centred by its width, and its baseline sits a third of the ascent
                // below the middle. In an 80-pixel square, a glyph 50 wide with ascent 60 is drawn
                // at x = 40 - 25 = 15, baseline y = 40 + 20 = 60.
                int glyphWidth = metrics.stringWidth(pieceString);
                // Center the glyph in the square.
                g2d.drawString(pieceString, (squareArea.width / 2) - (glyphWidth / 2), (squareArea.height / 2) + (glyphHeight / 3));
                candidates[imageIndex] = image;
            }
            return candidates[imageIndex];
        }
    }
}
