// Stand-in for the harmony java.awt.Color class of the Android port of iText 2.1.7 (not served
// here): the desktop iText 2.1.7 used here takes java.awt.Color, so this simply extends it.
package harmony.java.awt;

public class Color extends java.awt.Color {

    private static final long serialVersionUID = 1L;

    public static final Color WHITE = new Color(255, 255, 255);

    public Color(int r, int g, int b) {
        super(r, g, b);
    }
}
