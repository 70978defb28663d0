package com.garsazo.engine;

/**
 * Called by the Controller's loop once per update cycle with the length of the last frame in ms.
 */
public interface IUpdateListener
{
    void update(int timeElapsed);
}
