/*
 * Holds a mutable integer rectangle as its left and top corner and its size; its right and bottom
 * edges are sums, so left 10 with width 5 gives a right of 15.
 */
package com.garsazo.engine;

/**
 * A rectangle given by its left and top corner and its size.
 */
public class Rectangle
{
    public int left;
    public int top;
    public int width;
    public int height;

    public Rectangle(int left, int top, int width, int height)
    {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Copies the four values, so moving either rectangle later leaves the other as it was.
     */
    public Rectangle(Rectangle r)
    {
        this(r.left, r.top, r.width, r.height);
    }

    public int getRight()
    {
        return left + width;
    }

    public int getBottom()
    {
        return top + height;
    }

    public void move(int dx, int dy)
    {
        left += dx;
        top += dy;
    }

    public void moveTo(int x, int y)
    {
        left = x;
        top = y;
    }
}
