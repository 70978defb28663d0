package com.garsazo.lcdui;

import javax.microedition.lcdui.Graphics;

/**
 * Draws relative to the control being painted, within its clip.
 */
public class PaintHandler
{
    private static Graphics g;
    private static int originX, originY;
    private static int clipX, clipY, clipW, clipH;
    private static int alpha = 0xff;

    /**
     * Sets the graphics to draw on, with the whole of it as the clip.
     */
    public static void begin(Graphics graphics, int width, int height)
    {
        g = graphics;
        setControl(0, 0, 0, 0, width, height);
    }

    /**
     * Called before a control paints: its absolute origin and its clip, in screen coordinates.
     */
    public static void setControl(int x, int y, int cx, int cy, int cw, int ch)
    {
        originX = x;
        originY = y;
        clipX = cx;
        clipY = cy;
        clipW = cw;
        clipH = ch;
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Narrows the clip, relative to the control, within the control's own clip.
     */
    public static void setClip(int x, int y, int w, int h)
    {
        int l = Math.max(clipX, originX + x);
        int t = Math.max(clipY, originY + y);
        int r = Math.min(clipX + clipW, originX + x + w);
        int b = Math.min(clipY + clipH, originY + y + h);
        g.setClip(l, t, Math.max(0, r - l), Math.max(0, b - t));
    }

    public static void setColor(int argb)
    {
        alpha = (argb >>> 24) & 0xff;
        g.setColor(argb & 0xffffff);
    }

    public static void fillRect(int x, int y, int w, int h)
    {
        if (alpha != 0)
        {
            g.fillRect(originX + x, originY + y, w, h);
        }
    }

    public static void drawLine(int x1, int y1, int x2, int y2)
    {
        if (alpha != 0)
        {
            g.drawLine(originX + x1, originY + y1, originX + x2, originY + y2);
        }
    }

    public static void drawSprite(Sprite sprite, int x, int y)
    {
        if (sprite == null)
        {
            return;
        }
        setColor(sprite.color);
        fillRect(x, y, sprite.width, sprite.height);
    }

    public static void drawImage(Image image, int x, int y)
    {
        g.drawImage(image.image, originX + x, originY + y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawText(String text, int x, int y, Font font)
    {
        g.setFont(font.font);
        setColor(font.color);
        if (alpha != 0)
        {
            g.drawString(text, originX + x, originY + y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
