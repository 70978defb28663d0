/*
 * Builds one answer box sized from its text: the font's string width and height plus MARGIN on
 * every side. A single child Label holds the text, and setFocus only switches a flag that picks
 * between the plain fill and the framed, highlighted look.
 */
package usercode.controls;

import com.garsazo.engine.Rectangle;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.PaintHandler;
import com.garsazo.sapi.Control;
import com.garsazo.sapi.Label;
import com.garsazo.utils.AString;

/**
 * One answer to pick: a box as wide as its text, framed when it has the focus.
 */
public class AnswerControl extends Control
{
    private static final int MARGIN = 3;

    public Label label;
    private boolean focused;

    /**
     * Takes its place from bounds; its size from the text.
     */
    public AnswerControl(Rectangle bounds, AString text, Font font)
    {
        // Only left and top of bounds are used; for example, a text 40 pixels wide gives a box 46
        // pixels wide.
        super(new Rectangle(bounds.left, bounds.top, font.getStringWidth(text) + 2 * MARGIN, font.getHeight() + 2 * MARGIN));
        // The label sits MARGIN inside the box, in the box's own coordinates.
        label = new Label(new Rectangle(MARGIN, MARGIN, font.getStringWidth(text), font.getHeight()), text, font, 1 | 2);
        addChildControl(label);
    }

    public void setFocus(boolean focus)
    {
        focused = focus;
        // The call asks for a repaint, so the new fill and frame appear.
        invalidate();
    }

    public void paint()
    {
        PaintHandler.setColor(focused ? 0xffffd040 : 0xffffffff);
        PaintHandler.fillRect(0, 0, bounds.width, bounds.height);
        if (focused)
        {
            // The four lines draw a one-pixel border on the outermost pixels, which is why they
            // run to width - 1 and height - 1.
            PaintHandler.setColor(0xff001264);
            PaintHandler.drawLine(0, 0, bounds.width - 1, 0);
            PaintHandler.drawLine(0, bounds.height - 1, bounds.width - 1, bounds.height - 1);
            PaintHandler.drawLine(0, 0, 0, bounds.height - 1);
            PaintHandler.drawLine(bounds.width - 1, 0, bounds.width - 1, bounds.height - 1);
        }
    }
}
