package com.garsazo.sapi;

import com.garsazo.engine.Rectangle;
import com.garsazo.lcdui.Sprite;

/**
 * One control of a layout frame: a rectangle and the sprite drawn in it.
 */
public class AnimationControl
{
    public Rectangle bounds;
    public Sprite sprite;
    public boolean visible = true;

    public AnimationControl(Rectangle bounds, Sprite sprite)
    {
        this.bounds = bounds;
        this.sprite = sprite;
    }

    /**
     * A copy, so the caller may move it without changing the layout.
     */
    public Rectangle getBounds()
    {
        return new Rectangle(bounds);
    }

    public void setSprite(Sprite sprite)
    {
        this.sprite = sprite;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public AnimationControl copy()
    {
        AnimationControl c = new AnimationControl(new Rectangle(bounds), sprite);
        c.visible = visible;
        return c;
    }
}
