/*
 * Checks ParkingEscape on three levels. First, a ParkingControl is driven by direct key events
 * with no game loop, and the test counts its move and end events. Second, a breadth-first solver
 * confirms that each listed minimum equals the fewest one-cell moves that free car 0. Third, the
 * real game is played through three rounds to the next minigame. Boards are byte arrays in groups
 * of four (length code, column, row, axis), with car 0 as the car that must get out. Implementing
 * IParkingEscape gives unqualified access to the level tables and types.
 */
package usercode;

import static org.junit.Assert.*;
import static usercode.GameHarness.*;

import com.garsazo.engine.Event;
import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.WindowManager;
import com.garsazo.states.StateMachine;
import java.util.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import usercode.controls.ParkingControl;
import usercode.states.*;

/** The rules run first, with no game loop; then the game is started. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ParkingEscapeTest implements IParkingEscape {
    private ParkingControl pc;

    /**
     * Hands a key press straight to the control's processEvent, bypassing the window manager.
     */
    private void key(int code) {
        EventArgs a = new EventArgs(WindowManager.KEY_PRESSED_EVENT);
        a.keyCode = code;
        pc.processEvent(a);
    }

    @Test
    public void a_controlMovesTakenCarsIntoFreeCellsAndLetsTheTargetOut() {
        ResourceManager.Initialize();
        int[] counts = new int[2];
        // Car 0 is horizontal over columns 2 and 3 of row 2. Car 1 is vertical over rows 1 and 2
        // of column 4, so it blocks car 0 going right.
        pc = new ParkingControl(new Rectangle(0, 0, 152, 152), new byte[]{0, 2, 2, 0, 1, 4, 1, 1},
                SELECTION_TYPES, CAR_TYPES, EXIT_TYPES, true);
        // counts[0] counts the move events and counts[1] counts the end events.
        pc.movingEvent.addProcessor(a -> counts[0]++);
        pc.endEvent.addProcessor(a -> counts[1]++);
        key(WindowManager.KEY_FIRE);
        key(WindowManager.KEY_RIGHT); // blocked by the vertical car
        assertArrayEquals(new byte[]{0, 2, 2, 0, 1, 4, 1, 1}, General.peLevelInfo);
        key(WindowManager.KEY_LEFT);
        assertEquals(1, General.peLevelInfo[1]);
        key(WindowManager.KEY_UP); // across the axis: nothing
        key(WindowManager.KEY_FIRE);
        key(WindowManager.KEY_RIGHT);
        assertEquals(1, pc.selected);
        key(WindowManager.KEY_FIRE);
        key(WindowManager.KEY_UP);
        key(WindowManager.KEY_UP); // off the board
        assertEquals(0, General.peLevelInfo[6]);
        // Processors receive raised events only through processRaisedEvents, which the test calls
        // itself. The two moves so far are car 0 going left and car 1 going up.
        Event.processRaisedEvents();
        assertArrayEquals(new int[]{2, 0}, counts);
        key(WindowManager.KEY_FIRE);
        key(WindowManager.KEY_LEFT);
        key(WindowManager.KEY_FIRE);
        // Car 0 goes from column 1 to 2, 3 and 4. At column 4 its far end meets the edge, which
        // gives three more moves and the single end event.
        for (int i = 0; i < 3; i++) {
            key(WindowManager.KEY_RIGHT);
        }
        Event.processRaisedEvents();
        assertArrayEquals(new int[]{5, 1}, counts);
        // The control works on the very array that General holds.
        assertSame(pc.cars, General.peLevelInfo);
        pc.dispose();
    }

    @Test
    public void b_eachBoardsMinimumIsItsLeastNumberOfCellMoves() {
        // Checks each of the 12 boards against the breadth-first count below.
        for (int b = 0; b < 12; b++) {
            assertEquals("board " + b, MINIMUM_AMOUNT_OF_MOVES[b], solve(LEVEL_INFO[b]));
        }
    }

    /**
     * Runs a breadth-first search over board states keyed by Arrays.toString, so the first escape
     * found uses the fewest one-cell moves. Returns -1 when no escape can be reached.
     */
    private static int solve(byte[] start) {
        Map<String, Integer> seen = new HashMap<>();
        ArrayDeque<byte[]> queue = new ArrayDeque<>();
        seen.put(Arrays.toString(start), 0);
        queue.add(start);
        while (!queue.isEmpty()) {
            byte[] s = queue.poll();
            int d = seen.get(Arrays.toString(s));
            // Cells are shifted by one into an 8x8 grid. An axis-0 car covers consecutive columns
            // and an axis-1 car covers consecutive rows, as far as its length.
            boolean[][] occ = new boolean[8][8];
            for (int i = 0; i < s.length; i += 4) {
                for (int k = 0; k < len(s, i); k++) {
                    occ[1 + s[i + 1] + (s[i + 3] == 0 ? k : 0)][1 + s[i + 2] + (s[i + 3] == 1 ? k : 0)] = true;
                }
            }
            for (int i = 0; i < s.length; i += 4) {
                // ax is the byte index of the coordinate the car slides along: 1 (column) for axis
                // 0, or 2 (row) for axis 1.
                int ax = s[i + 3] == 0 ? 1 : 2;
                for (int dir = -1; dir <= 1; dir += 2) {
                    // ahead is the cell the car would enter: one past its far end going forward,
                    // or one before its start going back. For example, a length-2 car at column 3
                    // moving right checks column 5.
                    int ahead = s[i + ax] + (dir > 0 ? len(s, i) : -1);
                    int c = ax == 1 ? ahead : s[i + 1], r = ax == 2 ? ahead : s[i + 2];
                    if (ahead < 0 || ahead > 5 || occ[1 + c][1 + r]) {
                        continue;
                    }
                    byte[] n = s.clone();
                    n[i + ax] += dir;
                    // Car 0 counts as out once its far end reaches the last cell. Moving from
                    // column 3 to 4 gives 4 + 2 = 6, so the search returns d + 1 without queuing
                    // the state.
                    if (i == 0 && n[ax] + len(n, 0) == 6) {
                        return d + 1;
                    }
                    // putIfAbsent keeps the first distance found for a state, which is the
                    // shortest one, and queues that state only once.
                    if (seen.putIfAbsent(Arrays.toString(n), d + 1) == null) {
                        queue.add(n);
                    }
                }
            }
        }
        return -1;
    }

    private static int len(byte[] s, int i) {
        // Length code 3 means a three-cell car, and every other code means two cells.
        return s[i] == 3 ? 3 : 2;
    }

    @Test
    public void c_playsThreeRoundsAndLeadsToSkyMath() throws Exception {
        toFeaturesMenu();
        keys(DOWN, DOWN, FIRE);
        await(Popup.stateHandler);
        assertEquals(1, General.currentMinigame);
        Thread.sleep(1000); // the player reads the intro
        keys(FIRE, FIRE);
        await(ParkingEscape.stateHandler);
        // Waits until the round-1 board, the same length as LEVEL_INFO[0], is in General.
        assertTrue(waitFor(() -> General.peLevelInfo.length == LEVEL_INFO[0].length, 5000));
        keys(RIGHT, FIRE, UP, UP);
        assertTrue(waitFor(() -> General.peMoves == 1 && General.peLevelInfo[6] == 0, 2000));
        // STAR restores the starting board. The control count shows that the board is rebuilt with
        // a single control, and the move count is kept, since the next move makes it 2.
        keys(STAR);
        assertTrue(waitFor(() -> Arrays.equals(LEVEL_INFO[0], General.peLevelInfo), 2000));
        com.garsazo.sapi.Control root = StateMachine.getCurrentState().parentControl;
        assertEquals(1, Arrays.stream(root.children).filter(c -> c instanceof ParkingControl).count());
        keys(RIGHT, FIRE, UP);
        assertTrue(waitFor(() -> General.peMoves == 2, 2000));
        keys(FIRE, LEFT, LEFT, FIRE, RIGHT, RIGHT, RIGHT, RIGHT);
        await(Popup.stateHandler);
        assertEquals(1, General.peRound);
        assertEquals(1, General.wasPopupShown[Popup.TYPE_PARKING_MG]);
        // 6 moves, over the minimum 5: the time bonus alone
        assertArrayEquals(new int[]{Score.PE_POINTS[0], 5}, Arrays.copyOf(General.pePoints[0], 2));
        // Rounds 2 and 3 run out of time. Only the last round leads to the results.
        for (int round = 1; round < 3; round++) {
            keys(FIRE);
            await(ParkingEscape.stateHandler);
            General.peTimeLeft = 1;
            await(round < 2 ? Popup.stateHandler : ResultsPopup.stateHandler);
        }
        // pePoints pairs each round's points with its bonus, so indices 2 and 4 hold the points of
        // the two timed-out rounds.
        assertEquals(0, General.pePoints[0][2] + General.pePoints[0][4]);
        assertTrue(General.getMGCompleted((byte) 1));
        keys(FIRE);
        await(TimeResults.stateHandler);
        keys(FIRE);
        // A completed game leads on to SkyMath as the first live state.
        assertTrue(waitFor(() -> StateMachine.getLiveState(0) instanceof SkyMath, 5000));
    }
}
