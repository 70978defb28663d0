package com.garsazo.sapi;

import com.garsazo.engine.Controller;
import com.garsazo.engine.Event;
import com.garsazo.engine.IUpdateListener;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.lcdui.PaintHandler;
import com.garsazo.lcdui.RawAnimation;
import com.garsazo.states.StateMachine;

/**
 * Draws the current frame of a layout (RawAnimation) and plays its frames from the loop while
 * the state that started it is current (a popup over that state holds it).
 */
public class Animation extends Control implements IUpdateListener
{
    public RawAnimation data;
    /**
     * Raised when the last loop has played.
     */
    public Event endEvent = new Event();
    private int frame;
    private int startFrame;
    private int loops;
    private int loopsPlayed;
    private int frameTime;
    private int elapsed;
    private boolean keepLastFrame;
    private boolean playing;
    private int ownerState;

    public Animation(RawAnimation data, Rectangle bounds)
    {
        super(bounds);
        this.data = data;
    }

    public Animation(int resourceId, Rectangle bounds)
    {
        this((RawAnimation) ResourceManager.getResourceItem(resourceId), bounds);
    }

    public void start(int frame, int loops, int framesPerSecond)
    {
        start(frame, loops, framesPerSecond, false);
    }

    /**
     * Plays the frames from frame to the last, loops times (0 or less: for ever), then stays on
     * the last frame when keepLastFrame, or goes back to the first one, and raises endEvent.
     */
    public void start(int frame, int loops, int framesPerSecond, boolean keepLastFrame)
    {
        this.frame = frame;
        this.startFrame = frame;
        this.loops = loops;
        this.loopsPlayed = 0;
        this.frameTime = 1000 / Math.max(1, framesPerSecond);
        this.elapsed = 0;
        this.keepLastFrame = keepLastFrame;
        playing = true;
        ownerState = StateMachine.currentStateHandler;
        Controller.addUpdateListener(this);
        invalidate();
    }

    public void stop()
    {
        if (playing)
        {
            playing = false;
            Controller.removeUpdateListener(this);
        }
    }

    public void update(int timeElapsed)
    {
        if (!playing || StateMachine.currentStateHandler != ownerState)
        {
            return;
        }
        elapsed += timeElapsed;
        while (playing && elapsed >= frameTime)
        {
            elapsed -= frameTime;
            if (frame + 1 < data.getCountFrames())
            {
                frame++;
            } else if (loops > 0 && ++loopsPlayed >= loops)
            {
                frame = keepLastFrame ? frame : startFrame;
                stop();
                endEvent.raise();
            } else
            {
                frame = startFrame;
            }
            invalidate();
        }
    }

    public void paint()
    {
        int count = data.getControlsCount(frame);
        for (int i = 0; i < count; i++)
        {
            AnimationControl c = data.getControl(frame, i);
            if (c.visible)
            {
                PaintHandler.drawSprite(c.sprite, c.bounds.left, c.bounds.top);
            }
        }
    }

    public void dispose()
    {
        stop();
        super.dispose();
    }
}
