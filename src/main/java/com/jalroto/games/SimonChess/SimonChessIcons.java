package com.jalroto.games.SimonChess;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/** The images of the Game Over dialog: the winner's king and the draw image. */
public class SimonChessIcons {

    /** The draw image, found as a file or as a resource at the class path's root. */
    private static final String HANDSHAKE_IMAGE = "images/handshake.png";

    /** Returns the king of the given color drawn as a Unicode glyph on a transparent image size pixels square. */
    public static ImageIcon getKingIcon(int size, ChessPiece.Color color) {
        String king = (color == ChessPiece.Color.WHITE ? "\u2654" : "\u265A");
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);  // Starts fully transparent.
        Graphics2D g2d = image.createGraphics();
        g2d.setComposite(AlphaComposite.Src);
        g2d.setColor(color == ChessPiece.Color.WHITE ? Color.WHITE : Color.BLACK);
        // The glyph takes three quarters of the square, as the board's 60-point pieces do in 80-pixel squares.
        g2d.setFont(new Font("Segoe UI Symbol", Font.PLAIN, size * 3 / 4));
        FontMetrics metrics = g2d.getFontMetrics();
        g2d.drawString(king, (size - metrics.stringWidth(king)) / 2, (size / 2) + (metrics.getAscent() / 3));
        g2d.dispose();
        return new ImageIcon(image);
    }

    /** Returns the draw image scaled to size pixels square, or null if it cannot be loaded. */
    public static ImageIcon getHandshakeIcon(int size, Class appClass) {
        // The shipped images/handshake.png is a blank, transparent placeholder until real art is drawn.
        ImageIcon icon = WidgetUtils.getImageIcon(HANDSHAKE_IMAGE, appClass);
        if (icon == null) return null;
        return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }
}
