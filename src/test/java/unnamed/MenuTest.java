/*
 * Drives the main menu and its carousel through keys and checks the state they leave, read by
 * reflection. Tests start on the out-of-game menu with five labels, where UP from row 0 wraps to
 * 4. They cover purchase questions, which fail because Billing.paid stays unset here, along with
 * the info alert, leaving for the board and reopening, and the exit path. The last tests paint the
 * screen to check pixels, and one checks ImageUtil.tint directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import pl.ctsms.totem.M;

public class MenuTest extends HostTest
{
    int frames() throws Exception
    {
        return ((Image[]) field(board.menu, "frames")).length;
    }

    @Test
    public void startShowsTheMenuOutOfGameWithFiveIcons() throws Exception
    {
        assertSame(board.menu, M.menu.screen);
        assertArrayEquals(new String[]{"Return", "Vibration", "Accessories", "Info", "Exit"}, (String[]) field(board.menu, "labels"));
        assertFalse(GameBoard.ready);
        assertEquals(5, frames());
    }

    @Test
    public void upAndDownWrapAndSetTheSoftKeys() throws Exception
    {
        press(UP);
        assertEquals(4, menuField("selected"));
        assertEquals("Info", softKey("left"));
        assertEquals("Return", softKey("right"));
        press(DOWN);
        assertEquals(0, menuField("selected"));
        // From row 0, two DOWNs reach row 2, whose right soft key reads Buy.
        press(DOWN, DOWN);
        assertEquals(2, menuField("selected"));
        assertEquals("Info", softKey("left"));
        assertEquals("Buy", softKey("right"));
    }

    @Test
    public void vibrationSwitchesAndItsLabelIsRestored() throws Exception
    {
        String[] labels = (String[]) field(board.menu, "labels");
        press(DOWN, FIRE);
        assertTrue(M.vibrationOn);
        assertEquals("VibesOn.", labels[1]);
        press(FIRE);
        assertFalse(M.vibrationOn);
        assertEquals("VibesOff.", labels[1]);
        press(DOWN);
        assertEquals("Vibration", labels[1]);
    }

    @Test
    public void carouselSlidesBothWaysAndWraps() throws Exception
    {
        // With a carousel of five, RIGHT takes 0 to 1, two LEFTs go to 0 and then wrap to 4, and
        // RIGHT wraps 4 back to 0.
        press(DOWN, DOWN, RIGHT);
        assertEquals(1, menuField("optionIndex"));
        press(LEFT, LEFT);
        assertEquals(4, menuField("optionIndex"));
        press(RIGHT);
        assertEquals(0, menuField("optionIndex"));
    }

    @Test
    public void buyingLivesRefusesBadNumbersAndIsNotPaid() throws Exception
    {
        press(DOWN, DOWN, RIGHT_SOFT);
        assertEquals(4097, command());
        Form form = (Form) shown(Form.class);
        assertTrue(((StringItem) form.get(1)).getText().endsWith("3 - " + M.lifePrices[2]));
        // An empty field parses to 0, and 4 exceeds the three prices, so both are refused and the
        // same form comes back. 2 is accepted, but the payment fails.
        answer("");
        assertTrue(alertText().startsWith("Enter a number"));
        dismissAlert();
        assertSame(form, shown(Form.class));
        answer("4");
        assertTrue(alertText().startsWith("Enter a number"));
        dismissAlert();
        answer("2");
        assertTrue(alertText().startsWith("The payment did not go through"));
    }

    @Test
    public void immortalityHeldIsOnlyTold() throws Exception
    {
        GameBoard.immortal = true;
        press(DOWN, DOWN, RIGHT, RIGHT, RIGHT, FIRE);
        assertTrue(alertText().startsWith("You have already immortality"));
        // The command stays 0 because no question was asked.
        assertEquals(0, command());
    }

    @Test
    public void infoFromTheSoftKeyAndTheRow() throws Exception
    {
        GameBoard.controlSeconds = 3;
        press(LEFT_SOFT);
        assertTrue(alertText().indexOf("Control: 3") >= 0);
        dismissAlert();
        waitIdle();
        // UP twice from row 0 wraps to row 3, Info.
        press(UP, UP, FIRE);
        assertTrue(alertText().startsWith("Board 1"));
    }

    @Test
    public void returnShowsTheBoardAndTheReopenedCarouselHasSixIcons() throws Exception
    {
        press(FIRE);
        waitFor(() -> M.menu.screen == board);
        assertTrue(GameBoard.ready);
        press(LEFT_SOFT);
        assertSame(board.menu, M.menu.screen);
        // Reopened in game, the carousel has six icons instead of five.
        assertEquals(6, frames());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        // UP wraps to row 4, Exit.
        press(UP, FIRE);
        waitFor(() -> !running());
    }

    @Test
    public void exitWithImmortalityAsksFirst() throws Exception
    {
        GameBoard.immortal = true;
        press(UP, FIRE);
        shown(Form.class);
        assertEquals(4110, command());
        assertTrue(running());
        // A confirm form has no field, so nothing is typed. Answering yes takes M's 4110 path,
        // which needs no payment.
        answer(null);
        waitFor(() -> !running());
    }

    @Test
    public void offTheTopLevelSkipBoardIsGoneAndIndexFourAsksAboutTimeLimits() throws Exception
    {
        press(FIRE);
        waitFor(() -> M.menu.screen == board);
        // With maxLevel above currentLevel there are five icons, and LEFT from 0 wraps to index 4.
        M.maxLevel = 2;
        press(LEFT_SOFT, DOWN, DOWN);
        assertEquals(5, frames());
        press(LEFT, FIRE);
        assertTrue(((StringItem) ((Form) shown(Form.class)).get(0)).getText().indexOf("time limits") >= 0);
        assertEquals(4098, command());
    }

    @Test
    public void walkingTimeIsShownOnlyOverTen() throws Exception
    {
        // With a slot value of 10 the band must hold no white text; with 11 it must.
        M.instance.slotNames[0] = "0:11";
        M.instance.slotValues[0] = 10;
        assertFalse(hasText(paint()));
        M.instance.slotValues[0] = 11;
        assertTrue(hasText(paint()));
    }

    int[] paint() throws Exception
    {
        Image image = paintScreen();
        // The band ends 10 pixels above the soft-key row, is one title line plus one digit line
        // tall, and is 120 pixels wide from the left edge.
        int y = Display2.height - M.buttonHeight - 10 - Fonts.digitFont.height - Fonts.titleFont.height;
        int[] band = new int[120 * (Fonts.titleFont.height + Fonts.digitFont.height)];
        image.getRGB(band, 0, 120, 0, y, 120, band.length / 120);
        return band;
    }

    static boolean hasText(int[] pixels)
    {
        // Any pure white pixel counts as text, since Fonts draws only in white.
        for(int i = 0; i < pixels.length; i++)
            if((pixels[i] & 0xFFFFFF) == 0xFFFFFF)
                return true;
        return false;
    }

    @Test
    public void tintBlendsTheColourAndKeepsAlpha()
    {
        Image image = ImageUtil.tint(Image.createRGBImage(new int[]{0x80000000, 0xFF0000FF}, 2, 1, true), 0x99FFFFFF);
        int[] out = new int[2];
        image.getRGB(out, 0, 2, 0, 0, 2, 1);
        // Alpha 0x99 is 153, so black channels become 0 + 255 * 153 / 255 = 0x99. The full blue
        // channel stays 0xFF, and both alphas are kept.
        assertEquals(0x80999999, out[0]);
        assertEquals(0xFF9999FF, out[1]);
    }
}
