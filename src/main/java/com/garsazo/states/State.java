package com.garsazo.states;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.IEventProcessor;
import com.garsazo.engine.Rectangle;
import com.garsazo.sapi.Control;
import com.garsazo.sapi.SoftBarControl;
import com.garsazo.utils.Utils;

/**
 * A screen of the game. StateMachine builds a new instance each time the state is entered and
 * disposes it when it is left; its controls hang from parentControl.
 */
public abstract class State implements IEventProcessor
{
    /**
     * Bits of inputMode: which key events WindowManager raises while the state is current.
     */
    public static final int INPUT_KEY_PRESSED = 1;
    public static final int INPUT_KEY_REPEATED = 2;
    public static final int INPUT_KEY_RELEASED = 4;

    /**
     * Covers Utils.activeBounds.
     */
    public Control parentControl;
    public SoftBarControl softBarControl;
    public int inputMode = INPUT_KEY_PRESSED | INPUT_KEY_REPEATED | INPUT_KEY_RELEASED;
    public int resourceHandler;

    protected State()
    {
        parentControl = new Control(Utils.activeBounds);
        softBarControl = new SoftBarControl(new Rectangle(0, Utils.activeBounds.height, Utils.SCREEN_WIDTH,
                Utils.SCREEN_HEIGHT - Utils.activeBounds.height));
        setResourceHandler();
    }

    /**
     * Sets resourceHandler, the id of the state's resources.
     */
    protected abstract void setResourceHandler();

    /**
     * Builds the screen when the state is entered.
     */
    public void entryState()
    {
    }

    /**
     * Called when the states above this one have been disposed and it is current again.
     */
    public void resumeState()
    {
        parentControl.invalidate();
    }

    /**
     * Called when the state is left. StateMachine then disposes its controls, processors,
     * update listeners and queued events.
     */
    public void disposeState()
    {
    }

    /**
     * The screen changed size: the controls anchored to the state's area are placed again.
     */
    public void screenSizeChanged(Rectangle oldRect, Rectangle newRect)
    {
        parentControl.updateBounds(new Rectangle(parentControl.bounds.left, parentControl.bounds.top,
                Utils.activeBounds.width, parentControl.bounds.height + newRect.height - oldRect.height));
        softBarControl.updateBounds(new Rectangle(0, Utils.activeBounds.height, Utils.SCREEN_WIDTH,
                Utils.SCREEN_HEIGHT - Utils.activeBounds.height));
    }

    /**
     * The text ids of the soft keys, -1 for none.
     */
    public void setSoftButtons(int leftTextId, int rightTextId)
    {
        softBarControl.setLabels(leftTextId, rightTextId);
    }

    public void processEvent(EventArgs args)
    {
    }
}
