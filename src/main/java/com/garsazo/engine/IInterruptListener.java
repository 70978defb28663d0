package com.garsazo.engine;

/**
 * Told by the Controller, at the end of a frame, of the platform's pause, resume and destroy.
 */
public interface IInterruptListener
{
    void interruptPause();

    void interruptResume();

    void interruptDestroy();
}
