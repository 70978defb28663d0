package com.garsazo.media;

import com.garsazo.engine.ResourceManager;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the sound resources through javax.microedition.media while sound is on. A request is
 * carried out on the loop (processSounds); a platform with no audio logs it and goes on.
 */
public class SoundManager
{
    public static boolean soundOn = true;

    private static Player player;
    /**
     * The sound asked for last and its loops (-1 for ever); -1 when none is on.
     */
    private static int currentSound = -1;
    private static int currentLoops;
    private static boolean pending;
    private static int stoppedSound = -1;
    private static int stoppedLoops;

    public static void setSoundOn(boolean on)
    {
        soundOn = on;
        if (!on)
        {
            stopSound();
            stoppedSound = -1;
        }
    }

    /**
     * Plays a sound, loops times (-1 for ever); the sound already playing goes on.
     */
    public static synchronized void playSound(int id, int loops)
    {
        if (!soundOn || id == currentSound)
        {
            return;
        }
        currentSound = id;
        currentLoops = loops;
        pending = true;
    }

    /**
     * The sound that plays now, -1 for none.
     */
    public static int getCurrentSound()
    {
        return currentSound;
    }

    public static synchronized void stopSound()
    {
        if (currentSound != -1)
        {
            stoppedSound = currentSound;
            stoppedLoops = currentLoops;
        }
        currentSound = -1;
        pending = false;
        closePlayer();
    }

    /**
     * Plays again the looping sound that stopSound stopped.
     */
    public static void resumeSound()
    {
        if (stoppedSound != -1 && stoppedLoops == -1)
        {
            playSound(stoppedSound, stoppedLoops);
        }
    }

    public static synchronized void processSounds()
    {
        if (!pending)
        {
            return;
        }
        pending = false;
        closePlayer();
        try
        {
            String path = (String) ResourceManager.getResourceItem(currentSound);
            InputStream in = SoundManager.class.getResourceAsStream(path);
            player = Manager.createPlayer(in, "audio/x-wav");
            player.realize();
            player.setLoopCount(currentLoops == 0 ? 1 : currentLoops);
            player.start();
        } catch (Throwable t)
        {
            System.out.println("sound " + currentSound + " not played: " + t);
            closePlayer();
        }
    }

    private static void closePlayer()
    {
        if (player != null)
        {
            try
            {
                player.close();
            } catch (Throwable t)
            {
            }
            player = null;
        }
    }
}
