/*
 * Pairs a MIDP font, fetched by face, style and size, with the ARGB colour its texts are drawn in;
 * width and height queries go to the MIDP font.
 */
package com.garsazo.lcdui;

import com.garsazo.utils.AString;

/**
 * A MIDP font and the colour (ARGB) its texts are drawn in.
 */
public class Font
{
    public javax.microedition.lcdui.Font font;
    public int color;

    public Font(int face, int style, int size, int color)
    {
        this.font = javax.microedition.lcdui.Font.getFont(face, style, size);
        this.color = color;
    }

    /**
     * Measures the AString through its native string form.
     */
    public int getStringWidth(AString s)
    {
        return font.stringWidth(s.getNativeString());
    }

    public int getStringWidth(String s)
    {
        return font.stringWidth(s);
    }

    public int getHeight()
    {
        return font.getHeight();
    }
}
