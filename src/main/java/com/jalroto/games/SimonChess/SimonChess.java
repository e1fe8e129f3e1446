package com.jalroto.games.SimonChess;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Starts SimonChess: one window with the board on the left and its control panel on the right. */
public class SimonChess {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame("SimonChess");
                JChessBoard board = new JChessBoard();
                frame.getContentPane().add(board, BorderLayout.CENTER);
                // The board's mouse handler and Game Over dialog read the control panel, so it is made before the window shows.
                frame.getContentPane().add(board.getControlPanel(), BorderLayout.EAST);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.pack();
                frame.setVisible(true);
            }
        });
    }
}
