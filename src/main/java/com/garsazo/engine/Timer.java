package com.garsazo.engine;

import java.util.Vector;

/**
 * A timer on the Controller's application time. Started timers wait in queueTimers, sorted by
 * trigger time; the Controller raises tickEvent when the head is due. Ticks only reach the
 * processors of the state that is current when they are processed.
 */
public class Timer
{
    public static Timer[] queueTimers = new Timer[16];
    public static int timersCount = 0;
    /**
     * Every timer that has not been killed, so a disposed state can drop its processors.
     */
    static Vector allTimers = new Vector();

    public Event tickEvent;
    private int interval;
    private boolean retriggerable;
    private long triggerTime;
    private boolean queued;

    public Timer(int intervalMs, boolean retriggerable)
    {
        this.interval = intervalMs;
        this.retriggerable = retriggerable;
        tickEvent = new Event();
        tickEvent.type = Event.TYPE_TIMER_EVENT;
        tickEvent.restrictedToCurrentState = true;
        allTimers.addElement(this);
    }

    /**
     * (Re)arms the timer to trigger one interval from now.
     */
    public void start()
    {
        start(interval, false);
    }

    /**
     * Arms the timer. A re-arm after a tick counts from the last trigger time, so a retriggerable
     * timer keeps its pace; it never triggers in the past.
     */
    public void start(int intervalMs, boolean fromLastTrigger)
    {
        interval = intervalMs;
        remove();
        long now = Controller.getAppCurrentTime();
        triggerTime = (fromLastTrigger ? triggerTime : now) + intervalMs;
        if (triggerTime <= now)
        {
            triggerTime = now + intervalMs;
        }
        if (timersCount == queueTimers.length)
        {
            Timer[] newArr = new Timer[queueTimers.length * 2];
            System.arraycopy(queueTimers, 0, newArr, 0, timersCount);
            queueTimers = newArr;
        }
        int i = timersCount;
        while (i > 0 && queueTimers[i - 1].triggerTime > triggerTime)
        {
            queueTimers[i] = queueTimers[i - 1];
            i--;
        }
        queueTimers[i] = this;
        timersCount++;
        queued = true;
    }

    public void stop()
    {
        remove();
    }

    /**
     * Stops the timer for good and drops its processors.
     */
    public void kill()
    {
        remove();
        tickEvent.clearProcessors();
        allTimers.removeElement(this);
    }

    private void remove()
    {
        if (!queued)
        {
            return;
        }
        for (int i = 0; i < timersCount; i++)
        {
            if (queueTimers[i] == this)
            {
                System.arraycopy(queueTimers, i + 1, queueTimers, i, timersCount - i - 1);
                queueTimers[--timersCount] = null;
                break;
            }
        }
        queued = false;
    }

    public boolean isRunning()
    {
        return queued;
    }

    public long getTriggerTime()
    {
        return triggerTime;
    }

    public boolean isRetriggerable()
    {
        return retriggerable;
    }

    public int getInterval()
    {
        return interval;
    }

    /**
     * Removes the processors of a disposed state from every timer; a timer left with none is
     * stopped.
     */
    public static void removeProcessorsOfState(int stateHandler)
    {
        for (int i = allTimers.size() - 1; i >= 0; i--)
        {
            Timer t = (Timer) allTimers.elementAt(i);
            int before = t.tickEvent.procsCount;
            t.tickEvent.removeProcessorsWithStateHandler(stateHandler);
            if (before > 0 && t.tickEvent.procsCount == 0)
            {
                t.kill();
            }
        }
    }
}
