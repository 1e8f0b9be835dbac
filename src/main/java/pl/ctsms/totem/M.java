/*
 * Starts the game once and settles purchases. startApp builds shared state in a fixed order. The
 * canvas comes first, because its constructor records the screen size that the board reads to
 * place its banner. Next come the button images and sizes, the soft keys that the board writes to,
 * and the board, whose openMenu gives the canvas its screen before the canvas is shown and its
 * repaint thread starts. Display2 later calls answer when a question is accepted, and answer
 * carries out the command stored by setCommand.
 */
package pl.ctsms.totem;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Billing;
import unnamed.Display2;
import unnamed.Fonts;
import unnamed.GameBoard;
import unnamed.ImageUtil;
import unnamed.SoftKeys;

/**
 * The MIDlet: it starts the canvas, the board and its menu, and carries out the command of the
 * user's accepted answer.
 */
public class M extends MIDlet
{
    public static M instance;
    public static Display display;
    public static Display2 menu;
    public static SoftKeys softKeys;
    public static Image wideButtonImage;
    public static Image wideButtonSelectedImage;
    public static Image arImage;
    public static int wideButtonWidth;
    public static int wideButtonHeight;
    public static int arWidth;
    public static int arHeight;
    public static int buttonHeight;
    // Boards count from 1, up to 50.
    public static int currentLevel = 1;
    public static int maxLevel = 1;
    public static boolean vibrationOn;
    public static final String[] menuIconNames = {"/lives.png", "/control.png", "/parachute.png", "/immortal.png", "/skip.png", "/time.png"};
    public static final String[] smallIconNames = {"/control_small.png", "/parachute_small.png"};
    public static final int[] bounceOffsets = {0, 1, 3, 5, 6};
    /**
     * Each table has three entries, so a number question built from one of them accepts 1 to 3
     * units.
     */
    public static final int[] lifePrices = {3, 5, 7};
    public static final int[] steeringPrices = {2, 4, 5};
    public static final int[] parachutePrices = {2, 3, 4};

    public final int[] slotValues = new int[50];
    public final String[] slotNames = new String[50];
    private int command;
    private GameBoard board;

    protected void startApp()
    {
        // A later startApp, as after a pause, keeps all state instead of rebuilding it.
        if(instance == this)
            return;
        instance = this;
        display = Display.getDisplay(this);
        menu = new Display2();
        wideButtonImage = ImageUtil.loadImage("/button.png");
        wideButtonSelectedImage = ImageUtil.loadImage("/button_selected.png");
        arImage = ImageUtil.loadImage("/arrow.png");
        wideButtonWidth = wideButtonImage.getWidth();
        wideButtonHeight = wideButtonImage.getHeight();
        arWidth = arImage.getWidth();
        arHeight = arImage.getHeight();
        // Four pixels taller than one line of the bold medium font.
        buttonHeight = Fonts.font.height + 4;
        softKeys = new SoftKeys();
        board = new GameBoard();
        board.openMenu(false);
        display.setCurrent(menu);
        new Thread(menu).start();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    /**
     * Keeps the command that the user's next accepted answer carries out.
     */
    public void setCommand(int command)
    {
        this.command = command;
    }

    /**
     * The user accepted a question: value is the number of units, or 1 for a yes.
     */
    public void answer(int value)
    {
        // 4110 needs no payment. Every other command is paid first, with value as the unit count,
        // and a refused payment changes nothing.
        if(command == 4110)
        {
            board.menu.beginExit();
            return;
        }
        if(!Billing.pay(command, value))
        {
            menu.showMessage("The payment did not go through. Nothing was bought.");
            return;
        }
        // Example: 4099 with value 2 on controlSeconds 0 leaves 2. Commands without a case are
        // paid but change no count.
        switch(command)
        {
            case 4099:
                GameBoard.controlSeconds += value;
                break;

            case 4100:
                GameBoard.parachutes += value;
                break;

            case 4101:
                currentLevel++;
                maxLevel = currentLevel;
                break;

            case 4102:
                GameBoard.immortal = true;
                break;
        }
        // Runs after each paid command, whether or not a case matched.
        board.menu.refreshImages();
    }
}
