/*
 * Splits a label's text into lines that fit its width and draws the slice of them that the scroll
 * position selects. Each change of text, font or bounds runs wrap again, which rebuilds lines and
 * pulls scrollPosition back into range, so paint only reads those fields.
 */
package com.garsazo.sapi;

import com.garsazo.engine.Rectangle;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.PaintHandler;
import com.garsazo.utils.AString;

import java.util.Vector;

/**
 * A text wrapped within the label's width, one line scrolled at a time when it is taller than
 * the label. Alignment takes the anchor values: 1 horizontal centre, 8 right (else left); 2
 * vertical centre, 32 bottom (else top) for a text that fits.
 */
public class Label extends Control
{
    private AString text;
    private Font font;
    private int alignment;
    private String[] lines = new String[0];
    private int scrollPosition;

    public Label(Rectangle bounds, AString text, Font font, int alignment)
    {
        super(bounds);
        this.text = text;
        this.font = font;
        this.alignment = alignment;
        wrap();
    }

    public void setText(AString text)
    {
        this.text = text;
        wrap();
        invalidate();
    }

    public AString getText()
    {
        return text;
    }

    public void setFont(Font font)
    {
        this.font = font;
        wrap();
        invalidate();
    }

    public Font getFont()
    {
        return font;
    }

    /**
     * Wraps after the base class has stored the new width, since the line breaks depend on
     * bounds.width.
     */
    public void updateBounds(Rectangle r)
    {
        super.updateBounds(r);
        wrap();
    }

    public int getLinesCount()
    {
        return lines.length;
    }

    private int getVisibleLines()
    {
        // At least one line, so a label shorter than the font still shows its first line.
        return Math.max(1, bounds.height / font.getHeight());
    }

    /**
     * How many lines the text can scroll: 0 when it fits.
     */
    public int getScrollRange()
    {
        return Math.max(0, lines.length - getVisibleLines());
    }

    public int getScrollPosition()
    {
        return scrollPosition;
    }

    /**
     * Scrolls one line up; true when the top is reached.
     */
    public boolean scrollUp()
    {
        if (scrollPosition > 0)
        {
            scrollPosition--;
            invalidate();
        }
        return scrollPosition == 0;
    }

    /**
     * Scrolls one line down; true when the end is reached.
     */
    public boolean scrollDown()
    {
        if (scrollPosition < getScrollRange())
        {
            scrollPosition++;
            invalidate();
        }
        return scrollPosition == getScrollRange();
    }

    private void wrap()
    {
        Vector out = new Vector();
        String s = text == null ? "" : text.getNativeString();
        int start = 0;
        // Each newline ends a paragraph that is wrapped on its own; "a\n\nb" gives the paragraphs
        // "a", "" and "b", so the empty one yields a blank line.
        while (true)
        {
            int nl = s.indexOf('\n', start);
            wrapParagraph(nl == -1 ? s.substring(start) : s.substring(start, nl), out);
            if (nl == -1)
            {
                break;
            }
            start = nl + 1;
        }
        lines = new String[out.size()];
        out.copyInto(lines);
        // Clamped so that a shorter text or a taller label does not leave the view scrolled past
        // the last lines.
        scrollPosition = Math.min(scrollPosition, getScrollRange());
    }

    private void wrapParagraph(String p, Vector out)
    {
        String line = "";
        int i = 0;
        int n = p.length();
        // Fills each line greedily, word by word; a word that does not fit closes the current line
        // and is tried again on an empty one.
        while (i < n)
        {
            int sp = p.indexOf(' ', i);
            if (sp == -1)
            {
                sp = n;
            }
            String word = p.substring(i, sp);
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (font.getStringWidth(candidate) <= bounds.width)
            {
                line = candidate;
                i = sp + 1;
            } else if (line.length() > 0)
            {
                out.addElement(line);
                line = "";
            } else
            {
                // a word wider than the label is cut where it overflows
                int k = 1;
                // Keeps at least one character even when that one is wider than the label, so i
                // always advances. With a width of 30 and 10-pixel characters, "abcdef" gives
                // "abc", then "def" on the next pass.
                while (k < word.length() && font.getStringWidth(word.substring(0, k + 1)) <= bounds.width)
                {
                    k++;
                }
                out.addElement(word.substring(0, k));
                i += k;
            }
        }
        // The last line is always added, even when it is empty, so an empty paragraph still takes
        // one line.
        out.addElement(line);
    }

    public void paint()
    {
        int fh = font.getHeight();
        int visible = Math.min(getVisibleLines(), lines.length - scrollPosition);
        int y = 0;
        // Vertical alignment applies only when all lines fit; a scrolled text starts at the top.
        // With a height of 40, a font height of 12 and two lines, centring gives y = (40 - 24) / 2
        // = 8.
        if (getScrollRange() == 0)
        {
            if ((alignment & VCENTER) != 0)
            {
                y = (bounds.height - lines.length * fh) / 2;
            } else if ((alignment & BOTTOM) != 0)
            {
                y = bounds.height - lines.length * fh;
            }
        }
        for (int i = 0; i < visible; i++)
        {
            String line = lines[scrollPosition + i];
            int w = font.getStringWidth(line);
            int x = (alignment & HCENTER) != 0 ? (bounds.width - w) / 2 : (alignment & RIGHT) != 0 ? bounds.width - w : 0;
            PaintHandler.drawText(line, x, y, font);
            y += fh;
        }
    }
}
