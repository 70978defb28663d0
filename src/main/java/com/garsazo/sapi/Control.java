package com.garsazo.sapi;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.IEventProcessor;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.PaintHandler;

/**
 * A rectangle on screen, relative to its parent, with child controls painted over it and clipped
 * to it. Anchors use the MIDP values: 1 horizontal centre, 2 vertical centre, 4 left, 8 right,
 * 16 top, 32 bottom; both sides of an axis stretch the control over the parent on that axis.
 */
public class Control implements IEventProcessor
{
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;

    public Rectangle bounds;
    public Control parent;
    public Control[] children = new Control[4];
    public int childrenCount;
    public boolean isVisible = true;
    protected int anchors;

    /**
     * The control keeps a copy of the bounds.
     */
    public Control(Rectangle bounds)
    {
        this.bounds = new Rectangle(bounds);
    }

    public void addChildControl(Control child)
    {
        insertChildControl(child, childrenCount);
    }

    public void insertChildControl(Control child, int index)
    {
        if (childrenCount == children.length)
        {
            Control[] arr = new Control[children.length * 2];
            System.arraycopy(children, 0, arr, 0, childrenCount);
            children = arr;
        }
        index = Math.max(0, Math.min(index, childrenCount));
        System.arraycopy(children, index, children, index + 1, childrenCount - index);
        children[index] = child;
        childrenCount++;
        child.parent = this;
        if (child.anchors != 0)
        {
            child.align(child.anchors);
        }
        invalidate();
    }

    public void removeChildControl(Control child)
    {
        for (int i = 0; i < childrenCount; i++)
        {
            if (children[i] == child)
            {
                System.arraycopy(children, i + 1, children, i, childrenCount - i - 1);
                children[--childrenCount] = null;
                child.parent = null;
                invalidate();
                return;
            }
        }
    }

    /**
     * Places the control within its parent by the anchor flags; keep also makes them its anchors,
     * so it is placed again when its parent changes size.
     */
    public void alignToParent(int flags, boolean keep)
    {
        if (keep)
        {
            anchors = flags;
        }
        align(flags);
    }

    public void setAnchors(int flags)
    {
        anchors = flags;
        align(flags);
    }

    protected void align(int flags)
    {
        if (parent == null)
        {
            return;
        }
        Rectangle p = parent.bounds;
        Rectangle r = new Rectangle(bounds);
        if ((flags & (LEFT | RIGHT)) == (LEFT | RIGHT))
        {
            r.left = 0;
            r.width = p.width;
        } else if ((flags & HCENTER) != 0)
        {
            r.left = (p.width - r.width) / 2;
        } else if ((flags & LEFT) != 0)
        {
            r.left = 0;
        } else if ((flags & RIGHT) != 0)
        {
            r.left = p.width - r.width;
        }
        if ((flags & (TOP | BOTTOM)) == (TOP | BOTTOM))
        {
            r.top = 0;
            r.height = p.height;
        } else if ((flags & VCENTER) != 0)
        {
            r.top = (p.height - r.height) / 2;
        } else if ((flags & TOP) != 0)
        {
            r.top = 0;
        } else if ((flags & BOTTOM) != 0)
        {
            r.top = p.height - r.height;
        }
        updateBounds(r);
    }

    /**
     * Takes new bounds (in place) and places the anchored children again.
     */
    public void updateBounds(Rectangle r)
    {
        bounds.left = r.left;
        bounds.top = r.top;
        bounds.width = r.width;
        bounds.height = r.height;
        for (int i = 0; i < childrenCount; i++)
        {
            if (children[i].anchors != 0)
            {
                children[i].align(children[i].anchors);
            }
        }
        invalidate();
    }

    public void setVisible(boolean visible)
    {
        isVisible = visible;
        invalidate();
    }

    /**
     * Asks for the screen to be painted again at the end of the frame.
     */
    public void invalidate()
    {
        WindowManager.invalidated = true;
    }

    /**
     * Draws the control itself, relative to its bounds; children are painted after it.
     */
    public void paint()
    {
    }

    /**
     * Paints the control and its children at the parent's absolute origin, within the clip.
     */
    public void paintAll(int parentX, int parentY, int clipL, int clipT, int clipR, int clipB)
    {
        if (!isVisible)
        {
            return;
        }
        int x = parentX + bounds.left;
        int y = parentY + bounds.top;
        int l = Math.max(clipL, x);
        int t = Math.max(clipT, y);
        int r = Math.min(clipR, x + bounds.width);
        int b = Math.min(clipB, y + bounds.height);
        if (r <= l || b <= t)
        {
            return;
        }
        PaintHandler.setControl(x, y, l, t, r - l, b - t);
        paint();
        for (int i = 0; i < childrenCount; i++)
        {
            children[i].paintAll(x, y, l, t, r, b);
        }
    }

    public void processEvent(EventArgs args)
    {
    }

    /**
     * Disposes the children and takes the control off its parent.
     */
    public void dispose()
    {
        for (int i = childrenCount - 1; i >= 0; i--)
        {
            children[i].dispose();
        }
        if (parent != null)
        {
            parent.removeChildControl(this);
        }
    }
}
