/*
 * Builds a one-row strip split into two halves, each holding one label. The update methods replace
 * the label texts. updateFlickers chooses which labels blink and starts or stops a repeating
 * timer; each of its ticks reaches processEvent and toggles the chosen labels' visibility. dispose
 * also kills that timer.
 */
package usercode.controls;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.Timer;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.PaintHandler;
import com.garsazo.sapi.Control;
import com.garsazo.sapi.Label;
import com.garsazo.utils.AString;

/**
 * The minigames' head-up strip at the top of the screen: a left part (hudLeft, with leftLabel)
 * and a right part (rightLabel); a label set to flicker blinks until it is set back.
 */
public class HudControl extends Control
{
    private static final int FLICKER_TIME = 250;
    private static final int MARGIN = 2;

    public Control hudLeft;
    public Control hudRight;
    public Label leftLabel;
    public Label rightLabel;
    private boolean flickerLeft;
    private boolean flickerRight;
    private Timer flickerTimer;

    public HudControl(Rectangle bounds)
    {
        super(bounds);
        Font font = (Font) ResourceManager.getResourceItem(1076);
        // The height passed in bounds is overwritten, so the strip's height depends only on the
        // font.
        this.bounds.height = font.getHeight() + 2 * MARGIN;
        int half = this.bounds.width / 2;
        hudLeft = new Control(new Rectangle(0, 0, half, this.bounds.height));
        // The right half takes the extra pixel of an odd width; for example, 175 gives halves of
        // 87 and 88.
        hudRight = new Control(new Rectangle(half, 0, this.bounds.width - half, this.bounds.height));
        leftLabel = new Label(new Rectangle(MARGIN, MARGIN, half - 2 * MARGIN, font.getHeight()), new AString(""), font, 4);
        // Each label sits MARGIN inside its own half, in that half's coordinates.
        rightLabel = new Label(new Rectangle(MARGIN, MARGIN, half - 2 * MARGIN, font.getHeight()), new AString(""), font, 8);
        addChildControl(hudLeft);
        addChildControl(hudRight);
        hudLeft.addChildControl(leftLabel);
        hudRight.addChildControl(rightLabel);
        flickerTimer = new Timer(FLICKER_TIME, true);
        // The strip handles its own timer ticks in processEvent.
        flickerTimer.tickEvent.addProcessor(this);
    }

    public void updateLeftLabel(AString text)
    {
        leftLabel.setText(text);
    }

    public void updateRightLabel(AString text)
    {
        rightLabel.setText(text);
    }

    /**
     * Which labels blink; a label that stops blinking is shown.
     */
    public void updateFlickers(boolean left, boolean right)
    {
        flickerLeft = left;
        flickerRight = right;
        if (!left)
        {
            // Forcing the label visible keeps it from staying hidden when blinking stops after an
            // odd number of ticks.
            leftLabel.setVisible(true);
        }
        if (!right)
        {
            rightLabel.setVisible(true);
        }
        if (left || right)
        {
            // start is called only when the timer is not already running, so adding a second
            // blinking label leaves the running timer as it is.
            if (!flickerTimer.isRunning())
            {
                flickerTimer.start();
            }
        } else
        {
            // With neither label blinking, the timer is stopped and no more toggles happen.
            flickerTimer.stop();
        }
    }

    public void processEvent(EventArgs args)
    {
        // Events other than this timer's ticks are ignored.
        if (args.event == flickerTimer.tickEvent)
        {
            if (flickerLeft)
            {
                leftLabel.setVisible(!leftLabel.isVisible);
            }
            if (flickerRight)
            {
                rightLabel.setVisible(!rightLabel.isVisible);
            }
        }
    }

    public void paint()
    {
        PaintHandler.setColor(0xffd0d8f0);
        PaintHandler.fillRect(0, 0, bounds.width, bounds.height);
    }

    public void dispose()
    {
        super.dispose();
        // The timer is killed after the base dispose, so the strip's own timer is released along
        // with it.
        flickerTimer.kill();
    }
}
