/*
 * Runs the application's main loop on its own thread, as a singleton created on first use. Each
 * frame applies a pending canvas size change, fires due timers as events, handles logged keys,
 * dispatches queued events when no interrupt is pending, calls update listeners at a limited rate,
 * flushes the canvas, sleeps to keep each frame at least 20 ms, and then advances appCurrentTime,
 * the app clock counted from appStartTime. pause and resume set volatile flags and interrupt bits,
 * and the loop hands those bits to the interrupt listener at the end of a frame. A destroy bit
 * ends the loop and destroys the midlet. Update listeners sit in two parallel arrays with the
 * state handler each was registered under, so they can be removed by state.
 */
package com.garsazo.engine;

import com.garsazo.media.SoundManager;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.AString;
import com.garsazo.utils.Utils;

import javax.microedition.io.ConnectionNotFoundException;

public final class Controller implements Runnable
{

    /**
     * Set by the constructor, which also gives the window manager a back reference to this
     * controller.
     */
    public static WindowManager winManager = null;
    public static Controller instance = null;
    /**
     * App time in milliseconds, advanced once per frame by that frame's measured length; resume
     * moves appStartTime forward so paused time is not counted.
     */
    public long appCurrentTime;
    /**
     * Wall-clock base such that currentTimeMillis minus appStartTime tracks appCurrentTime; it is
     * reset on resume and when the clock runs backwards.
     */
    public long appStartTime;
    //minimum time per frame
    private static final int FRAME_MIN_TIME = 20; //equivalent to approx 50 fps
    /**
     * After 16 frames in a row that each took 20 ms or more, one 20 ms sleep is forced anyway.
     */
    private static final int FRAMES_TO_FORCE_SLEEP = 16;
    /**
     * Counts frames that skipped their sleep; any sleep sets it back to 0.
     */
    private int noSleeps = 0;
    //ecuation: 1000 = 1 second
    public static final int MAX_UPDATES_PER_SECOND = 1000;
    private long lastUpdateTime;
    /**
     * Minimum app-time gap between update rounds; it stays 0 until setUpdatesPerSecondMax is
     * called, so listeners are updated every frame.
     */
    private int updateTimeDif;
    private IUpdateListener[] updateListeners;
    private int updateListenersCount;
    /**
     * Parallel to updateListeners; -1 marks a cleared slot.
     */
    private int[] updateListenerParentStateHandlers;

    /**
     * Not synchronized. The static helpers below dereference instance, so this must have run
     * first.
     */
    public static Controller getInstance()
    {
        if (instance == null)
        {
            instance = new Controller();
        }
        return instance;
    }

    /**
     * Starts the app clock at 0 from now, seeds the random generator from the wall clock, and
     * gives both listener arrays room for 10, doubled on demand.
     */
    private Controller()
    {
        winManager = WindowManager.getInstance();
        winManager.controller = this;

        appStartTime = System.currentTimeMillis();
        appCurrentTime = 0;

        Utils.setRandomSeed(System.currentTimeMillis());

        updateListeners = new IUpdateListener[10];
        updateListenerParentStateHandlers = new int[10];
        updateListenersCount = 0;

        StateMachine.initialize();
        ResourceManager.Initialize();
    }

    /**
     * Run on destroy, just before the loop is told to terminate.
     */
    private void releaseUpdateListeners()
    {
        for (int i = 0; i < updateListenersCount; i++)
        {
            updateListeners[i] = null;
        }
        updateListeners = null;
        updateListenerParentStateHandlers = null;
    }

    public void run()
    {

        // Holds the previous frame's length and is passed to update listeners; it is 0 on the
        // first frame.
        long loopDif = 0;

        try
        {

            while (!terminate)
            {
                // While paused the loop does no work and only checks the flags again.
                if (paused)
                {
                    continue;
                }

                // logCanvasSizeChanged records the size and this applies it on the loop thread.
                if (logCanvasSizeChange)
                {
                    logCanvasSizeChange = false;
                    WindowManager.processCanvasSizeChanged(newCanvasWidth, newCanvasHeight);
                    WindowManager.refreshCanvas();
                }

                // Timers run before event dispatch, so the events they raise are handled in this
                // same frame unless an interrupt is pending.
                checkTimers();

                if (WindowManager.nbKeysLogged > 0)
                {
                    WindowManager.processKeyEvents();
                }

                // Queued events wait while an interrupt bit is set; checkInterrupt clears it at
                // the end of the frame.
                if (interruptsToHandle == INT_NONE)
                {
                    Event.processRaisedEvents();
                }

                // Example: with updateTimeDif 50 and 20 ms frames, app time goes 20, 40, 60, and
                // the first round runs at 60, the next at 120, so every third frame. The argument
                // is the last frame's length, not the time since the last update.
                if (updateListenersCount > 0 && appCurrentTime >= lastUpdateTime + updateTimeDif)
                {
                    lastUpdateTime = appCurrentTime;
                    for (int i = 0; i < updateListenersCount; i++)
                    {
                        updateListeners[i].update((int) loopDif);
                    }
                }

                WindowManager.flushCanvas();

                Thread.yield();

                // Wall time spent in this frame so far: the time since the base, minus the app
                // time already counted.
                loopDif = System.currentTimeMillis() - appStartTime - appCurrentTime;

                // A short frame sleeps the rest of its 20 ms; for example, 12 ms of work sleeps 8
                // ms. A negative value, from the clock going backwards, counts as 0, so the full
                // 20 ms is slept.
                if (loopDif < FRAME_MIN_TIME)
                {
                    if (loopDif < 0)
                    {
                        loopDif = 0;
                    }
                    try
                    {
                        Thread.sleep(FRAME_MIN_TIME - loopDif);
                        noSleeps = 0;
                    } catch (InterruptedException ie)
                    {
                    }
                } else if (++noSleeps >= FRAMES_TO_FORCE_SLEEP)
                {
                    // Long frames skip the sleep, but the 16th one in a row sleeps 20 ms so that
                    // other threads get time.
                    try
                    {
                        Thread.sleep(FRAME_MIN_TIME);
                        noSleeps = 0;
                    } catch (InterruptedException ie)
                    {
                    }
                }
                SoundManager.processSounds();

                // Measured again so the clock also counts the sleep and the sound processing.
                loopDif = System.currentTimeMillis() - appStartTime - appCurrentTime;

                // If the wall clock went backwards, moving the base keeps app time continuous, and
                // the frame counts as a nominal 20 ms.
                if (loopDif < 0)
                {
                    appStartTime = System.currentTimeMillis() - appCurrentTime;
                    loopDif = FRAME_MIN_TIME;
                }
                appCurrentTime += loopDif;

                WindowManager.setTrackballEvents(System.currentTimeMillis());

                // Interrupts are handled only after the clock has advanced; a destroy sets
                // terminate, and the break leaves at once.
                if (interruptsToHandle != INT_NONE)
                {
                    checkInterrupt();
                    if (terminate)
                    {
                        break;
                    }
                }
            }

            wait4them(FRAME_MIN_TIME);

            AMAMIDlet.theMidlet.destroyApp(false);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static long getAppCurrentTime()
    {
        return instance.appCurrentTime;
    }

    /**
     * Yields in a loop while currentTimeMillis minus appCurrentTime lies in [0, delta), and
     * returns at once when the difference is outside that range.
     */
    public static void wait4them(long delta){ 
        while(( (System.currentTimeMillis()) - instance.appCurrentTime) >= 0L && ((System.currentTimeMillis()) - instance.appCurrentTime) < delta){
        	Thread.yield();
        }
    }

    /**
     * Asks for a collection, then sleeps 30 ms.
     */
    public static final void gc()
    {
    	System.gc();
        try
        {
        	Thread.sleep(FRAME_MIN_TIME + 10L);
        } catch (InterruptedException ie)
        {
        }
    }
    /**
     * Volatile because pause and resume write these from outside the loop thread.
     */
    public static volatile boolean paused;
    public static volatile boolean terminate;

    /**
     * A second call does nothing. Sound stops at once, but the listener's interruptPause runs
     * later on the loop thread, and not at all if a destroy is already pending.
     */
    public void pause()
    {
        if (paused)
        {
            return;
        }
        paused = true;

        SoundManager.stopSound();

        if ((interruptsToHandle & INT_DESTROY) == 0)
        {
            interruptsToHandle |= INT_PAUSE;
        }
    }

    /**
     * The canvas is refreshed even when not paused. The base is shifted by the paused time: after
     * a 3 s pause, appStartTime moves 3 s later, so the next frame measures only its own work.
     * paused is cleared last, after the resume bit is set.
     */
    public void resume()
    {
        WindowManager.refreshCanvas();
        if (!paused)
        {
            return;
        }

        appStartTime = System.currentTimeMillis() - appCurrentTime;

        if ((interruptsToHandle & INT_DESTROY) == 0)
        {
            interruptsToHandle |= INT_RESUME;
        }

        paused = false;
    }

    /**
     * Bit flags that can be set together; a pause followed by a resume before the next frame
     * delivers pause, then resume.
     */
    static final int INT_NONE = 0;
    static final int INT_PAUSE = 0x0001;
    static final int INT_RESUME = 0x0002;
    static final int INT_DESTROY = 0x0004;
    private int interruptsToHandle = INT_NONE;
    private static IInterruptListener interruptListener;

    public static void setInterruptListener(IInterruptListener listener)
    {
        interruptListener = listener;
    }

    public static void removeInterruptListener()
    {
        interruptListener = null;
    }

    /**
     * Handles the bits in the order pause, resume, destroy. The pause and resume bits are cleared;
     * the destroy bit is not, because the loop then ends.
     */
    private void checkInterrupt()
    {
        if ((interruptsToHandle & INT_PAUSE) != 0)
        {
            interruptsToHandle &= ~INT_PAUSE;
            if (interruptListener != null)
            {
                interruptListener.interruptPause();
            }
        }
        if ((interruptsToHandle & INT_RESUME) != 0)
        {
            interruptsToHandle &= ~INT_RESUME;
            if (interruptListener != null)
            {
                interruptListener.interruptResume();
            }
        }
        if ((interruptsToHandle & INT_DESTROY) != 0)
        {
            if (interruptListener != null)
            {
                interruptListener.interruptDestroy();
            }

            releaseUpdateListeners();

            terminate = true;
        }
    }
    /**
     * The flag is set after the width and height, so the loop reads the new values; if there are
     * several calls between frames, only the latest size is applied.
     */
    private static volatile boolean logCanvasSizeChange = false;
    public static int newCanvasWidth, newCanvasHeight;

    public static void logCanvasSizeChanged(int newWidth, int newHeight)
    {
        newCanvasWidth = newWidth;
        newCanvasHeight = newHeight;
        logCanvasSizeChange = true;
    }

    /**
     * Treats queueTimers[0] as the earliest trigger and fires timers until the head lies in the
     * future. Each firing raises a copy of the timer's tickEvent arguments. The loop ends only if
     * stop or start takes the fired timer off the head.
     */
    private void checkTimers()
    {
        Timer[] queueTimers = Timer.queueTimers;

        while (Timer.timersCount > 0)
        {
            Timer timer = queueTimers[0]; //peek the queue
            if (timer.getTriggerTime() > appCurrentTime)
            {
                break;
            }

            Event e = timer.tickEvent;
            e.type = Event.TYPE_TIMER_EVENT;
            e.args.timer = timer;
            e.raise();

            if (!timer.isRetriggerable())
            {
                timer.stop();
            } else
            {
                timer.start(timer.getInterval(), true);
            }
        }
    }

    /**
     * Set the number of times a second that update is called.
     * @param maxUPS Number of maximum updates per second.
     */
    public static void setUpdatesPerSecondMax(int maxUPS)
    {
        // Clamped to 1..1000, then divided as integers: 30 gives 33 ms, 0 gives 1000 ms and 5000
        // gives 1 ms.
        if (maxUPS <= 0)
        {
            maxUPS = 1;
        }
        if (maxUPS > MAX_UPDATES_PER_SECOND)
        {
            maxUPS = MAX_UPDATES_PER_SECOND;
        }
        instance.updateTimeDif = MAX_UPDATES_PER_SECOND / maxUPS;
    }

    /**
     * Add an object that will receive notification of
     * every update cycle.
     * @param listener
     */
    public static void addUpdateListener(IUpdateListener listener)
    {
        // Ties the listener to the current state.
        instance.addUpdateListenerNonStatic(listener, StateMachine.currentStateHandler);
    }

    /**
     * Add an object that will receive notification of
     * every update cycle.
     */
    public static void addUpdateListener(IUpdateListener listener, int parentStateHandler)
    {
        instance.addUpdateListenerNonStatic(listener, parentStateHandler);
    }

    /**
     * An existing listener is not added twice; only its state handler is replaced. On overflow
     * both arrays grow together, for example from 10 to 20.
     */
    private void addUpdateListenerNonStatic(IUpdateListener listener, int parentStateHandler)
    {
        for (int i = 0; i < updateListenersCount; i++)
        {
            if (updateListeners[i] == listener)
            {
                updateListenerParentStateHandlers[i] = parentStateHandler;
                return;
            }
        }
        if (updateListenersCount == updateListeners.length)
        {
            //dobles the size of the array
            IUpdateListener[] newArr = new IUpdateListener[updateListeners.length * 2];
            System.arraycopy(updateListeners, 0, newArr, 0, updateListenersCount);
            updateListeners = newArr;

            int[] newHandlerArr = new int[updateListenerParentStateHandlers.length * 2];
            System.arraycopy(updateListenerParentStateHandlers, 0, newHandlerArr, 0, updateListenersCount);
            updateListenerParentStateHandlers = newHandlerArr;
        }
        updateListeners[updateListenersCount] = listener;
        updateListenerParentStateHandlers[updateListenersCount++] = parentStateHandler;
    }

    /**
     * Remove an object from the update listeners list. If the
     * object is not in the list, nothing happens.
     * @param listener
     */
    public static void removeUpdateListener(IUpdateListener listener)
    {
        instance.removeUpdateListenerNonStatic(listener);
    }

    private void removeUpdateListenerNonStatic(IUpdateListener listener)
    {
        boolean found = false;
        // Once the match is found, each later entry shifts one slot left. The last entry is never
        // visited as i here, so it is checked on its own below. Example: removing B from [A,B,C]
        // copies C into slot 1, then count 2 clears slot 2.
        for (int i = 0; i < updateListenersCount - 1; i++)
        {
            if (updateListeners[i] == listener)
            {
                found = true;
            }
            if (found)
            {
                updateListeners[i] = updateListeners[i + 1];
                updateListenerParentStateHandlers[i] = updateListenerParentStateHandlers[i + 1];
            }
        }
        if (!found && updateListenersCount > 0 && updateListeners[updateListenersCount - 1] == listener)
        {
            found = true;
        }
        if (found)
        {
            updateListenersCount--;
            updateListeners[updateListenersCount] = null;
            updateListenerParentStateHandlers[updateListenersCount] = -1;
        }
    }

    public static void removeUpdateListenersFromState(int stateHandler)
    {
        instance.removeUpdateListenersFromStateNonStatic(stateHandler);
    }

    /**
     * Removes every listener of the state and compacts in place. Each entry is shifted into place
     * before it is checked, and the index steps back after a removal so the entry shifted into it
     * is checked too.
     */
    private void removeUpdateListenersFromStateNonStatic(int stateHandler)
    {
        int nb = 0;
        for (int i = 0; i < updateListenersCount; i++)
        {
            if (nb > 0)
            {
                updateListeners[i] = updateListeners[i + nb];
                updateListeners[i + nb] = null;
                updateListenerParentStateHandlers[i] = updateListenerParentStateHandlers[i + nb];
                updateListenerParentStateHandlers[i + nb] = -1;
            }
            if (updateListenerParentStateHandlers[i] == stateHandler)
            {
                nb++;
                updateListenersCount--;
                //since the current element has changed, check again
                i--;
            }
        }
        // When the removed entries were at the tail, no shift ran and the slot can keep a
        // reference. For example, in [A,B] with only B in the state, count drops to 1 and slot 1
        // is cleared here.
        if (updateListenersCount < updateListeners.length && updateListeners[updateListenersCount] != null)
        {
            updateListeners[updateListenersCount] = null;
            updateListenerParentStateHandlers[updateListenersCount] = -1;
        }
    }

    /**
     * Force a system platform request that opens
     * the default phone's browser with the given URL.
     * @param URL An URL or URI address.
     */
    public static void platformRequest(String URL)
    {

        // Prints any failure and returns normally, so callers never see an exception.
        try
        {
            AMAMIDlet.theMidlet.platformRequest(URL);
        } catch (ConnectionNotFoundException ex)
        {
            ex.printStackTrace();
        } catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Return the string information linked to the given
     * system property name.
     *
     * @param property The system property to retrieve.
     * @return The AString value.
     */
    public static AString getAppProperty(AString property)
    {
        String sysStr = AMAMIDlet.theMidlet.getAppProperty(property.getNativeString());
        // A missing property gives null rather than a wrapped null.
        return sysStr != null ? new AString(sysStr) : null;
    }
    public static final int BROWSER_SUPPORT_DEFAULT = 0;
    public static final int BROWSER_SUPPORT_FAULTY = 1;
    public static final int BROWSER_SUPPORT_NONE = 2;

    /**
     * Retrieves the kind of browser support of this device.
     *
     * @return Always BROWSER_SUPPORT_DEFAULT.
     */
    public static int getBrowserSupportType()
    {
        return BROWSER_SUPPORT_DEFAULT;
    }
}// end Controller
