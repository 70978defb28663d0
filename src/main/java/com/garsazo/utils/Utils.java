package com.garsazo.utils;

import com.garsazo.engine.Rectangle;

import java.util.Random;

/**
 * Screen sizes and small helpers.
 */
public class Utils
{
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    /**
     * The whole screen.
     */
    public static Rectangle screenBounds = new Rectangle(0, 0, 0, 0);
    /**
     * The screen less the soft bar at its bottom.
     */
    public static Rectangle activeBounds = new Rectangle(0, 0, 0, 0);

    private static Random random = new Random();

    /**
     * Sets the screen size; the active area is the screen less softBarHeight at the bottom. The
     * rectangles are changed in place.
     */
    public static void setScreenSize(int width, int height, int softBarHeight)
    {
        SCREEN_WIDTH = width;
        SCREEN_HEIGHT = height;
        screenBounds.left = 0;
        screenBounds.top = 0;
        screenBounds.width = width;
        screenBounds.height = height;
        activeBounds.left = 0;
        activeBounds.top = 0;
        activeBounds.width = width;
        activeBounds.height = height - softBarHeight;
    }

    public static void setRandomSeed(long seed)
    {
        random.setSeed(seed);
    }

    public static int random(int range)
    {
        return (random.nextInt() & 0x7fffffff) % range;
    }

    /**
     * count distinct values below range, in random order.
     */
    public static int[] generateUnique(int count, int range)
    {
        int[] all = new int[range];
        for (int i = 0; i < range; i++)
        {
            all[i] = i;
        }
        for (int i = range - 1; i > 0; i--)
        {
            int j = random(i + 1);
            int t = all[i];
            all[i] = all[j];
            all[j] = t;
        }
        int[] result = new int[count];
        System.arraycopy(all, 0, result, 0, count);
        return result;
    }

    public static int toInt(String s)
    {
        return Integer.parseInt(s.trim());
    }

    public static int toInt(byte[] b)
    {
        return toInt(AString.fromBytes(b));
    }
}
