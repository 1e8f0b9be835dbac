package unnamed;

import javax.microedition.lcdui.Graphics;

import pl.ctsms.totem.M;

/**
 * The soft-key labels in the bottom row of the screen. The left label moves by offsetX and the
 * right one by -offsetX, both by offsetY.
 */
public final class SoftKeys
{
    public int offsetX;
    public int offsetY;
    private String left;
    private String right;

    public static void reset()
    {
        M.softKeys.left = null;
        M.softKeys.right = null;
    }

    public void setLeft(String label)
    {
        left = label;
    }

    public void setRight(String label)
    {
        right = label;
    }

    public void paint(Graphics g)
    {
        int y = Display2.height - (M.buttonHeight + Fonts.font.height) / 2 + offsetY;
        if(left != null)
            Fonts.font.drawText(g, left, 2 + offsetX, y);
        if(right != null)
            Fonts.font.drawText(g, right, Display2.width - 2 - Fonts.font.stringWidth(right) - offsetX, y);
    }
}
