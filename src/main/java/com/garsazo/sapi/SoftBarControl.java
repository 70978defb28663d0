/*
 * Paints the soft-key bar: it fills its bounds with the background colour, then draws the left key
 * text at the left edge and the right key text flush with the right edge, both centred vertically.
 * Each setter only stores its value and asks for a repaint.
 */
package com.garsazo.sapi;

import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.PaintHandler;

/**
 * The bar at the bottom of the screen with the texts of the two soft keys.
 */
public class SoftBarControl extends Control
{
    public static final int HEIGHT = 20;
    private int leftTextId = -1;
    private int rightTextId = -1;
    private Font font = new Font(0, 1, 8, 0xff000000);
    private int backgroundColor = 0xffffffff;

    public SoftBarControl(Rectangle bounds)
    {
        super(bounds);
    }

    /**
     * The text ids of the left and right soft keys, -1 for none.
     */
    public void setLabels(int leftTextId, int rightTextId)
    {
        this.leftTextId = leftTextId;
        this.rightTextId = rightTextId;
        invalidate();
    }

    public void setFont(int fontId)
    {
        font = (Font) ResourceManager.getResourceItem(fontId);
        invalidate();
    }

    public void setBackgroundColor(int argb)
    {
        backgroundColor = argb;
        invalidate();
    }

    public void paint()
    {
        PaintHandler.setColor(backgroundColor);
        PaintHandler.fillRect(0, 0, bounds.width, bounds.height);
        // Centres the text line in the bar; a 20-pixel bar with a 12-pixel font gives y = 4.
        int y = (bounds.height - font.getHeight()) / 2;
        if (leftTextId >= 0)
        {
            PaintHandler.drawText(ResourceManager.getString(leftTextId).getNativeString(), 2, y, font);
        }
        if (rightTextId >= 0)
        {
            String right = ResourceManager.getString(rightTextId).getNativeString();
            // Measures the text so that its right end stays 2 pixels inside the bar, matching the
            // left margin.
            PaintHandler.drawText(right, bounds.width - font.getStringWidth(right) - 2, y, font);
        }
    }
}
