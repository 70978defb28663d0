/*
 * Queues raised events and hands them to processors. Queued raises sit in a static ring of 20
 * argument copies, and each Event keeps up to 15 processors with the state handler each belongs
 * to. raise copies the event's args, stamps them with the current state and appends them.
 * Controller's loop calls processRaisedEvents, which visits only the entries queued when the pass
 * began. An entry raised in the current state is executed; one from another state is moved to the
 * back to wait. The discard methods remove entries by event or by domain, compacting the ring and
 * adjusting the pass counter.
 */
package com.garsazo.engine;

import com.garsazo.states.StateMachine;

public class Event
{

    private static final int MAX_EVENTS_NUMBER = 20;
    private static final int MAX_PROCESSORS_NUMBER = 15;
    /**
     * The live entries are the eventsCount slots starting at eventsIndex, wrapping modulo 20.
     */
    private static EventArgs[] queueEventsArgs = new EventArgs[MAX_EVENTS_NUMBER];
    private static int eventsCount;
    private static int eventsIndex;
    /**
     * Entries still to visit in the current pass; a discard during a pass lowers it.
     */
    private static int eventsLeftInPass;

    /**
     * Discard every queued raise of the given Event, so that
     * it does not fire.
     * @param e
     */
    public static void discardEvent(Event e)
    {
        // Slides each later entry left by the number removed so far. After a removal, count steps
        // back so the entry slid in is checked. Slots past the new count are nulled. Example: X,
        // e, Y at 18, 19, 0: e is removed, Y moves to 19, and slot 0 is nulled.
        int count = -1;
        int itemsFound = 0;
        int oldCount = eventsCount;
        while (++count < oldCount)
        {
            int index = (eventsIndex + count) % MAX_EVENTS_NUMBER;
            if (count >= eventsCount)
            {
                queueEventsArgs[index] = null;
                continue;
            }
            if (itemsFound > 0)
            {
                queueEventsArgs[index] = queueEventsArgs[(index + itemsFound) % MAX_EVENTS_NUMBER];
            }
            if (queueEventsArgs[index].event == e)
            {
                queueEventsArgs[index].dispose();
                queueEventsArgs[index] = null;
                itemsFound++;
                eventsCount--;
                // The same as count < eventsLeftInPass: the removed entry was still due in
                // this pass.
                if (eventsLeftInPass > 0 && eventsIndex + count < eventsIndex + eventsLeftInPass)
                {
                    eventsLeftInPass--;
                }
                count--;
            }
        }
    }

    public static void processRaisedEvents()
    {
        // Fixed when the pass starts, so events raised during dispatch wait for the next pass, and
        // a moved entry is seen at most once per pass.
        eventsLeftInPass = eventsCount;

        while (eventsLeftInPass > 0)
        {
            processNextEvent();
            eventsLeftInPass--;
        }
    }

    private static void processNextEvent()
    {
        // Takes the head and advances it.
        EventArgs nextEventArgs = queueEventsArgs[eventsIndex];
        queueEventsArgs[eventsIndex] = null;
        eventsIndex = (eventsIndex + 1) % MAX_EVENTS_NUMBER;

        if (nextEventArgs.parentDomain != StateMachine.currentStateHandler)
        {
            // put the event at the end of the stack
            int putIndex = (eventsIndex + eventsCount - 1) % MAX_EVENTS_NUMBER;
            queueEventsArgs[putIndex] = nextEventArgs;
            return;
        }
        // Only executed entries leave the count; any events they raise are appended behind the
        // waiting ones.
        eventsCount--;
        nextEventArgs.execute();
        nextEventArgs.dispose();
    }

    /**
     * Clear all raised events. Events queued for processing
     * will not fire.
     */
    public static void clearEvents()
    {
        for (int i = 0; i < MAX_EVENTS_NUMBER; i++)
        {
            if (queueEventsArgs[i] != null)
            {
                queueEventsArgs[i].dispose();
            }
            queueEventsArgs[i] = null;
        }
        eventsCount = 0;
        eventsIndex = 0;
        eventsLeftInPass = 0;
    }

    public static void discardDomainEvents(int domain)
    {
        // Same compaction as discardEvent, matching on the state that raised the entry.
        int count = -1;
        int itemsFound = 0;
        int oldCount = eventsCount;
        while (++count < oldCount)
        {
            int index = (eventsIndex + count) % MAX_EVENTS_NUMBER;
            if (count >= eventsCount)
            {
                queueEventsArgs[index] = null;
                continue;
            }
            if (itemsFound > 0)
            {
                queueEventsArgs[index] = queueEventsArgs[(index + itemsFound) % MAX_EVENTS_NUMBER];
            }
            if (queueEventsArgs[index].parentDomain == domain)
            {
                queueEventsArgs[index].dispose();
                queueEventsArgs[index] = null;
                itemsFound++;
                eventsCount--;
                if (eventsLeftInPass > 0 && eventsIndex + count < eventsIndex + eventsLeftInPass)
                {
                    eventsLeftInPass--;
                }
                count--;
            }
        }
    }
    /**
     * Set by the raiser, as checkTimers does; getClone copies only the fields that belong to this
     * type.
     */
    public int type;

    public static final int TYPE_USER_EVENT = 0;
    public static final int TYPE_TIMER_EVENT = 1;
    public static final int TYPE_CHANGE_STATE_EVENT = 2;
    public static final int TYPE_RECT_CHANGED_EVENT = 3;
    public static final int TYPE_KEY_PRESSED_EVENT = 4;
    public static final int TYPE_KEY_REPEATED_EVENT = 5;
    public static final int TYPE_KEY_RELEASED_EVENT = 6;
    
    /**
     * Fixed room for 15 processors, with no growth, so at most 15 distinct processors can be
     * added.
     */
    protected IEventProcessor[] procs;
    protected int[] procsStateHandlers;
    protected int procsCount;
    /**
     * When true, EventArgs.execute skips processors whose state handler differs from the state
     * that raised the event.
     */
    public boolean restrictedToCurrentState;
    /**
     * Template arguments; raise queues a copy, so changing these fields afterwards does not change
     * a raise already queued.
     */
    public EventArgs args;

    public Event()
    {
        type = TYPE_USER_EVENT;
        procs = new IEventProcessor[MAX_PROCESSORS_NUMBER];
        procsStateHandlers = new int[MAX_PROCESSORS_NUMBER];
        procsCount = 0;

        restrictedToCurrentState = false;

        args = new EventArgs(this);
    }

    /**
     * Throws once 20 raises are pending. The copy waits in the queue until its raising state is
     * the current one.
     */
    public void raise()
    {
        EventArgs raisedArgs = args.getClone();
        raisedArgs.parentDomain = StateMachine.currentStateHandler;

        if (eventsCount == MAX_EVENTS_NUMBER)
        {
            throw new RuntimeException("The maximum number of events has been reached. Stack is full...");
        }

        int putIndex = (eventsIndex + eventsCount++) % MAX_EVENTS_NUMBER;
        queueEventsArgs[putIndex] = raisedArgs;
    }

    /**
     * Runs the processors right away with the template args, without queueing.
     */
    public void execute()
    {
        args.execute();
    }

    /**
     * Add a processor to the internal list of
     * listeners that will be executed upon the raising
     * of an event.
     * @param proc
     */
    public void addProcessor(IEventProcessor proc)
    {
        addProcessor(proc, StateMachine.currentStateHandler);
    }

    /**
     * Adding a processor that is already present only replaces its state handler.
     */
    public void addProcessor(IEventProcessor proc, int stateHandler)
    {
        for (int i = 0; i < procsCount; i++)
        {
            if (procs[i] == proc)
            {
                procsStateHandlers[i] = stateHandler;
                return;
            }
        }
        procsStateHandlers[procsCount] = stateHandler;
        procs[procsCount++] = proc;

    }

    /**
     * Compares with equals and removes every match, shifting the survivors left and nulling the
     * freed tail slots.
     */
    public void removeProcessor(IEventProcessor proc)
    {
        int nb = 0;
        int len = procsCount;
        for (int i = 0; i < len; i++)
        {
            if (procs[i].equals(proc))
            {
                nb++;
                procsCount--;
            }
            if (i >= procsCount)
            {
                procs[i] = null;
            } else if (nb > 0)
            {
                procs[i] = procs[i + nb];
                procsStateHandlers[i] = procsStateHandlers[i + nb];
            }
        }
    }

    /**
     * Same compaction as the controller's state-based listener removal: entries are shifted first,
     * then checked, and i steps back after each removal.
     */
    public void removeProcessorsWithStateHandler(int stateHandler)
    {
        int nb = 0;
        for (int i = 0; i < procsCount; i++)
        {
            if (nb > 0)
            {
                procs[i] = procs[i + nb];
                procs[i + nb] = null;
                procsStateHandlers[i] = procsStateHandlers[i + nb];
                procsStateHandlers[i + nb] = -1;
            }
            if (procsStateHandlers[i] == stateHandler)
            {
                nb++;
                procsCount--;
                //since current i has changed, re-check,
                //decrement i
                i--;
            }
        }
        if (procsCount < procs.length && procs[procsCount] != null)
        {
            procs[procsCount] = null;
            procsStateHandlers[procsCount] = -1;
        }
    }

    /**
     * Leaves procsStateHandlers as they are; addProcessor overwrites them.
     */
    public void clearProcessors()
    {
        for (int i = 0; i < procsCount; i++)
        {
            procs[i] = null;
        }
        procsCount = 0;
    }
}
