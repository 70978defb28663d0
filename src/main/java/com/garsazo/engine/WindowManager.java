package com.garsazo.engine;

import com.garsazo.lcdui.PaintHandler;
import com.garsazo.sapi.SoftBarControl;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.Utils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full screen canvas. Key presses, repeats and releases of the platform are logged here and
 * raised on the loop (processKeyEvents) with the game's key codes; the live states' controls are
 * painted into a buffer that is flushed to the screen.
 */
public class WindowManager extends Canvas
{
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_FIRE = -8;
    public static final int KEY_SOFT_LEFT = 268566528;
    public static final int KEY_SOFT_RIGHT = 1769472;
    /**
     * The platform's key codes of the left and right soft keys.
     */
    static final int DEVICE_SOFT_LEFT = -6;
    static final int DEVICE_SOFT_RIGHT = -7;
    private static final int KEY_LOG_SIZE = 32;
    /**
     * Key events raised per frame at most, so the event queue never fills with keys.
     */
    private static final int KEYS_PER_FRAME = 4;

    public static final Event KEY_PRESSED_EVENT = keyEvent(Event.TYPE_KEY_PRESSED_EVENT);
    public static final Event KEY_REPEATED_EVENT = keyEvent(Event.TYPE_KEY_REPEATED_EVENT);
    public static final Event KEY_RELEASED_EVENT = keyEvent(Event.TYPE_KEY_RELEASED_EVENT);

    public static int nbKeysLogged = 0;
    public static boolean invalidated = true;

    private static final Object keyLock = new Object();
    private static int[] loggedTypes = new int[KEY_LOG_SIZE];
    private static int[] loggedCodes = new int[KEY_LOG_SIZE];

    private static WindowManager instance;
    public Controller controller;
    private Image buffer;
    private boolean needsFlush;

    public static WindowManager getInstance()
    {
        if (instance == null)
        {
            instance = new WindowManager();
        }
        return instance;
    }

    private WindowManager()
    {
        setFullScreenMode(true);
        createBuffer(getWidth(), getHeight());
    }

    private void createBuffer(int width, int height)
    {
        Utils.setScreenSize(width, height, SoftBarControl.HEIGHT);
        buffer = Image.createImage(Math.max(1, width), Math.max(1, height));
        invalidated = true;
    }

    private static Event keyEvent(int type)
    {
        Event e = new Event();
        e.type = type;
        e.restrictedToCurrentState = true;
        return e;
    }

    /**
     * The game's code of a platform key: arrows -1 to -4, fire -8, the soft keys 268566528 and
     * 1769472; other keys as they come.
     */
    public int toGameKey(int keyCode)
    {
        if (keyCode == DEVICE_SOFT_LEFT)
        {
            return KEY_SOFT_LEFT;
        }
        if (keyCode == DEVICE_SOFT_RIGHT)
        {
            return KEY_SOFT_RIGHT;
        }
        if (keyCode < 0)
        {
            int action = 0;
            try
            {
                action = getGameAction(keyCode);
            } catch (IllegalArgumentException e)
            {
            }
            switch (action)
            {
                case UP:
                    return KEY_UP;
                case DOWN:
                    return KEY_DOWN;
                case LEFT:
                    return KEY_LEFT;
                case RIGHT:
                    return KEY_RIGHT;
                case FIRE:
                    return KEY_FIRE;
                default:
                    break;
            }
        }
        return keyCode;
    }

    protected void keyPressed(int keyCode)
    {
        logKey(Event.TYPE_KEY_PRESSED_EVENT, toGameKey(keyCode));
    }

    protected void keyRepeated(int keyCode)
    {
        logKey(Event.TYPE_KEY_REPEATED_EVENT, toGameKey(keyCode));
    }

    protected void keyReleased(int keyCode)
    {
        logKey(Event.TYPE_KEY_RELEASED_EVENT, toGameKey(keyCode));
    }

    private static void logKey(int type, int key)
    {
        synchronized (keyLock)
        {
            if (nbKeysLogged < KEY_LOG_SIZE)
            {
                loggedTypes[nbKeysLogged] = type;
                loggedCodes[nbKeysLogged++] = key;
            }
        }
    }

    /**
     * Raises the logged keys, on the loop, as the current state's inputMode allows.
     */
    public static void processKeyEvents()
    {
        State current = StateMachine.getCurrentState();
        int mode = current == null ? 0 : current.inputMode;
        synchronized (keyLock)
        {
            int n = Math.min(nbKeysLogged, KEYS_PER_FRAME);
            for (int i = 0; i < n; i++)
            {
                Event e = loggedTypes[i] == Event.TYPE_KEY_PRESSED_EVENT ? KEY_PRESSED_EVENT
                        : loggedTypes[i] == Event.TYPE_KEY_REPEATED_EVENT ? KEY_REPEATED_EVENT : KEY_RELEASED_EVENT;
                int bit = e == KEY_PRESSED_EVENT ? State.INPUT_KEY_PRESSED
                        : e == KEY_REPEATED_EVENT ? State.INPUT_KEY_REPEATED : State.INPUT_KEY_RELEASED;
                if ((mode & bit) != 0)
                {
                    e.args.keyCode = loggedCodes[i];
                    e.raise();
                }
            }
            System.arraycopy(loggedTypes, n, loggedTypes, 0, nbKeysLogged - n);
            System.arraycopy(loggedCodes, n, loggedCodes, 0, nbKeysLogged - n);
            nbKeysLogged -= n;
        }
    }

    public static void setTrackballEvents(long now)
    {
        // This platform has no trackball.
    }

    protected void sizeChanged(int w, int h)
    {
        Controller.logCanvasSizeChanged(w, h);
    }

    protected void hideNotify()
    {
        if (controller != null)
        {
            controller.pause();
        }
    }

    protected void showNotify()
    {
        if (controller != null)
        {
            controller.resume();
        }
    }

    /**
     * Applies a new canvas size, on the loop: Utils' sizes, then each live state's
     * screenSizeChanged.
     */
    public static void processCanvasSizeChanged(int width, int height)
    {
        Rectangle oldRect = new Rectangle(Utils.screenBounds);
        getInstance().createBuffer(width, height);
        Rectangle newRect = new Rectangle(Utils.screenBounds);
        for (int i = 0; i < StateMachine.getLiveCount(); i++)
        {
            StateMachine.getLiveState(i).screenSizeChanged(oldRect, newRect);
        }
    }

    /**
     * Paints the live states' controls, bottom first, and the current state's soft bar into the
     * buffer.
     */
    public static void refreshCanvas()
    {
        WindowManager wm = getInstance();
        invalidated = false;
        int w = Utils.SCREEN_WIDTH;
        int h = Utils.SCREEN_HEIGHT;
        PaintHandler.begin(wm.buffer.getGraphics(), w, h);
        PaintHandler.setColor(0xff000000);
        PaintHandler.fillRect(0, 0, w, h);
        int count = StateMachine.getLiveCount();
        for (int i = 0; i < count; i++)
        {
            StateMachine.getLiveState(i).parentControl.paintAll(0, 0, 0, 0, w, h);
        }
        if (count > 0)
        {
            StateMachine.getLiveState(count - 1).softBarControl.paintAll(0, 0, 0, 0, w, h);
        }
        wm.needsFlush = true;
    }

    /**
     * Paints again what was invalidated and shows the buffer.
     */
    public static void flushCanvas()
    {
        WindowManager wm = getInstance();
        if (invalidated)
        {
            refreshCanvas();
        }
        if (wm.needsFlush)
        {
            wm.needsFlush = false;
            wm.repaint();
            wm.serviceRepaints();
        }
    }

    protected void paint(Graphics g)
    {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
