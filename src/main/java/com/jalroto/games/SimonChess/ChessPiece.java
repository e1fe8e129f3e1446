package com.jalroto.games.SimonChess;

import java.util.EnumMap;

/**
 * Class specifying the standard values of chess pieces and the state they keep for the backend.
 */
public class ChessPiece implements Comparable<ChessPiece>
{
	enum Color{
    	WHITE,
    	BLACK,
    }
	
	enum Type{
	    KING,
	    QUEEN,
	    KNIGHT,
	    BISHOP,
	    ROOK,
	    PAWN
	}
	
	/**
	 * Values are used by compareTo. The king is 0, so it sorts below a pawn.
	 */
	public static final EnumMap<Type, Integer> pieceValues = new EnumMap<Type, Integer>(Type.class); // Allows piece to store standard value for mapping
	public final Color pieceColor;
	public final Type pieceType;
	private int timesMoved; // Needed for castling and the pawn's double step
	/**
	 * Zero means not captured, as set by the constructor.
	 */
	private int turnCaptured; // Turn on which the piece was captured
	private int turnFirstMoved; // Needed for "en passant" determination
	/**
	 * This map initializer allows pieces to know their standard value
	 */	
	static
	{
		pieceValues.put(Type.KING, 0);
		pieceValues.put(Type.QUEEN, 9);
		pieceValues.put(Type.ROOK, 5);
		pieceValues.put(Type.BISHOP, 3);
		pieceValues.put(Type.KNIGHT, 3);
		pieceValues.put(Type.PAWN, 1);
	}
	
	/**
	 * Creates a new not-captured ChessPiece with a specified color and type.
	 * 
	 * @param color The ChessPiece.Color to assign to the piece.
	 * @param type The ChessPiece.Type to assign to the piece.
	 */
	public ChessPiece(Color color, Type type)
	{
		this.pieceColor = color;
		this.pieceType = type;
		this.timesMoved = 0;
		this.turnCaptured = 0;
		this.turnFirstMoved = 0;
	}
	
	/**
	 * Compares piece values (order: king, pawn, knight/bishop, rook, queen).
	 * 
	 * @return the difference between the two pieces' standard values.
	 */
	@Override
	public int compareTo(ChessPiece other)
	{
		// This returns a value difference. For example, queen against rook gives 9 - 5 = 4, and
		// bishop against knight gives 0.
		return ChessPiece.pieceValues.get(this.pieceType) - ChessPiece.pieceValues.get(other.pieceType);
	}
    
	/**
	 * Stores the turn on which the piece was captured.
	 * 
	 * @param turn the turn that the piece was captured.
	 */
	public void setTurnCaptured(int turn)
	{
		this.turnCaptured = turn;
	}
	
	/**
	 * Stores the turn the piece was first moved so that en passant can be determined.
	 * 
	 * @param turn the turn that the piece was first moved.
	 */
	public void setTurnFirstMoved(int turn)
	{
		this.turnFirstMoved = turn;
	}
    
	/**
	 * Mark the piece as being moved.
	 * 
	 * @param moves the number of moves that this piece has completed, which is generally 1 more than its
	 * previous move-count, and begins at 0. A negative value increments the current count instead.
	 */
	public void setTimesMoved(int moves)
	{
		// A negative argument adds one instead of setting the count. For example, with a count of
		// 2, -1 makes it 3, while 0 resets it to 0.
		if(moves < 0)
		{
			this.timesMoved++; // incrementer
		}
		else
		{
			this.timesMoved = moves;
		}
	}
    
	/**
	 * Gets the time the piece was captured.
	 * 
	 * @return An integer of the turn for when the piece was captured.
	 */
	public int getTurnCaptured()
	{
		return this.turnCaptured;
	}
	
	/**
	 * Gets the first turn the piece was moved.
	 * 
	 * @return An integer of the first turn for where the piece was moved.
	 */
	public int getTurnFirstMoved()
	{
		return this.turnFirstMoved;
	}
    
	/**
	 * Gets the time the piece was moved.
	 * 
	 * @return The number of times the piece has moved.
	 */
	public int getTimesMoved()
	{
		return this.timesMoved;
	}
	
	/**
	 * Returns a new ChessPiece who is identical to this one in all respects.
	 */
	@Override
	public ChessPiece clone()
	{
		// Color and type are final enums, so only the three counters need copying for the
		// duplicate to be independent.
		ChessPiece duplicate = new ChessPiece(this.pieceColor, this.pieceType);
		duplicate.turnCaptured = this.turnCaptured;
		duplicate.turnFirstMoved = this.turnFirstMoved;
		duplicate.timesMoved = this.timesMoved;
		return duplicate;
	}
	
	/**
	 * Returns the type of this piece in English.
	 * 
	 * @return Format is [Color][Type], i.e., WHITEPAWN, BLACKROOK, etc.
	 */
	@Override
    public String toString()
    {
    	// The result is color then type with no separator, for example WHITEPAWN.
    	return this.pieceColor.toString() + this.pieceType.toString();
    }
}
