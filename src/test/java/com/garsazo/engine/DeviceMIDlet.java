package com.garsazo.engine;

import javax.microedition.midlet.MIDlet;

/**
 * A MIDlet that only gives the engine tests MicroEmulator's device; the engine is driven by the
 * tests themselves, without the loop.
 */
public class DeviceMIDlet extends MIDlet
{
    static volatile boolean started;

    protected void startApp()
    {
        started = true;
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
