/*
 * Runs a matching board: each name row holds a link in General.lnLinks, either an object index or
 * -1. On a resume, the saved links are reused when their count matches the names; otherwise every
 * link starts at -1. The control shares that array with General, so key presses change the saved
 * state directly. rowHeight stays zero until updateChildsBounds runs, and both layout and paint
 * depend on it. checkObjects scores the links against right.
 */
package usercode.controls;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.PaintHandler;
import com.garsazo.lcdui.Sprite;
import com.garsazo.sapi.Control;
import com.garsazo.sapi.Label;
import com.garsazo.utils.AString;

import usercode.General;

/**
 * Names in a column on the left, objects (sprites, or texts on type 1) on the right. Up and down
 * pick a name, left and right change the object linked to it (none, 1 to 4); a line and the
 * object's number show each link. The links are kept in General.lnLinks.
 */
public class LinksControl extends Control
{
    /**
     * These are the layout's fixed pixel positions for the name column, the link number, the line
     * between the columns, the object number and the object.
     */
    private static final int TOP = 24;
    private static final int NAME_X = 4;
    private static final int NAME_W = 62;
    private static final int NUMBER_X = 70;
    private static final int LINE_LEFT = 82;
    private static final int LINE_RIGHT = 106;
    private static final int OBJECT_NUMBER_X = 110;
    private static final int OBJECT_X = 120;

    /**
     * Only 0 draws objects as sprites and only 1 creates object labels; any other value shows just
     * the numbers.
     */
    private byte type;
    private int[] objects;
    /**
     * right[i] is the object index that name i has to be linked to.
     */
    private byte[] right;
    /**
     * This is the same array as General.lnLinks, not a copy.
     */
    private byte[] links;
    private int focus;
    private Font font;
    private Label[] nameLabels;
    private Label[] objectLabels;
    private int rowHeight;

    public LinksControl(Rectangle bounds, byte type, int[] names, int[] objects, byte[] right, boolean fromResume)
    {
        super(bounds);
        this.type = type;
        this.objects = objects;
        this.right = right;
        font = (Font) ResourceManager.getResourceItem(1074);
        // A saved array of the wrong length is discarded, so that case starts fresh even on a
        // resume.
        if (!fromResume || General.lnLinks.length != names.length)
        {
            General.lnLinks = new byte[names.length];
            for (int i = 0; i < names.length; i++)
            {
                General.lnLinks[i] = -1;
            }
        }
        links = General.lnLinks;
        nameLabels = new Label[names.length];
        for (int i = 0; i < names.length; i++)
        {
            // The labels get zero bounds here; updateChildsBounds places them.
            nameLabels[i] = new Label(new Rectangle(0, 0, 0, 0), ResourceManager.getString(names[i]), font, 2);
            addChildControl(nameLabels[i]);
        }
        if (type == 1)
        {
            objectLabels = new Label[objects.length];
            for (int i = 0; i < objects.length; i++)
            {
                objectLabels[i] = new Label(new Rectangle(0, 0, 0, 0), ResourceManager.getString(objects[i]), font, 2);
                addChildControl(objectLabels[i]);
            }
        }
        WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
    }

    /**
     * Lays the names and objects out in rows below the HUD.
     */
    public void updateChildsBounds()
    {
        // The height below TOP is split evenly among the names; for example, 184 - 24 = 160 with 4
        // names gives 40-pixel rows.
        rowHeight = (bounds.height - TOP) / nameLabels.length;
        for (int i = 0; i < nameLabels.length; i++)
        {
            nameLabels[i].updateBounds(new Rectangle(NAME_X, TOP + i * rowHeight, NAME_W, rowHeight));
            if (objectLabels != null)
            {
                objectLabels[i].updateBounds(new Rectangle(OBJECT_X, TOP + i * rowHeight, bounds.width - OBJECT_X - 2, rowHeight));
            }
        }
    }

    /**
     * The number of names linked to their right object.
     */
    public byte checkObjects()
    {
        // A result equal to links.length means every name is linked to its right object.
        byte count = 0;
        for (int i = 0; i < links.length; i++)
        {
            if (links[i] == right[i])
            {
                count++;
            }
        }
        return count;
    }

    public void processEvent(EventArgs args)
    {
        int n = links.length;
        switch (args.keyCode)
        {
            case WindowManager.KEY_UP:
                // Adding n before subtracting keeps the index from going negative; for example,
                // focus 0 with 4 names becomes 3.
                focus = (focus + n - 1) % n;
                break;
            case WindowManager.KEY_DOWN:
                focus = (focus + 1) % n;
                break;
            case WindowManager.KEY_LEFT:
                // Left steps backwards and wraps; with 4 objects the link goes -1, 3, 2, 1, 0, -1.
                links[focus] = (byte) (links[focus] < 0 ? objects.length - 1 : links[focus] - 1);
                break;
            case WindowManager.KEY_RIGHT:
                // Right steps forwards and wraps; with 4 objects the link goes -1, 0, 1, 2, 3, -1.
                links[focus] = (byte) (links[focus] == objects.length - 1 ? -1 : links[focus] + 1);
                break;
            default:
                // Other keys return before invalidate, so they cause no repaint.
                return;
        }
        invalidate();
    }

    public void paint()
    {
        PaintHandler.setColor(0xffe8eef8);
        PaintHandler.fillRect(0, 0, bounds.width, bounds.height);
        PaintHandler.setColor(0xffffe080);
        // The highlight covers the focused name's row up to where the link lines begin.
        PaintHandler.fillRect(0, TOP + focus * rowHeight, LINE_LEFT, rowHeight);
        int half = rowHeight / 2;
        // textTop centres one line of text within a row.
        int textTop = half - font.getHeight() / 2;
        for (int i = 0; i < objects.length; i++)
        {
            int y = TOP + i * rowHeight;
            // Objects are numbered from 1 on screen, while links hold indices starting at 0.
            PaintHandler.drawText("" + (i + 1), OBJECT_NUMBER_X, y + textTop, font);
            if (type == 0)
            {
                Sprite s = ResourceManager.getSprite(objects[i]);
                PaintHandler.drawSprite(s, OBJECT_X + (bounds.width - OBJECT_X - s.width) / 2, y + half - s.height / 2);
            }
        }
        for (int i = 0; i < links.length; i++)
        {
            if (links[i] < 0)
            {
                continue;
            }
            int y = TOP + i * rowHeight + half;
            PaintHandler.drawText("" + (links[i] + 1), NUMBER_X, y - font.getHeight() / 2, font);
            // The focused name's line gets its own colour.
            PaintHandler.setColor(i == focus ? 0xffd02020 : 0xff203080);
            // Two lines one pixel apart form a 2-pixel-thick link from the name row's centre to
            // the linked object row's centre.
            PaintHandler.drawLine(LINE_LEFT, y, LINE_RIGHT, TOP + links[i] * rowHeight + half);
            PaintHandler.drawLine(LINE_LEFT, y + 1, LINE_RIGHT, TOP + links[i] * rowHeight + half + 1);
        }
    }
}
