package usercode;

import static org.junit.Assert.assertTrue;

import com.garsazo.states.StateMachine;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;
import usercode.states.LanguageScreen;
import usercode.states.Menu;
import usercode.states.SoundsScreen;
import usercode.states.Splash;

/**
 * Runs usercode.GameMIDlet once per JVM under MicroEmulator's headless host (memory RMS,
 * attributes from game.jad) and presses the default device's keys through its input method.
 */
public final class GameHarness {
    /** Key codes of MicroEmulator's default device, as Canvas.keyPressed gets them. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5,
            SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42;

    private static boolean started;

    private GameHarness() {
    }

    /** Starts the game (once) and waits until its canvas is shown. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        List<String> args = new ArrayList<>(Arrays.asList(
                "--rms", "memory", "--appclassloader", "system", "usercode.GameMIDlet"));
        if (new File("game.jad").isFile()) {
            args.add("--propertiesjad");
            args.add("game.jad");
        }
        String[] a = args.toArray(new String[0]);
        Thread t = new Thread(() -> Headless.main(a), "microemu-start");
        t.setDaemon(true);
        t.start();
        if (!waitFor(() -> current() instanceof Canvas, 30000)) {
            throw new IllegalStateException("GameMIDlet showed no Canvas in 30 s");
        }
    }

    /** The Displayable now shown, or null. */
    public static Object current() {
        try {
            MIDletAccess ma = MIDletBridge.getMIDletAccess();
            DisplayAccess da = ma == null ? null : ma.getDisplayAccess();
            return da == null ? null : da.getCurrent();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Presses and releases the device key with this key code, as the emulator's keyboard does.
     * Asynchronous: the canvas gets it on MicroEmulator's event thread.
     */
    public static void press(int deviceKeyCode) {
        Device d = DeviceFactory.getDevice();
        J2SEInputMethod im = (J2SEInputMethod) d.getInputMethod();
        for (Object o : d.getButtons()) {
            J2SEButton b = (J2SEButton) o;
            if (b.getKeyCode() == deviceKeyCode) {
                im.buttonPressed(b, '\0');
                im.buttonReleased(b, '\0');
                return;
            }
        }
        throw new IllegalArgumentException("no device key " + deviceKeyCode);
    }

    /** Polls cond every 20 ms for up to ms milliseconds; true once it holds. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Waits for StateMachine.currentStateHandler to become state. */
    public static boolean waitForState(int state, long ms) {
        return waitFor(() -> StateMachine.currentStateHandler == state, ms);
    }

    /** Presses the keys, 150 ms apart. */
    public static void keys(int... codes) {
        for (int c : codes) {
            press(c);
            sleep(150);
        }
    }

    public static void sleep(long ms) {
        waitFor(() -> false, ms);
    }

    /** Asserts that the state becomes current within 10 s, then lets it settle. */
    public static void await(int state) {
        assertTrue("state " + state, waitForState(state, 10000));
        sleep(300);
    }

    /** From the start: English, no sound, the title, Play: the features menu. */
    public static void toFeaturesMenu() {
        start();
        await(LanguageScreen.stateHandler);
        keys(FIRE);
        await(SoundsScreen.stateHandler);
        keys(SOFT_RIGHT);
        await(Splash.stateHandler);
        keys(FIRE);
        await(Menu.stateHandler);
        Object main = StateMachine.getCurrentState();
        keys(FIRE);
        assertTrue(waitFor(() -> StateMachine.getCurrentState() != main && StateMachine.currentStateHandler == Menu.stateHandler, 10000));
    }
}
