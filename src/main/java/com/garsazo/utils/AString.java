/*
 * Wraps a StringBuffer as an editable text whose edits return the same object for chaining. It
 * also offers static helpers that convert between strings and UTF-8 bytes and substitute tokens in
 * raw byte texts.
 */
package com.garsazo.utils;

import java.io.UnsupportedEncodingException;

/**
 * A mutable text: concat, replace and toUpperCase change it in place.
 */
public class AString
{
    private StringBuffer text;

    public AString(String s)
    {
        text = new StringBuffer(s == null ? "" : s);
    }

    public AString(AString s)
    {
        this(s.toString());
    }

    /**
     * A text given as UTF-8 bytes.
     */
    public AString(byte[] utf8)
    {
        this(fromBytes(utf8));
    }

    public AString concat(AString s)
    {
        text.append(s.toString());
        return this;
    }

    /**
     * Replaces every occurrence of token by with.
     */
    public AString replace(AString token, AString with)
    {
        String t = token.toString();
        // An empty token is left alone, since it would match at every position and the loop would
        // never end.
        if (t.length() == 0)
        {
            return this;
        }
        String w = with.toString();
        int i = indexOf(token);
        while (i != -1)
        {
            text.delete(i, i + t.length());
            text.insert(i, w);
            // The search resumes after the inserted text, so a replacement that contains the
            // token, such as "a" by "aa", is not matched again.
            i = text.toString().indexOf(t, i + w.length());
        }
        return this;
    }

    public AString toUpperCase()
    {
        String up = text.toString().toUpperCase();
        text.setLength(0);
        text.append(up);
        return this;
    }

    public int indexOf(AString s)
    {
        return text.toString().indexOf(s.toString());
    }

    public boolean equals(Object o)
    {
        // Two AStrings are equal when their texts are; hashCode uses the same text, so the two
        // stay consistent.
        return o instanceof AString && o.toString().equals(toString());
    }

    public int hashCode()
    {
        return toString().hashCode();
    }

    public String getNativeString()
    {
        return text.toString();
    }

    public String toString()
    {
        return text.toString();
    }

    public static byte[] getBytes(String s)
    {
        try
        {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            // Falls back to the platform's default encoding if UTF-8 is not supported.
            return s.getBytes();
        }
    }

    static String fromBytes(byte[] b)
    {
        try
        {
            return new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            return new String(b);
        }
    }

    /**
     * Replaces the k-th occurrence of token in text by newTexts[k]; occurrences past the last
     * entry take the last entry.
     */
    public static byte[] replace(byte[] text, byte[] token, byte[][] newTexts)
    {
        if (token == null || token.length == 0 || newTexts == null || newTexts.length == 0)
        {
            return text;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(text.length);
        int k = 0;
        int i = 0;
        while (i < text.length)
        {
            if (matches(text, i, token))
            {
                // Occurrences are counted in k; with the token "%" and the new texts "A" and "B",
                // "%-%-%" becomes "A-B-B".
                byte[] w = newTexts[Math.min(k++, newTexts.length - 1)];
                out.write(w, 0, w.length);
                i += token.length;
            } else
            {
                // A byte that starts no match is copied as it is, and the scan moves one byte on.
                out.write(text[i++]);
            }
        }
        return out.toByteArray();
    }

    private static boolean matches(byte[] text, int at, byte[] token)
    {
        // A token that would run past the end of the text cannot match.
        if (at + token.length > text.length)
        {
            return false;
        }
        for (int j = 0; j < token.length; j++)
        {
            if (text[at + j] != token[j])
            {
                return false;
            }
        }
        return true;
    }
}
