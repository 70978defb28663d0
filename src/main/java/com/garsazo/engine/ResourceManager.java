/*
 * Loads all game resources once, in Initialize, into two static tables keyed by Integer id, which
 * the getters then serve. load fills texts and items directly but only gathers layout lines; after
 * every file is read, those lines become RawAnimations, so a layout may name a sprite from any
 * file. Initialize must run before any getter, since it creates the tables.
 */
package com.garsazo.engine;

import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.RawAnimation;
import com.garsazo.lcdui.Sprite;
import com.garsazo.sapi.AnimationControl;
import com.garsazo.utils.AString;
import com.garsazo.utils.Utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the game's resources by id from the plain UTF-8 files that /res/index.txt lists, one
 * file name a line. Each line of those files is one entry (fields split by blanks, '#' starts a
 * comment line):
 * <pre>
 * T id text                                  a text; \n is a new line, \\ a backslash
 * S id width height [argb]                   a sprite: its size and a plain colour
 * F id face style size argb                  a font: the MIDP face, style and size, its colour
 * L id frame left top width height spriteId  a control of a layout frame (-1: no sprite)
 * A id path                                  a sound file in the jar
 * </pre>
 */
public class ResourceManager
{
    /**
     * The token of a text that GameMap.getTextBytes replaces.
     */
    public static final byte[] TXT_REPLACE_TOKEN = AString.getBytes("%s");

    /**
     * Text bytes by id, made by AString.getBytes from the unescaped text.
     */
    private static Hashtable texts;
    /**
     * Sprites, Fonts, RawAnimations and sound paths share one id space, so a later entry replaces
     * an earlier one with the same id.
     */
    private static Hashtable items;

    public static void Initialize()
    {
        texts = new Hashtable();
        items = new Hashtable();
        Hashtable layouts = new Hashtable();
        String[] files = split(read("/res/index.txt"), '\n');
        for (int f = 0; f < files.length; f++)
        {
            String name = files[f].trim();
            // Blank lines and '#' lines of the index are skipped; trim also removes a '\r' at the
            // end of a line.
            if (name.length() > 0 && name.charAt(0) != '#')
            {
                load(read("/res/" + name), layouts);
            }
        }
        for (Enumeration e = layouts.keys(); e.hasMoreElements(); )
        {
            Integer id = (Integer) e.nextElement();
            Vector frames = (Vector) layouts.get(id);
            // A frame with no lines of its own, skipped over by a higher frame number, becomes an
            // empty array: lines only for frame 2 give frames 0 and 1 with no controls.
            AnimationControl[][] arr = new AnimationControl[frames.size()][];
            for (int i = 0; i < arr.length; i++)
            {
                Vector controls = (Vector) frames.elementAt(i);
                arr[i] = new AnimationControl[controls.size()];
                for (int j = 0; j < arr[i].length; j++)
                {
                    int[] v = (int[]) controls.elementAt(j);
                    // Every control that names a sprite id gets the one Sprite object stored in
                    // items, not a copy of it.
                    arr[i][j] = new AnimationControl(new Rectangle(v[0], v[1], v[2], v[3]), v[4] < 0 ? null : getSprite(v[4]));
                }
            }
            items.put(id, new RawAnimation(arr));
        }
    }

    private static void load(String data, Hashtable layouts)
    {
        String[] lines = split(data, '\n');
        for (int n = 0; n < lines.length; n++)
        {
            String line = lines[n];
            // split leaves the '\r' of CRLF files on each line; removing it keeps it out of texts
            // and numbers.
            if (line.endsWith("\r"))
            {
                line = line.substring(0, line.length() - 1);
            }
            if (line.trim().length() == 0 || line.charAt(0) == '#')
            {
                continue;
            }
            char kind = line.charAt(0);
            if (kind == 'T')
            {
                // A text is the rest of the line after the blank that ends the id, with its blanks
                // kept: 'T 7 Hi  you' gives id 7 and 'Hi  you'; with no such blank the text is
                // empty.
                int sp = line.indexOf(' ', 2);
                String text = sp == -1 ? "" : line.substring(sp + 1);
                texts.put(new Integer(Utils.toInt(line.substring(2, sp == -1 ? line.length() : sp))), AString.getBytes(unescape(text)));
                continue;
            }
            // Other kinds are split on runs of blanks, with the kind letter as f[0] and the id as
            // f[1].
            String[] f = fields(line);
            Integer id = new Integer(Utils.toInt(f[1]));
            switch (kind)
            {
                case 'S':
                    // The ARGB is parsed as a Long because values such as ff00ff00 exceed the int
                    // range; the cast keeps the 32 bits. With no colour the sprite gets 0, whose
                    // alpha of 0 draws nothing.
                    items.put(id, new Sprite(Utils.toInt(f[2]), Utils.toInt(f[3]), f.length > 4 ? (int) Long.parseLong(f[4], 16) : 0));
                    break;
                case 'F':
                    items.put(id, new Font(Utils.toInt(f[2]), Utils.toInt(f[3]), Utils.toInt(f[4]), (int) Long.parseLong(f[5], 16)));
                    break;
                case 'A':
                    // Only the path is kept; SoundManager opens the stream when the sound is
                    // played.
                    items.put(id, f[2]);
                    break;
                case 'L':
                {
                    Vector frames = (Vector) layouts.get(id);
                    if (frames == null)
                    {
                        frames = new Vector();
                        layouts.put(id, frames);
                    }
                    int frame = Utils.toInt(f[2]);
                    // Pads with empty frames up to the given frame number, so frames may arrive in
                    // any order.
                    while (frames.size() <= frame)
                    {
                        frames.addElement(new Vector());
                    }
                    ((Vector) frames.elementAt(frame)).addElement(new int[]{Utils.toInt(f[3]), Utils.toInt(f[4]),
                        Utils.toInt(f[5]), Utils.toInt(f[6]), Utils.toInt(f[7])});
                    break;
                }
                default:
                    throw new IllegalArgumentException("bad resource line: " + line);
            }
        }
    }

    /**
     * A sprite, font or layout (RawAnimation), or the path of a sound.
     */
    public static Object getResourceItem(int id)
    {
        Object item = items.get(new Integer(id));
        if (item == null)
        {
            throw new IllegalArgumentException("no resource " + id);
        }
        return item;
    }

    public static Sprite getSprite(int id)
    {
        return (Sprite) getResourceItem(id);
    }

    /**
     * A new AString each call, so the caller may change it.
     */
    public static AString getString(int id)
    {
        return new AString(getTextByte(id));
    }

    public static byte[] getTextByte(int id)
    {
        byte[] text = (byte[]) texts.get(new Integer(id));
        if (text == null)
        {
            throw new IllegalArgumentException("no text " + id);
        }
        // Returns a copy, so a caller that changes the bytes leaves the stored text intact.
        byte[] copy = new byte[text.length];
        System.arraycopy(text, 0, copy, 0, text.length);
        return copy;
    }

    private static String read(String path)
    {
        try
        {
            InputStream in = ResourceManager.class.getResourceAsStream(path);
            if (in == null)
            {
                throw new IllegalArgumentException("no resource file " + path);
            }
            Reader r = new InputStreamReader(in, "UTF-8");
            StringBuffer sb = new StringBuffer();
            char[] buf = new char[1024];
            int n;
            while ((n = r.read(buf)) > 0)
            {
                sb.append(buf, 0, n);
            }
            r.close();
            return sb.toString();
        } catch (java.io.IOException e)
        {
            throw new IllegalArgumentException("cannot read " + path + ": " + e);
        }
    }

    private static String unescape(String s)
    {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // A backslash takes the next character: 'n' gives a new line and any other character
            // is kept, so '\\' gives one backslash; a backslash as the last character is kept.
            if (c == '\\' && i + 1 < s.length())
            {
                char d = s.charAt(++i);
                sb.append(d == 'n' ? '\n' : d);
            } else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String[] fields(String line)
    {
        Vector v = new Vector();
        String[] parts = split(line, ' ');
        for (int i = 0; i < parts.length; i++)
        {
            // Empty parts from repeated blanks are dropped; only spaces separate fields, not tabs.
            if (parts[i].length() > 0)
            {
                v.addElement(parts[i]);
            }
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    /**
     * Keeps empty pieces and always returns at least one: 'a\n\nb' gives 'a', '' and 'b', and an
     * empty string gives one empty piece.
     */
    private static String[] split(String s, char sep)
    {
        Vector v = new Vector();
        int start = 0;
        int i;
        while ((i = s.indexOf(sep, start)) != -1)
        {
            v.addElement(s.substring(start, i));
            start = i + 1;
        }
        v.addElement(s.substring(start));
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }
}
