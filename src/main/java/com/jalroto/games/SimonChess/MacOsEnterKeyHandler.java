package com.jalroto.games.SimonChess;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;

/**
 * Clicks its button when the <i>Enter</i> key is pressed; made by
 * {@link MacOsHooks#getEnterKeyHandler(JButton)}.
 */
class MacOsEnterKeyHandler implements KeyListener {
    private JButton enterButton;

    MacOsEnterKeyHandler(JButton button) {
	enterButton = button;
    }

    @Override
    public void keyPressed(KeyEvent evt) {
	if (evt.getKeyCode() == KeyEvent.VK_ENTER)
	    enterButton.doClick();
    }

    @Override
    public void keyReleased(KeyEvent evt) {
	// Do nothing...
    }

    @Override
    public void keyTyped(KeyEvent evt) {
	// Do nothing...
    }
}
