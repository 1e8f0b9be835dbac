/*
 * Checks the in-game power bar, which the board opens with the right soft key. Each step leaves
 * the bar, waits for the board, reopens the bar and reads its action label, so each label reflects
 * the counts and power state GameBoard holds after that step. Option 0 works on control seconds
 * and option 1 on parachutes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pl.ctsms.totem.M;

public class PowerBarTest extends HostTest
{
    /** Leaves the menu or the bar for the board and opens the bar from there. */
    String reopenBar() throws Exception
    {
        waitFor(() -> M.menu.screen == board);
        // The right soft key is code -7, which the board turns into openMenu(true).
        press(RIGHT_SOFT);
        assertSame(board.menu, M.menu.screen);
        return label();
    }

    String label() throws Exception
    {
        return (String) field(board.menu, "actionLabel");
    }

    @Test
    public void barOpensSwitchesOptionsAndCloses() throws Exception
    {
        press(FIRE);
        assertEquals("BUY", reopenBar());
        press(RIGHT);
        assertEquals(1, menuField("optionIndex"));
        assertEquals("BUY", label());
        press(LEFT);
        assertEquals(0, menuField("optionIndex"));
        press(LEFT_SOFT);
        waitFor(() -> M.menu.screen == board);
    }

    @Test
    public void barArrowIsCentredOnTheStrip() throws Exception
    {
        press(FIRE);
        reopenBar();
        int[] column = new int[95];
        // Reads 95 rows of column x 50 from the bar's top. The first 0xF0F0F0 pixel must sit at
        // (95 - arHeight) / 2, so an arrow 15 high starts at row 40.
        paintScreen().getRGB(column, 0, 1, 50, menuField("offsetY"), 1, 95);
        int top = 0;
        while((column[top] & 0xFFFFFF) != 0xF0F0F0)
            top++;
        assertEquals((95 - M.arHeight) / 2, top);
    }

    @Test
    public void controlIsUsedAndStopped() throws Exception
    {
        GameBoard.controlSeconds = 1;
        press(FIRE);
        assertEquals("USE", reopenBar());
        // With one second held, using control starts it and spends that second, leaving 0, so once
        // control is stopped the label reads BUY.
        press(FIRE);
        assertEquals("STOP", reopenBar());
        assertTrue(board.powerActive);
        assertEquals(0, GameBoard.controlSeconds);
        press(FIRE);
        assertEquals("BUY", reopenBar());
        assertFalse(board.powerActive);
    }

    @Test
    public void parachuteIsUsedStoppedPausedAndResumed() throws Exception
    {
        GameBoard.parachutes = 2;
        GameBoard.controlSeconds = 1;
        press(FIRE);
        reopenBar();
        press(RIGHT);
        assertEquals("USE", label());
        press(FIRE);
        assertEquals("STOP", reopenBar());
        assertTrue(board.parachuteActive);
        assertEquals(1, GameBoard.parachutes);
        press(FIRE);
        assertEquals("USE", reopenBar());
        assertFalse(board.parachuteActive);
        press(FIRE);
        reopenBar();
        // Starting control while the parachute is open closes and pauses the parachute, as
        // GameBoard.startPower does, and the parachute option then offers RESUME.
        press(LEFT, FIRE);
        reopenBar();
        assertTrue(board.paused);
        assertFalse(board.parachuteActive);
        press(RIGHT);
        assertEquals("RESUME", label());
        press(FIRE);
        assertEquals("STOP", reopenBar());
        assertTrue(board.parachuteActive);
        assertFalse(board.paused);
    }

    @Test
    public void buyingInTheBarAddsWhenPaid() throws Exception
    {
        Billing.paid = true;
        press(FIRE);
        reopenBar();
        press(FIRE);
        assertEquals(4099, command());
        // Two units on command 4099 add 2 control seconds through M.answer.
        answer("2");
        waitIdle();
        assertEquals(2, GameBoard.controlSeconds);
        assertEquals("USE", label());
        press(RIGHT, FIRE);
        assertEquals(4100, command());
        answer("3");
        waitIdle();
        assertEquals(3, GameBoard.parachutes);
        assertEquals("USE", label());
    }
}
