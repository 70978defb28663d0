package com.garsazo.states;

import com.garsazo.engine.Controller;
import com.garsazo.engine.Event;
import com.garsazo.engine.EventArgs;
import com.garsazo.engine.IEventProcessor;
import com.garsazo.engine.Timer;
import com.garsazo.engine.WindowManager;

/**
 * Registers the states and moves between them. A transition is carried out on the loop, through
 * a TYPE_CHANGE_STATE_EVENT, so the code after transitTo still runs in the old state.
 * <ul>
 * <li>forceExit false keeps the current state alive beneath the new one;</li>
 * <li>a target alive beneath the current state is resumed, the states above it disposed;</li>
 * <li>the current state with forceExit true is built anew;</li>
 * <li>any other target disposes the live states and enters a new instance.</li>
 * </ul>
 */
public class StateMachine
{
    public static int currentStateHandler = -1;

    private static IStateBuilder[] builders = new IStateBuilder[32];
    private static int buildersCount = 0;
    /**
     * The live states, bottom first; the last one is current.
     */
    private static State[] liveStates = new State[8];
    private static int[] liveHandlers = new int[8];
    private static int liveCount = 0;
    private static Event changeStateEvent;

    public static int registerState(IStateBuilder builder)
    {
        if (buildersCount == builders.length)
        {
            IStateBuilder[] arr = new IStateBuilder[builders.length * 2];
            System.arraycopy(builders, 0, arr, 0, buildersCount);
            builders = arr;
        }
        builders[buildersCount] = builder;
        return buildersCount++;
    }

    /**
     * Starts with no live state; the registered states stay.
     */
    public static void initialize()
    {
        liveCount = 0;
        currentStateHandler = -1;
        changeStateEvent = new Event();
        changeStateEvent.type = Event.TYPE_CHANGE_STATE_EVENT;
        changeStateEvent.addProcessor(new IEventProcessor()
        {
            public void processEvent(EventArgs args)
            {
                changeState(args.stateHandler, args.forceExit);
            }
        }, -1);
    }

    public static void transitTo(int stateHandler, boolean forceExit)
    {
        changeStateEvent.args.stateHandler = stateHandler;
        changeStateEvent.args.forceExit = forceExit;
        changeStateEvent.raise();
    }

    public static State getCurrentState()
    {
        return liveCount == 0 ? null : liveStates[liveCount - 1];
    }

    public static int getLiveCount()
    {
        return liveCount;
    }

    public static State getLiveState(int index)
    {
        return liveStates[index];
    }

    static void changeState(int target, boolean forceExit)
    {
        int index = -1;
        for (int i = 0; i < liveCount; i++)
        {
            if (liveHandlers[i] == target)
            {
                index = i;
            }
        }
        if (index >= 0 && index < liveCount - 1)
        {
            while (liveCount - 1 > index)
            {
                disposeTop();
            }
            currentStateHandler = target;
            liveStates[index].resumeState();
        } else if (index >= 0)
        {
            if (!forceExit)
            {
                return;
            }
            disposeTop();
            enter(target);
        } else
        {
            if (forceExit)
            {
                while (liveCount > 0)
                {
                    disposeTop();
                }
            }
            enter(target);
        }
        WindowManager.invalidated = true;
    }

    private static void enter(int target)
    {
        if (liveCount == liveStates.length)
        {
            State[] arr = new State[liveCount * 2];
            System.arraycopy(liveStates, 0, arr, 0, liveCount);
            liveStates = arr;
            int[] harr = new int[liveCount * 2];
            System.arraycopy(liveHandlers, 0, harr, 0, liveCount);
            liveHandlers = harr;
        }
        currentStateHandler = target;
        State state = builders[target].getState();
        liveStates[liveCount] = state;
        liveHandlers[liveCount++] = target;
        state.entryState();
    }

    private static void disposeTop()
    {
        State state = liveStates[--liveCount];
        int handler = liveHandlers[liveCount];
        liveStates[liveCount] = null;
        currentStateHandler = handler;
        state.disposeState();
        state.parentControl.dispose();
        state.softBarControl.dispose();
        WindowManager.KEY_PRESSED_EVENT.removeProcessorsWithStateHandler(handler);
        WindowManager.KEY_REPEATED_EVENT.removeProcessorsWithStateHandler(handler);
        WindowManager.KEY_RELEASED_EVENT.removeProcessorsWithStateHandler(handler);
        Timer.removeProcessorsOfState(handler);
        Controller.removeUpdateListenersFromState(handler);
        Event.discardDomainEvents(handler);
        currentStateHandler = liveCount == 0 ? -1 : liveHandlers[liveCount - 1];
    }
}
