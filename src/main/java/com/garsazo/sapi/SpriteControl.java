package com.garsazo.sapi;

import com.garsazo.engine.Rectangle;
import com.garsazo.lcdui.Image;
import com.garsazo.lcdui.PaintHandler;
import com.garsazo.lcdui.Sprite;

/**
 * Shows a sprite, an image or a plain colour (ARGB) over its bounds.
 */
public class SpriteControl extends Control
{
    public Sprite sprite;
    public Image image;
    public int color;

    public SpriteControl(Rectangle bounds, Sprite sprite)
    {
        super(bounds);
        this.sprite = sprite;
    }

    public SpriteControl(Rectangle bounds, Image image)
    {
        super(bounds);
        this.image = image;
    }

    /**
     * A plain colour; a value without alpha bits is taken as opaque.
     */
    public SpriteControl(Rectangle bounds, int color)
    {
        super(bounds);
        this.color = (color & 0xff000000) == 0 ? color | 0xff000000 : color;
    }

    public void paint()
    {
        if (image != null)
        {
            PaintHandler.drawImage(image, 0, 0);
        } else if (sprite != null)
        {
            PaintHandler.drawSprite(sprite, 0, 0);
        } else
        {
            PaintHandler.setColor(color);
            PaintHandler.fillRect(0, 0, bounds.width, bounds.height);
        }
    }
}
