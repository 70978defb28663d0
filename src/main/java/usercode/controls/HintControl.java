/*
 * A hint panel: a filled box with a one-pixel border, holding a child Label inset by MARGIN at the
 * sides and bottom and by TEXT_TOP at the top. updateBounds re-applies the same inset whenever the
 * box is resized, so the text always keeps its margins.
 */
package usercode.controls;

import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.PaintHandler;
import com.garsazo.sapi.Control;
import com.garsazo.sapi.Label;
import com.garsazo.utils.AString;

/**
 * A framed text box that is shown and hidden (isVisible); it starts hidden.
 */
public class HintControl extends Control
{
    private static final int MARGIN = 6;
    /**
     * Room left above the text for the minigames' HUD strip.
     */
    private static final int TEXT_TOP = 24;

    public Label text;

    public HintControl(Rectangle bounds, AString hints)
    {
        super(bounds);
        // For bounds of 160 by 120, the label is placed at (6, 24) and is 148 wide and 90 high.
        text = new Label(new Rectangle(MARGIN, TEXT_TOP, this.bounds.width - 2 * MARGIN, this.bounds.height - TEXT_TOP - MARGIN),
                hints, (Font) ResourceManager.getResourceItem(1074), 4 | 16);
        addChildControl(text);
        isVisible = false;
    }

    public void updateBounds(Rectangle r)
    {
        super.updateBounds(r);
        // text is still null if updateBounds runs before the constructor has made the label; in
        // that case only the box itself is resized.
        if (text != null)
        {
            text.updateBounds(new Rectangle(MARGIN, TEXT_TOP, r.width - 2 * MARGIN, r.height - TEXT_TOP - MARGIN));
        }
    }

    public void paint()
    {
        PaintHandler.setColor(0xfffff8d0);
        PaintHandler.fillRect(0, 0, bounds.width, bounds.height);
        PaintHandler.setColor(0xff001264);
        // The four lines draw the border on the outermost pixels, hence the - 1 on width and
        // height.
        PaintHandler.drawLine(0, 0, bounds.width - 1, 0);
        PaintHandler.drawLine(0, bounds.height - 1, bounds.width - 1, bounds.height - 1);
        PaintHandler.drawLine(0, 0, 0, bounds.height - 1);
        PaintHandler.drawLine(bounds.width - 1, 0, bounds.width - 1, bounds.height - 1);
    }
}
