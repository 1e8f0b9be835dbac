/*
 * Holds the board screen and the power state behind its menu. The static counts are shared with
 * M.answer, which adds purchases, and with the tests, which reset them. The board draws itself and
 * the soft keys. Its soft keys reopen the menu through openMenu, which lays out the banner and
 * makes the menu the canvas's screen. closeMenu does the reverse and stops the repaint polling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.totem.M;

/**
 * The board behind the menu and the power-up bar, with the counts and the power state that
 * PowerUpMenu reads and changes.
 */
public final class GameBoard extends MenuScreen
{
    public static boolean ready;
    public static long controlSeconds;
    public static int parachutes;
    public static boolean immortal;

    public boolean powerActive;
    public boolean parachuteActive;
    public boolean paused;
    public boolean pendingUse;
    public final PowerUpMenu menu;
    private final Image boardImage = ImageUtil.loadImage("/board.png");
    private int option;

    public GameBoard()
    {
        menu = new PowerUpMenu(this);
    }

    public void openMenu(boolean inGame)
    {
        menu.backgroundImage = boardImage;
        menu.bannerImage = ImageUtil.loadImage("/banner.png");
        // Centres the banner: on a 240-wide screen, a 200-wide banner starts at x 20.
        Display2.bannerX = (Display2.width - menu.bannerImage.getWidth()) / 2;
        Display2.bannerY = (Display2.height - menu.bannerImage.getHeight()) / 2;
        menu.enter(inGame);
        M.menu.screen = menu;
        Display2.needsRepaint = true;
    }

    public void render(Graphics g)
    {
        g.drawImage(boardImage, 0, 0, 0);
        M.softKeys.paint(g);
    }

    public void onKey(int key, int code)
    {
        // -6 opens the menu out of game and -7 opens it in game; other keys are ignored.
        if(code == -6)
            openMenu(false);
        else if(code == -7)
            openMenu(true);
    }

    public void closeMenu()
    {
        menu.release();
        SoftKeys.reset();
        M.softKeys.setLeft("Menu");
        M.softKeys.setRight("Power");
        M.softKeys.offsetX = 0;
        M.softKeys.offsetY = 0;
        M.menu.screen = this;
        ready = true;
        // Polling stops here, so the board is drawn by the single repaint below.
        Display2.needsRepaint = false;
        M.menu.repaint();
    }

    public void quitGame()
    {
        M.instance.notifyDestroyed();
    }

    public void showInfo()
    {
        M.menu.showMessage("Board " + M.currentLevel + "\nControl: " + controlSeconds
                + "\nParachutes: " + parachutes + (immortal ? "\nImmortal" : ""));
    }

    public void setOption(int option)
    {
        this.option = option;
    }

    /**
     * Option 0 starts the power and pauses an open parachute; option 1 closes the parachute.
     */
    public void startPower()
    {
        // Example: with option 0 and an open parachute, the power starts, the parachute closes and
        // paused is set, which resumePower later undoes.
        if(option == 0)
        {
            powerActive = true;
            if(parachuteActive)
            {
                parachuteActive = false;
                paused = true;
            }
        } else
        {
            parachuteActive = false;
        }
    }

    public void stopPower()
    {
        powerActive = false;
    }

    public void resumePower()
    {
        paused = false;
        parachuteActive = true;
    }

    public void commitPower()
    {
        controlSeconds--;
    }

    public void drawOption(Graphics g, int option, int x)
    {
        String count = String.valueOf(option == 0 ? controlSeconds : parachutes);
        // Centres the count horizontally on x, at a fixed y of 78.
        Fonts.digitFont.drawText(g, count, x - Fonts.digitFont.stringWidth(count) / 2, 78);
    }
}
