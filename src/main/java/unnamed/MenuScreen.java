package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What the game canvas shows: Display2 paints through render and hands it each key.
 */
public abstract class MenuScreen
{
    public abstract void render(Graphics g);

    public abstract void onKey(int key, int code);
}
