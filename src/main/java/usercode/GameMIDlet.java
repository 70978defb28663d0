package usercode;

import com.garsazo.engine.AMAMIDlet;

import usercode.states.LoadingScreen;

/**
 * The game's MIDlet: it loads the saved progress and starts with LoadingScreen.
 */
public class GameMIDlet extends AMAMIDlet
{
    public GameMIDlet()
    {
        General.loadFromRMS();
    }

    protected int getFirstStateHandler()
    {
        return LoadingScreen.stateHandler;
    }
}
