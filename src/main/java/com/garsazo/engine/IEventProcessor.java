package com.garsazo.engine;

/**
 * Receives the raises of the events it was added to.
 */
public interface IEventProcessor
{
    void processEvent(EventArgs args);
}
