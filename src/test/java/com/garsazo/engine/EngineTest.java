/*
 * The tests drive the engine without its loop. device() starts MicroEmulator headless around
 * DeviceMIDlet, creates the Controller and registers two logging test states. frame() then stands
 * in for one loop pass: pending keys first, then raised events. The log, the StateMachine and the
 * Controller are shared by every test, so each test starts with go(...) to reach a known state and
 * clears what it reads.
 */
package com.garsazo.engine;

import static org.junit.Assert.*;

import com.garsazo.sapi.Control;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The engine's rules, driven frame by frame by the test instead of the loop. */
public class EngineTest
{
    /**
     * Static, because the states are created by the StateMachine through builders and have no
     * other way to report back.
     */
    static final List<String> log = new ArrayList<>();

    static class TestState extends State
    {
        final String name;
        TestState(String name) { this.name = name; }
        protected void setResourceHandler() { }
        public void entryState()
        {
            log.add("enter " + name);
            // Subscribing on entry is what routes key presses to processEvent, so every delivered
            // key shows up in the log.
            WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
        }
        public void resumeState() { log.add("resume " + name); }
        public void disposeState() { log.add("dispose " + name); }
        public void processEvent(EventArgs args) { log.add(name + " key " + args.keyCode); }
    }

    static int register(String name)
    {
        // Each getState builds a new TestState, so entering a state again with a forced exit
        // yields a fresh instance.
        return StateMachine.registerState(new IStateBuilder() { public State getState() { return new TestState(name); } });
    }

    static int A, B;

    @BeforeClass
    public static void device() throws Exception
    {
        // The MIDlet is loaded through the system class loader, so DeviceMIDlet.started as seen
        // here is the same field that startApp sets.
        Thread t = new Thread(() -> Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", DeviceMIDlet.class.getName()}));
        t.setDaemon(true);
        t.start();
        // It polls up to 1500 times at 20 ms, about 30 s, and goes on even if the device never
        // started.
        for (int i = 0; i < 1500 && !DeviceMIDlet.started; i++) Thread.sleep(20);
        Controller.getInstance();
        A = register("A");
        B = register("B");
    }

    static void frame()
    {
        // Keys are handled only when some are logged, so a frame with no input just flushes the
        // events.
        if (WindowManager.nbKeysLogged > 0) WindowManager.processKeyEvents();
        Event.processRaisedEvents();
    }

    static void go(int state, boolean forceExit)
    {
        StateMachine.transitTo(state, forceExit);
        frame();
    }

    @Test
    public void transitionsKeepResumeRebuildAndDispose()
    {
        go(B, true);
        log.clear();
        // The forced exit disposes B and enters A. The unforced go(B, false) then keeps A live
        // beneath B, giving a live count of 2.
        go(A, true);
        go(B, false);
        assertEquals(2, StateMachine.getLiveCount());
        WindowManager.getInstance().keyPressed(-8);
        frame();
        // Going back to the live A with a forced exit disposes B and resumes A, rather than
        // entering it anew.
        go(A, true);
        WindowManager.getInstance().keyPressed(42);
        frame();
        State first = StateMachine.getCurrentState();
        // Going to A again while A is current disposes it and enters a new instance, which is why
        // the state differs from first.
        go(A, true);
        assertNotSame(first, StateMachine.getCurrentState());
        go(B, true);
        assertEquals(1, StateMachine.getLiveCount());
        assertEquals(B, StateMachine.currentStateHandler);
        assertEquals(Arrays.asList("dispose B", "enter A", "enter B", "B key -8", "dispose B", "resume A", "A key 42",
                "dispose A", "enter A", "dispose A", "enter B"), log);
    }

    @Test
    public void keysMapToTheGameCodesAndFollowInputMode()
    {
        go(A, true);
        WindowManager wm = WindowManager.getInstance();
        // Fire at -5 comes out as -8, while LEFT at -3 and STAR at 42 pass through unchanged.
        assertEquals(-8, wm.toGameKey(-5));
        assertEquals(268566528, wm.toGameKey(-6));
        assertEquals(1769472, wm.toGameKey(-7));
        assertEquals(-3, wm.toGameKey(-3));
        assertEquals(42, wm.toGameKey(42));
        log.clear();
        // In key-released mode a press is not delivered, so the log stays empty.
        StateMachine.getCurrentState().inputMode = State.INPUT_KEY_RELEASED;
        wm.keyPressed(-1);
        frame();
        assertTrue(log.isEmpty());
    }

    @Test
    public void discardDropsEveryRaiseOfAnEventAndOfADomain()
    {
        go(A, true);
        List<String> seen = new ArrayList<>();
        Event e = new Event(), f = new Event();
        e.addProcessor(a -> seen.add("e"));
        f.addProcessor(a -> seen.add("f"));
        // Raised in the order e, f, e, f; discardEvent(e) drops both pending raises of e and keeps
        // both of f.
        e.raise(); f.raise(); e.raise(); f.raise();
        Event.discardEvent(e);
        frame();
        assertEquals(Arrays.asList("f", "f"), seen);
        seen.clear();
        e.raise();
        // Moving currentStateHandler tags f with B's domain. Both raises of e carry A's domain, so
        // discardDomainEvents(A) drops only those and f still runs after the move to B.
        StateMachine.currentStateHandler = B;
        f.raise();
        StateMachine.currentStateHandler = A;
        e.raise();
        Event.discardDomainEvents(A);
        go(B, true);
        frame();
        assertEquals(Arrays.asList("f"), seen);
    }

    @Test
    public void eventsOfAStateBeneathWaitUntilItIsCurrent()
    {
        go(A, true);
        List<String> seen = new ArrayList<>();
        Event e = new Event();
        e.addProcessor(a -> seen.add("e"));
        // Without a frame between them, e is raised just after the transit to B is requested. It
        // stays pending through two frames while B is current and runs only once A is current
        // again.
        StateMachine.transitTo(B, false);
        e.raise();
        frame();
        frame();
        assertTrue(seen.isEmpty());
        go(A, true);
        frame();
        assertEquals(Arrays.asList("e"), seen);
    }

    @Test
    public void timersTickInOrderAndRetrigger() throws Exception
    {
        go(A, true);
        List<String> seen = new ArrayList<>();
        // At time 0, `every` is first due at 100 and `once` at 300, so `every` heads the queue. At
        // 300 both are due and `once` ticks first, giving every, every, once, every, every.
        Timer once = new Timer(300, false), every = new Timer(100, true);
        once.tickEvent.addProcessor(a -> seen.add("once"));
        every.tickEvent.addProcessor(a -> seen.add("every"));
        Controller c = Controller.instance;
        c.appCurrentTime = 0;
        once.start();
        every.start();
        assertSame(every, Timer.queueTimers[0]);
        Method check = Controller.class.getDeclaredMethod("checkTimers");
        check.setAccessible(true);
        for (int t = 100; t <= 400; t += 100)
        {
            c.appCurrentTime = t;
            check.invoke(c);
            frame();
        }
        assertEquals(Arrays.asList("every", "every", "once", "every", "every"), seen);
        assertFalse(once.isRunning());
        every.kill();
        assertFalse(every.isRunning());
        // After the transit to B, the one-shot timer's tick event is left with no processors.
        go(B, true);
        assertEquals(0, once.tickEvent.procsCount);
    }

    @Test
    public void removingAStatesUpdateListenersKeepsTheOthers() throws Exception
    {
        IUpdateListener[] l = new IUpdateListener[4];
        for (int i = 0; i < 4; i++)
        {
            l[i] = new IUpdateListener() { public void update(int ms) { } };
            // i % 2 alternates the four listeners between states 100 and 101.
            Controller.addUpdateListener(l[i], 100 + i % 2);
        }
        // Removing state 100 drops l[0] and l[2] and packs l[1] and l[3] into the front slots,
        // leaving the third slot null.
        Controller.removeUpdateListenersFromState(100);
        Field f = Controller.class.getDeclaredField("updateListeners");
        f.setAccessible(true);
        IUpdateListener[] now = (IUpdateListener[]) f.get(Controller.instance);
        assertSame(l[1], now[0]);
        assertSame(l[3], now[1]);
        assertNull(now[2]);
        // This clears state 101's listeners so they do not stay in the shared Controller for later
        // tests.
        Controller.removeUpdateListenersFromState(101);
    }

    @Test
    public void alignmentPlacesAndStretchesWithinTheParent()
    {
        // The parent is 100 by 50 and each child is 20 by 10 at (5, 5).
        Control parent = new Control(new Rectangle(0, 0, 100, 50));
        Control a = new Control(new Rectangle(5, 5, 20, 10)), b = new Control(new Rectangle(5, 5, 20, 10)), c = new Control(new Rectangle(5, 5, 20, 10));
        parent.addChildControl(a);
        parent.addChildControl(b);
        parent.addChildControl(c);
        // Code 3 places a at (100-20)/2 = 40 and (50-10)/2 = 20. Code 40 places b at 100-20 = 80
        // and 50-10 = 40. Anchors 12 put c at left 0 with the full width of 100 and keep its
        // height of 10.
        a.alignToParent(3, true);
        b.alignToParent(40, false);
        c.setAnchors(12);
        assertEquals(40, a.bounds.left);
        assertEquals(20, a.bounds.top);
        assertEquals(80, b.bounds.left);
        assertEquals(40, b.bounds.top);
        assertEquals(0, c.bounds.left);
        assertEquals(100, c.bounds.width);
        assertEquals(10, c.bounds.height);
        // After shrinking the parent to 60 by 30, a is centred again at (60-20)/2 = 20 and c
        // stretches to 60. b, aligned with false, stays at 80.
        parent.updateBounds(new Rectangle(0, 0, 60, 30));
        assertEquals(20, a.bounds.left);
        assertEquals(80, b.bounds.left);
        assertEquals(60, c.bounds.width);
    }
}
