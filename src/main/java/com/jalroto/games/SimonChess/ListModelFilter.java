package com.jalroto.games.SimonChess;

/**
 * This interface decides which objects pass a list model filter.
 */
public interface ListModelFilter {
    /**
     * Returns true when testMe passes the filter, false when it is left out.
     */
    public boolean isMember(Object testMe);
}
