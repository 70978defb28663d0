/*
 * Wraps a MIDP image loaded from a jar path and keeps its width and height in fields read once, at
 * construction.
 */
package com.garsazo.lcdui;

import java.io.IOException;

/**
 * A picture loaded from a PNG resource.
 */
public class Image
{
    public int width;
    public int height;
    public javax.microedition.lcdui.Image image;

    public Image(javax.microedition.lcdui.Image image)
    {
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    public static Image createImage(String path) throws IOException
    {
        // An IOException from MIDP passes to the caller.
        return new Image(javax.microedition.lcdui.Image.createImage(path));
    }
}
