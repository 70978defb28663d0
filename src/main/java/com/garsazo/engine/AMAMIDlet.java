package com.garsazo.engine;

import com.garsazo.lcdui.Image;
import com.garsazo.media.SoundManager;
import com.garsazo.states.StateMachine;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base of a game: it starts the Controller's loop on the WindowManager canvas and
 * enters the state that the game names. It also reads the list of other games to offer from the
 * MIDlet's attributes GMG-n-Image (a PNG in the jar) and GMG-n-URL, n from 1.
 */
public abstract class AMAMIDlet extends MIDlet implements IInterruptListener
{
    public static AMAMIDlet theMidlet;
    /**
     * True when there are other games to offer.
     */
    public static boolean hasIGA;
    /**
     * The image paths, the loaded Images and the URLs of the other games, by index.
     */
    public static Vector images = new Vector();
    public static Vector gmg_images = new Vector();
    public static Vector urls = new Vector();
    public static int GMG_CURRENT = 0;

    private boolean started;
    private boolean destroyed;

    protected AMAMIDlet()
    {
        theMidlet = this;
    }

    /**
     * The handler of the state the game starts with.
     */
    protected abstract int getFirstStateHandler();

    protected void startApp()
    {
        if (started)
        {
            Controller.instance.resume();
            return;
        }
        started = true;
        Controller controller = Controller.getInstance();
        Controller.setInterruptListener(this);
        loadOtherGames();
        Display.getDisplay(this).setCurrent(WindowManager.getInstance());
        StateMachine.transitTo(getFirstStateHandler(), true);
        new Thread(controller).start();
    }

    private void loadOtherGames()
    {
        for (int n = 1; ; n++)
        {
            String image = getAppProperty("GMG-" + n + "-Image");
            String url = getAppProperty("GMG-" + n + "-URL");
            if (image == null || url == null)
            {
                break;
            }
            try
            {
                gmg_images.addElement(Image.createImage(image.trim()));
                images.addElement(image.trim());
                urls.addElement(url.trim());
            } catch (java.io.IOException e)
            {
                System.out.println("no image " + image + ": " + e);
            }
        }
        hasIGA = images.size() > 0;
    }

    protected void pauseApp()
    {
        if (Controller.instance != null)
        {
            Controller.instance.pause();
        }
    }

    /**
     * Ends the loop and the MIDlet.
     */
    public void destroyApp(boolean unconditional)
    {
        if (destroyed)
        {
            return;
        }
        destroyed = true;
        Controller.terminate = true;
        SoundManager.stopSound();
        notifyDestroyed();
    }

    public void interruptPause()
    {
        SoundManager.stopSound();
    }

    /**
     * The screen is painted again and the music that was stopped by the pause goes on.
     */
    public void interruptResume()
    {
        WindowManager.invalidated = true;
        SoundManager.resumeSound();
    }

    public void interruptDestroy()
    {
        SoundManager.stopSound();
    }
}
