/*
 * Provides the shared harness for the UI tests. Before each test, startMidlet ends a running
 * instance, resets the static counts that outlive a MIDlet in one JVM, launches M on a 240 by 320
 * device in MicroEmulator's headless host, and reads the private board by reflection. Helpers then
 * post keys and commands to the display, flush its event queue with sync, and poll with waitFor
 * until the screen settles, so assertions see the state after each step.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import pl.ctsms.totem.M;

/**
 * Starts a fresh M in MicroEmulator's headless host before each test and drives it as the
 * emulator does: key codes and answers go through the display's event queue.
 */
public abstract class HostTest
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    GameBoard board;

    @Before
    public void startMidlet() throws Exception
    {
        if(M.instance != null && running())
            M.instance.notifyDestroyed();
        // These statics would otherwise keep the previous test's values, since startApp does not
        // reset them.
        GameBoard.ready = false;
        GameBoard.controlSeconds = 0;
        GameBoard.parachutes = 0;
        GameBoard.immortal = false;
        M.currentLevel = 1;
        M.maxLevel = 1;
        M.vibrationOn = false;
        Billing.paid = false;
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", M.class.getName()});
        board = (GameBoard) field(M.instance, "board");
        waitIdle();
    }

    static boolean running()
    {
        return MIDletBridge.getCurrentMIDlet() == M.instance;
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(M.instance).getDisplayAccess();
    }

    static void press(int... codes) throws Exception
    {
        for(int i = 0; i < codes.length; i++)
        {
            display().keyPressed(codes[i]);
            sync();
            // After the event runs, waits for any animation to end, or for the MIDlet to stop, as
            // it does on Exit.
            waitFor(() -> !Display2.needsRepaint || !running());
        }
    }

    /** Waits until the display's event queue has run everything posted before. */
    static void sync() throws Exception
    {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after every event already queued, so the count-down marks that those
        // events are done. The wait fails after 5 seconds.
        M.display.callSerially(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Waits until no animation runs and the canvas is shown. */
    static void waitIdle() throws Exception
    {
        waitFor(() -> !Display2.needsRepaint && M.display.getCurrent() == M.menu);
    }

    static void waitFor(BooleanSupplier check) throws Exception
    {
        // Polls every 20 ms and fails the test once 5 seconds pass.
        long end = System.currentTimeMillis() + 5000;
        while(!check.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Paints the canvas into an image on the display's thread. */
    static Image paintScreen() throws Exception
    {
        Image image = Image.createImage(Display2.width, Display2.height);
        // Painting on the display's thread keeps it from overlapping a paint of the canvas.
        M.display.callSerially(() -> M.menu.paint(image.getGraphics()));
        sync();
        return image;
    }

    static Displayable shown(Class<?> type) throws Exception
    {
        waitFor(() -> type.isInstance(M.display.getCurrent()));
        return M.display.getCurrent();
    }

    static String alertText() throws Exception
    {
        return ((Alert) shown(Alert.class)).getString();
    }

    /** Types the number into the question shown and answers it with OK (or Yes). */
    static void answer(String number) throws Exception
    {
        Form form = (Form) shown(Form.class);
        // Item 2 is the number field of a number question. null skips typing, for a confirm
        // question, which has no field.
        if(number != null)
            ((TextField) form.get(2)).setString(number);
        display().commandAction(new Command("OK", Command.OK, 1), form);
        sync();
    }

    static void dismissAlert() throws Exception
    {
        display().commandAction(Alert.DISMISS_COMMAND, shown(Alert.class));
        sync();
    }

    static Object field(Object target, String name) throws Exception
    {
        // getDeclaredField sees only fields declared on the target's own class, not inherited
        // ones.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    int menuField(String name) throws Exception
    {
        // The field must be an int, which reflection returns boxed as an Integer.
        return ((Integer) field(board.menu, name)).intValue();
    }

    int command() throws Exception
    {
        return ((Integer) field(M.instance, "command")).intValue();
    }

    String softKey(String side) throws Exception
    {
        return (String) field(M.softKeys, side);
    }
}
