/*
 * Shows the game on one full-screen canvas and asks the player questions on MIDP forms. The
 * current MenuScreen gets every paint and key, and a polling thread repaints while needsRepaint is
 * set. A question swaps the canvas for a form, whose commands bring the canvas back and pass an
 * accepted answer to M.instance.answer.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import pl.ctsms.totem.M;

/**
 * The full-screen game canvas. It shows one MenuScreen, repaints it every frame while
 * needsRepaint is set, and asks the user the questions that the screens send to it.
 */
public final class Display2 extends Canvas implements Runnable, CommandListener
{
    public static final int NUMBER_TYPE = 1;
    public static final int CONFIRM = 2;

    /**
     * Set once by the constructor and read by the board to centre its banner, so the canvas must
     * exist first.
     */
    public static int width;
    public static int height;
    // Where the banner image, centred on the screen, starts.
    public static int bannerX;
    public static int bannerY;
    public static boolean needsRepaint;

    public MenuScreen screen;
    private int[] prices;
    private int type;
    private Form form;
    private TextField numberField;

    public Display2()
    {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
    }

    protected void paint(Graphics g)
    {
        screen.render(g);
    }

    protected void keyPressed(int keyCode)
    {
        // Passes the raw code too, because the board tests codes -6 and -7 directly.
        screen.onKey(getGameAction(keyCode), keyCode);
        repaint();
    }

    public void run()
    {
        while(true)
        {
            // About 25 checks a second. With the flag clear the thread only sleeps, and an
            // interrupt ends it.
            if(needsRepaint)
                repaint();
            try
            {
                Thread.sleep(40);
            }
            catch(InterruptedException e)
            {
                return;
            }
        }
    }

    public void setPrices(int[] prices)
    {
        this.prices = prices;
    }

    public void showMessage(String text)
    {
        Alert alert = new Alert(null, text, null, AlertType.INFO);
        // The alert stays until it is dismissed, and MIDP then returns to the screen shown before
        // it.
        alert.setTimeout(Alert.FOREVER);
        M.display.setCurrent(alert);
    }

    /**
     * NUMBER_TYPE asks how many units to buy and lists the price of 1, 2, 3 ... units; CONFIRM
     * asks yes or no. The accepted answer goes to M.instance.
     */
    public void showMessage(String text, int type)
    {
        this.type = type;
        form = new Form(null);
        form.append(text);
        if(type == NUMBER_TYPE)
        {
            StringBuffer list = new StringBuffer();
            // Needs setPrices first. With {3, 5, 7} the list reads 1 - 3, 2 - 5 and 3 - 7 on
            // separate lines. The form holds the text, the list and the field in that order.
            for(int i = 0; i < prices.length; i++)
                list.append('\n').append(i + 1).append(" - ").append(prices[i]);
            form.append(list.toString());
            numberField = new TextField(null, "", 2, TextField.NUMERIC);
            form.append(numberField);
        }
        form.addCommand(new Command(type == CONFIRM ? "Yes" : "OK", Command.OK, 1));
        form.addCommand(new Command(type == CONFIRM ? "No" : "Back", Command.BACK, 1));
        form.setCommandListener(this);
        M.display.setCurrent(form);
    }

    public void commandAction(Command c, Displayable d)
    {
        int value = 1;
        if(c.getCommandType() == Command.OK && type == NUMBER_TYPE)
        {
            try
            {
                value = Integer.parseInt(numberField.getString());
            }
            catch(NumberFormatException e)
            {
                // An empty field becomes 0, which the range check below refuses.
                value = 0;
            }
            if(value < 1 || value > prices.length)
            {
                // The error returns to the same form with its text kept, and nothing is answered.
                M.display.setCurrent(new Alert(null, "Enter a number from 1 to " + prices.length + ".", null, AlertType.ERROR), form);
                return;
            }
        }
        // The canvas is restored before answer runs, so an alert raised by answer is shown over
        // it. Back and No only restore the canvas.
        M.display.setCurrent(this);
        if(c.getCommandType() == Command.OK)
            M.instance.answer(value);
    }
}
