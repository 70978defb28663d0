package com.garsazo.lcdui;

import com.garsazo.sapi.AnimationControl;

/**
 * A layout: frames, each a list of AnimationControls (a rectangle and a sprite). The controls are
 * shared by every Animation built on this object; createCopy gives an independent one.
 */
public class RawAnimation
{
    private AnimationControl[][] frames;

    public RawAnimation(AnimationControl[][] frames)
    {
        this.frames = frames;
    }

    public AnimationControl getControl(int frame, int index)
    {
        return frames[frame][index];
    }

    public int getControlsCount(int frame)
    {
        return frames[frame].length;
    }

    public int getCountFrames()
    {
        return frames.length;
    }

    public static RawAnimation createCopy(RawAnimation raw)
    {
        AnimationControl[][] copy = new AnimationControl[raw.frames.length][];
        for (int f = 0; f < copy.length; f++)
        {
            copy[f] = new AnimationControl[raw.frames[f].length];
            for (int i = 0; i < copy[f].length; i++)
            {
                copy[f][i] = raw.frames[f][i].copy();
            }
        }
        return new RawAnimation(copy);
    }
}
