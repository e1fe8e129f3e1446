package com.jalroto.games.SimonChess;

import java.util.ArrayList;

import com.jalroto.games.SimonChess.ChessBoardModel.GameEnding;
import com.jalroto.games.SimonChess.ChessBoardModel.GameType;
import com.jalroto.games.SimonChess.ChessPiece.Color;
import com.jalroto.games.SimonChess.ChessPiece.Type;

/**
 * Class for determining legal moves given a model of the game's current state, and providing a way to execute
 * those moves. Also handles checking for end game conditions. 
 * 
 */
public class ChessGameController
{
	private ChessBoardModel boardModel; // Model of the state of the game.
	
	/**
	 * Shifts a board location by the given number of files and ranks.
	 * 
	 * @param 	location 	the (alphabetic description) location to shift
	 * @param 	fileShift 	the magnitude of the shift in the file direction (can be 0)
	 * @param 	rankShift 	the magnitude of the shift in the rank direction (can be 0)
	 * @return 				the shifted location, or null if there is no shift or the result lies off the board
	 */
	public static String shiftBoardLocation(String location, int fileShift, int rankShift)
	{
		// A zero shift returns null rather than the start square, so a caller that collects
		// shifted squares never lists a piece's own square as a move.
		if(fileShift == 0 && rankShift == 0) return null;
		char fileToShift = location.toLowerCase().charAt(0);
		char rankToShift = location.toLowerCase().charAt(1);
		fileToShift += fileShift;
		rankToShift += rankShift;
		// Only squares a1 to h8 pass. For example, "h8" shifted by +1 file gives 'i' and returns
		// null, and "e2" shifted by (0, 2) gives "e4".
		if(fileToShift > 'h' || fileToShift < 'a' || rankToShift > '8' || rankToShift < '1') return null;
		return "" + fileToShift + rankToShift;
	}
	
	/**
	 * Constructs a new ChessGameController, initially linked to a given model for the game.
	 * 
	 * @param chessModel The model (backend) for this game, which the new controller will modify.
	 */
	public ChessGameController(ChessBoardModel chessModel)
	{
		boardModel = chessModel;
	}
	
	/**
	 * Executes a move from the specified old location to the specified new location, then checks whether the game has ended.
	 * 
	 * @param oldLocation the initial location of the target piece, as described by a two-character alphanumeric string.
	 * @param newLocation the destination for the target piece, as described by a two-character alphanumeric string.
	 */
	public void executeMove(String oldLocation, String newLocation)
	{
		boardModel.movePiece(oldLocation, newLocation);
		
		// The ending is checked for the side given by the turn count after the move, with odd
		// turns meaning white. Mate or stalemate is tested first and returns early, so the later
		// draw checks and the orientation update are skipped once it ends the game.
		if(checkForMate((boardModel.getCurrentTurn() % 2 == 1 ? Color.WHITE : Color.BLACK))) return;
		else if(!(boardModel.hasSufficientMaterial(true) || boardModel.hasSufficientMaterial(false))) boardModel.gameOver(GameEnding.INSUFFICIENT_MATERIAL);
		else if(boardModel.hasRepetitionOccurred()) boardModel.gameOver(GameEnding.REPETITION);
		else if(boardModel.is50MoveRuleMet()) boardModel.gameOver(GameEnding.FIFTY_MOVES);
		else boardModel.updateOrientation(ChessBoardModel.DELAYED_FLIP); // Past this point, the game continues normally.
	}
	
	/**
	 * Determines and returns the possible moves that the piece at the specified location can make. Note that it is possible to pick pieces that have no legal moves.
	 * Also note that in local games this method will enforce that only pieces of the color whose turn it is can be selected.
	 * 
	 * @param location The location to check, in alphanumeric format (i.e., A1 to H8, a1 to h8).
	 * @return A list of moves in alphanumeric format (i.e., A1 to H8, a1 to h8), or null if the piece cannot be selected.
	 */
	public ArrayList<String> attemptPieceSelection(String location)
	{
		ArrayList<String> legalMoves = new ArrayList<String>();
		ChessPiece selectedPiece = boardModel.getPieceAt(location);
		// An empty square gives null rather than an empty list, so callers must handle both
		// results.
		if(selectedPiece == null) return null;
		/*
		 * Determine turn to make sure that the user can only move pieces whose moves are active.
		 */
		Color colorToMove = (boardModel.getCurrentTurn() % 2 == 1 ? Color.WHITE : Color.BLACK);
		// Only local games restrict selection to the side to move. In other game types a piece of
		// either color is accepted.
		if(boardModel.getGameType() == GameType.LOCAL && selectedPiece.pieceColor != colorToMove) return null;
		findLegalMoves(selectedPiece, location, legalMoves);
		removeChecks(location, legalMoves); // Leaves only moves that don't leave the king in check.
		return legalMoves;
	}
	
	/**
	 * Checks for stalemate or checkmate.
	 * 
	 * @param color The color to check against
	 * @return True if game over, false otherwise.
	 */
	private boolean checkForMate(Color color)
	{
		// The flag starts true and is cleared by the first square of the given color that has at
		// least one legal move.
		boolean mateFound = true;
		char[] locationChars = new char[]{'a','1'};
		for(;locationChars[0] <= 'h'; locationChars[0]++)
		{
			// The rank is reset to '1' for each file, so the same two-character buffer walks all
			// 64 squares.
			for(locationChars[1] = '1'; locationChars[1] <= '8'; locationChars[1]++)
			{
				ArrayList<String> moves = attemptPieceSelection(new String(locationChars));
				if(!(moves == null || moves.size() <= 0) && boardModel.getPieceAt(new String(locationChars)).pieceColor == color)
				{
					mateFound = false;
					break;
				}
			}
		}
		// With no legal moves, an attacked king means checkmate and an unattacked king means
		// stalemate. Both end the game and return true.
		if(mateFound)
		{
			if(findKingThreats(this.boardModel, color)) boardModel.gameOver(GameEnding.CHECKMATE);
			else boardModel.gameOver(GameEnding.STALEMATE);
		}
		else return false;
		return true;
	}
	
	/**
	 * Factors out moves from the moves list that still leave the king in check.
	 * 
	 * @param pieceLocation The location of the piece in question
	 * @param moves List of moves that should have checks removed
	 */
	private void removeChecks(String pieceLocation, ArrayList<String> moves)
	{
		// The piece at pieceLocation must exist, or reading its color fails.
		Color selectedColor = boardModel.getPieceAt(pieceLocation).pieceColor;
		// The list is walked from the end so that remove(i) never shifts an entry that has not
		// been tested yet.
		for(int i = moves.size() - 1; i >= 0 && moves.size() >= 1; i--)
		{
			String move = moves.get(i);
			// Each trial move starts from a fresh copy of the live model, so earlier trials do not
			// leak into later ones.
			ChessBoardModel checkModel = boardModel.clone();// the model used to check for king threats
			checkModel.movePiece(pieceLocation.toLowerCase(), move);
			if(findKingThreats(checkModel, selectedColor))
			{
				moves.remove(i);
			}
		}
	}
	
	/**
	 * Threats are found in reverse: each piece's movement pattern is generated from the king's
	 * square with the king's color. A target square holding an enemy piece that moves that way is
	 * attacking the king. The generators list only empty squares or squares with an opposing
	 * piece, so any piece they return belongs to the other side.
	 */
	private boolean findKingThreats(ChessBoardModel model, Color selectedColor)
	{
		String kingLocation = model.getKingLocation(selectedColor);
		/*
		 * Look for queens and rooks.
		 */
		ArrayList<String> kingStraightThreats = new ArrayList<String>();
		findLegalStraightMoves(selectedColor, kingLocation, kingStraightThreats, model);
		for(String threatLocation : kingStraightThreats)
		{
			ChessPiece straightThreat = model.getPieceAt(threatLocation);
			if(straightThreat != null && (straightThreat.pieceType == Type.QUEEN || straightThreat.pieceType == Type.ROOK)) return true;
		}
		/*
		 * Look for queens and bishops.
		 */
		ArrayList<String> kingDiagonalThreats = new ArrayList<String>();
		findLegalDiagonalMoves(selectedColor, kingLocation, kingDiagonalThreats, model);
		for(String threatLocation : kingDiagonalThreats)
		{
			ChessPiece diagonalThreat = model.getPieceAt(threatLocation);
			if(diagonalThreat != null && (diagonalThreat.pieceType == Type.QUEEN || diagonalThreat.pieceType == Type.BISHOP)) return true;
		}
		/*
		 * Look for pawns (depending on which direction they can move, that is).
		 */
		int direction = 0;
		// A white king can only be attacked by black pawns one rank above it, on either side.
		if(selectedColor == Color.WHITE) direction = 1; // Enemy pawns move downwards, so check those above for threats.
		else direction = -1;
		for(int i = -1; i <= 1; i += 2)
		{
			String threatLocation = shiftBoardLocation(kingLocation, i, direction);
			if(threatLocation != null)
			{
				ChessPiece pawnThreat = model.getPieceAt(threatLocation);
				if(pawnThreat != null && pawnThreat.pieceType == Type.PAWN && pawnThreat.pieceColor != selectedColor) return true;
			}
		}
		/*
		 * Look for knights.
		 */
		ArrayList<String> kingKnightThreats = new ArrayList<String>();
		findLegalKnightMoves(selectedColor, kingLocation, kingKnightThreats, model);
		for(String threatLocation : kingKnightThreats)
		{
			ChessPiece knightThreat = model.getPieceAt(threatLocation);
			if(knightThreat != null && knightThreat.pieceType == Type.KNIGHT) return true;
		}
		/*
		 * Look for opposing kings (since this can make the threatened location illegal to move to).
		 */
		ArrayList<String> oppositionThreats = new ArrayList<String>();
		// An adjacent enemy king counts as a threat, so a king can never move next to the other
		// king.
		findLegalKingMoves(selectedColor, kingLocation, oppositionThreats, model);
		for(String threatLocation : oppositionThreats)
		{
			ChessPiece oppositionThreat = model.getPieceAt(threatLocation);
			if(oppositionThreat != null && oppositionThreat.pieceType == Type.KING) return true;
		}
		return false;
	}
	
	/**
	 * Find the legal moves for a selected piece without regard to whether the move would place the selected piece's king in check.
	 * 
	 * @param selectedPiece The piece whose movements are being calculated
	 * @param location The location of the piece whose movements are being calculated
	 * @param legalMoves The list to contain the legal moves
	 */
	private void findLegalMoves(ChessPiece selectedPiece, String location, ArrayList<String> legalMoves)
	{
		Type selectedType = selectedPiece.pieceType;
		Color selectedColor = selectedPiece.pieceColor;
		switch(selectedType)
		{
			case KING:
			{
				findLegalKingMoves(selectedColor, location, legalMoves, boardModel);
				/*
				 *  See if castling is legal and then add legal moves for castling. A king in check may not castle.
				 */
				if(selectedPiece.getTimesMoved() == 0 && !findKingThreats(boardModel, selectedColor)) findCastleLocations(selectedColor, legalMoves);
				break;
			}
			case QUEEN:
			{
				findLegalDiagonalMoves(selectedColor, location, legalMoves, boardModel);
				findLegalStraightMoves(selectedColor, location, legalMoves, boardModel);
				break;
			}
			case KNIGHT:
			{
				findLegalKnightMoves(selectedColor, location, legalMoves, boardModel);
				break;
			}
			case BISHOP:
			{
				findLegalDiagonalMoves(selectedColor, location, legalMoves, boardModel);
				break;
			}
			case ROOK:
			{
				findLegalStraightMoves(selectedColor, location, legalMoves, boardModel);
				break;
			}
			case PAWN:
			{
				findLegalPawnMoves(selectedPiece, selectedColor, location, legalMoves, boardModel);
				break;
			}
			// All six piece types are handled above, so this branch is only reached for a value
			// outside them.
			default: return;
		}
	}
	
	private void findLegalKingMoves(Color color, String location, ArrayList<String> legalMoves, ChessBoardModel model)
	{
		ArrayList<String> movesToCheck = new ArrayList<String>();
		movesToCheck.add(shiftBoardLocation(location, -1, -1));
		movesToCheck.add(shiftBoardLocation(location, -1, 0));
		movesToCheck.add(shiftBoardLocation(location, -1, 1));
		movesToCheck.add(shiftBoardLocation(location, 0, -1));
		movesToCheck.add(shiftBoardLocation(location, 0, 1));
		movesToCheck.add(shiftBoardLocation(location, 1, -1));
		movesToCheck.add(shiftBoardLocation(location, 1, 0));
		movesToCheck.add(shiftBoardLocation(location, 1, 1));
		for(String move : movesToCheck)
		{
			if(move != null && locationIsAvailable(move, color, boardModel))
			legalMoves.add(move);
		}
	}
	
	private void findLegalPawnMoves(ChessPiece pawn, Color color, String location, ArrayList<String> legalMoves, ChessBoardModel model)
	{
		ArrayList<String> movesToCheck = new ArrayList<String>();
		int direction = 0;
		/*
		 * Pawns only move up or down.
		 */
		if(color == Color.WHITE) direction = 1;
		else direction = -1;
		// Index order matters: 0 and 1 are the diagonal captures, 2 is the single step, and 3 is
		// the double step, which is added only for an unmoved pawn.
		movesToCheck.add(shiftBoardLocation(location, 1, direction));
		movesToCheck.add(shiftBoardLocation(location, -1, direction));
		movesToCheck.add(shiftBoardLocation(location, 0, direction));
		// Add diagonal checks to find capture locations, and a forward check to find a move-forward square
		if(pawn.getTimesMoved() == 0) movesToCheck.add(shiftBoardLocation(location, 0, (2 * direction)));
		for(String checkLocation : movesToCheck)
		{
            if(checkLocation == null) continue;
            ChessPiece pieceAtCheckLocation = boardModel.getPieceAt(checkLocation);
            // A square on the pawn's own file is a forward step, not a capture.
            if(checkLocation.toLowerCase().charAt(0) == location.toLowerCase().charAt(0))
            {
            	// A forward step needs both its target and the single-step square (index 2) to be
            	// empty, so a double step cannot jump over a piece.
            	if(pieceAtCheckLocation == null && (boardModel.getPieceAt(movesToCheck.get(2)) == null)) legalMoves.add(checkLocation);
            }
            else
            if(pieceAtCheckLocation == null)
            {
            	// En passant is only possible for a white pawn on rank 5 or a black pawn on rank
            	// 4.
            	if((color == Color.WHITE && (location.charAt(1) == '5')) || ((color == Color.BLACK && location.charAt(1) == '4'))) // "En passant" section
            	{
            		// The pawn to be captured sits beside the mover, one rank behind the empty
            		// diagonal target.
            		String pawnCheckLocation = shiftBoardLocation(checkLocation, 0, -1 * direction);
            		ChessPiece pieceAtPawnCheckLocation = boardModel.getPieceAt(pawnCheckLocation);
            		if(pieceAtPawnCheckLocation == null) continue;
            		// An enemy pawn on that rank whose first move was on the previous turn can
            		// only have arrived by its double step.
            		if(pieceAtPawnCheckLocation.pieceType == Type.PAWN && pieceAtPawnCheckLocation.pieceColor != color && pieceAtPawnCheckLocation.getTurnFirstMoved() + 1 == boardModel.getCurrentTurn()) legalMoves.add(checkLocation);
            	}
            }
            else if(pieceAtCheckLocation.pieceColor != color) legalMoves.add(checkLocation);
		}
	}

	private void findCastleLocations(Color color, ArrayList<String> legalMoves)
	{
		char[] location = new char[2];
		// The king and rooks start on the back rank for each color.
		location[1] = (color == Color.WHITE ? '1' : '8'); // Castling can only occur in this rank.
		ArrayList<String> possibleCheck = new ArrayList<String>();
		/*
		 * Check for castling to the queen side first.
		 */
		location[0] = 'a';
		ChessPiece aFileRook = boardModel.getPieceAt(new String(location));
		boolean canCastle = false;
		if(aFileRook != null && aFileRook.pieceType == Type.ROOK && aFileRook.getTimesMoved() == 0)
		{
			canCastle = true;
			/*
			 * Check for pieces in the way.
			 */
			location[0] = 'd';
			// Squares d, c and b must all be empty. Only d and c are tested for attacks, because
			// the king passes d and lands on c.
			while(location[0] > 'a')
			{
				if(boardModel.getPieceAt(new String(location)) != null)
				{
					canCastle = false;
					break;
				}
				else if(!(location[0] == 'b')) // Save two operations checking on the b square.
				{
					possibleCheck.clear(); // Check only the current square.
					possibleCheck.add(new String(location));
					// The king is moved onto the square in a copy of the model. If that leaves it
					// attacked, the square is dropped and castling is refused.
					removeChecks(boardModel.getKingLocation(color), possibleCheck);
					if(possibleCheck.size() == 0)
					{
						canCastle = false;
						break;
					}
				}
				location[0]--;
			}
		}
		if(canCastle)
		{
			location[0] = 'c';
			// The castling move is recorded as the king's destination square, c or g.
			legalMoves.add(new String(location));
		}
		/*
		 * Check for castling to the king side.
		 */
		location[0] = 'h';
		ChessPiece hFileRook = boardModel.getPieceAt(new String(location));
		canCastle = false;
		if(hFileRook != null && hFileRook.pieceType == Type.ROOK && hFileRook.getTimesMoved() == 0)
		{
			canCastle = true;
			/*
			 * Check for pieces in the way.
			 */
			location[0] = 'f';
			// Squares f and g must be empty and not attacked, because the king passes f and lands
			// on g.
			while(location[0] < 'h')
			{
				if(boardModel.getPieceAt(new String(location)) != null)
				{
					canCastle = false;
					break;
				}
				else
				{
					possibleCheck.clear(); // Check only the current square.
					possibleCheck.add(new String(location));
					removeChecks(boardModel.getKingLocation(color), possibleCheck);
					if(possibleCheck.size() == 0)
					{
						canCastle = false;
						break;
					}
				}
				location[0]++;
			}
		}
		if(canCastle)
		{
			location[0] = 'g';
			legalMoves.add(new String(location));
		}
	}
	
	private void findLegalKnightMoves(Color color, String location, ArrayList<String> legalMoves, ChessBoardModel model)
	{
		ArrayList<String> movesToCheck = new ArrayList<String>();
		movesToCheck.add(shiftBoardLocation(location, -2, 1));
		movesToCheck.add(shiftBoardLocation(location, -2, -1));
		movesToCheck.add(shiftBoardLocation(location, -1, 2));
		movesToCheck.add(shiftBoardLocation(location, -1, -2));
		movesToCheck.add(shiftBoardLocation(location, 1, 2));
		movesToCheck.add(shiftBoardLocation(location, 1, -2));
		movesToCheck.add(shiftBoardLocation(location, 2, 1));
		movesToCheck.add(shiftBoardLocation(location, 2, -1));
		for(String move : movesToCheck)
		{
			if(move != null && locationIsAvailable(move, color, model))
			legalMoves.add(move);
		}
	}
	
	private boolean locationIsAvailable(String destination, Color color, ChessBoardModel model)
	{
		ChessPiece pieceAtCheckLocation = model.getPieceAt(destination);
		// A square is available when it is empty or holds an opposing piece, meaning a capture.
		if(pieceAtCheckLocation == null || color != pieceAtCheckLocation.pieceColor) return true;
		else return false;
	}
	
	private void findLegalDiagonalMoves(Color color, String location, ArrayList<String> legalMoves, ChessBoardModel model)
	{
		for(int fileShift = -1; fileShift <= 1; fileShift += 2)
			for(int rankShift = -1; rankShift <= 1; rankShift += 2)
				findLegalMovesInOneDirection(color, location, fileShift, rankShift, legalMoves, model);
	}
	
	/**
	 * Separates locations into a list by direction for use in finding the first collision with an opposing piece or any piece.
	 * Used by the Rook and Queen pieces.
	 */
	private void findLegalStraightMoves(Color color, String location, ArrayList<String> legalMoves, ChessBoardModel model)
	{
		for(int fileShift = -1; fileShift <= 1; fileShift += 2) findLegalMovesInOneDirection(color, location, fileShift, 0, legalMoves, model);
		for(int rankShift = -1; rankShift <= 1; rankShift += 2) findLegalMovesInOneDirection(color, location, 0, rankShift, legalMoves, model);
	}
	
	/**
	 * Literally any of the 8 directions in a matrix, this method is used to find the end of a move (where a piece can move until the first density, including no movement).
	 * Used by the Bishop, Rook, and Queen pieces.
	 */
	private void findLegalMovesInOneDirection(Color color, String location, int fileShift, int rankShift, ArrayList<String> legalMoves, ChessBoardModel model)
	{
		String checkLocation = shiftBoardLocation(location, fileShift, rankShift);
		// Sliding stops at the board edge or at the first piece. An opposing piece is included as
		// a capture and an own piece is not. For example, a white rook on a1 with a2 to a6 empty
		// and a black pawn on a7 gets a2 to a7.
		while(checkLocation != null)
		{
            ChessPiece pieceAtCheckLocation = model.getPieceAt(checkLocation);
            if(pieceAtCheckLocation == null || pieceAtCheckLocation.pieceColor != color) legalMoves.add(checkLocation);
            if(pieceAtCheckLocation != null) break;
            checkLocation = shiftBoardLocation(checkLocation, fileShift, rankShift);
		}
	}
}
