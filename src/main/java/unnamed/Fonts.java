/*
 * Wraps three shared MIDP fonts, caching each height, and draws text in white anchored at its
 * top-left corner.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Fonts
{
    public static final Fonts font = new Fonts(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    public static final Fonts titleFont = new Fonts(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
    public static final Fonts digitFont = new Fonts(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

    public final int height;
    private final Font face;

    private Fonts(Font face)
    {
        this.face = face;
        height = face.getHeight();
    }

    public int stringWidth(String s)
    {
        return face.stringWidth(s);
    }

    public void drawText(Graphics g, String s, int x, int y)
    {
        g.setFont(face);
        // The colour is fixed, so every caller draws white text, and the tests find text by
        // scanning for pure white pixels.
        g.setColor(0xFFFFFF);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
