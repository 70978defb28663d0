package com.garsazo.lcdui;

/**
 * A sprite: its size and a plain colour (ARGB; an alpha of 0 draws nothing).
 */
public class Sprite
{
    public int width;
    public int height;
    public int color;

    public Sprite(int width, int height, int color)
    {
        this.width = width;
        this.height = height;
        this.color = color;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}
