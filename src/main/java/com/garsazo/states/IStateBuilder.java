package com.garsazo.states;

/**
 * Builds a new instance of a registered state each time the state is entered.
 */
public interface IStateBuilder
{
    State getState();
}
