package usercode;

import static org.junit.Assert.*;
import static usercode.GameHarness.*;

import com.garsazo.states.StateMachine;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import usercode.states.*;

/**
 * RoadBlocks on layout 1811 (level 0, round 0): the free cell is cell 6 (row 1, column 1), the
 * goal is above it, a road block (kind 10) right of it; LEFT LEFT solves it. Round 2: LEFT x3.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoadBlocksTest {
    private static final int WAIT = 10000;

    @BeforeClass
    public static void startGame() {
        toFeaturesMenu();
    }

    /** From the features menu: a new game's RoadBlocks (the tutorial already seen unless tutorial). */
    private static void open(boolean tutorial) {
        General.reset(false);
        General.wasPopupShown[Popup.TYPE_ROADBLOCKS_MG] = (byte) (tutorial ? 0 : 1);
        press(DOWN);
        press(FIRE);
        assertTrue(waitForState(tutorial ? Popup.stateHandler : RoadBlocks.stateHandler, WAIT));
        assertTrue(waitFor(() -> General.rbLevelInfo.length == 25, WAIT));
    }

    /** Waits for the round built anew (a new board in General). */
    private static void rebuilt(byte[] old) {
        assertTrue(waitFor(() -> General.rbLevelInfo != old && StateMachine.currentStateHandler == RoadBlocks.stateHandler, WAIT));
    }

    private static void back() {
        press(SOFT_RIGHT);
        assertTrue(waitForState(Menu.stateHandler, WAIT));
    }

    @Test
    public void c_slideOfNoRoadBlockDoesNothing() {
        open(false);
        byte[] cells = General.rbLevelInfo;
        byte[] expected = cells.clone();
        expected[6] = expected[7];
        expected[7] = -1;
        keys(DOWN, LEFT); // the goal above the free cell does not move
        assertTrue(waitFor(() -> cells[7] == -1, WAIT));
        assertArrayEquals(expected, cells);
        back();
    }

    @Test
    public void z_fromTheFeaturesMenu() {
        open(true);
        keys(FIRE, FIRE);
        assertTrue(waitForState(RoadBlocks.stateHandler, WAIT));
        assertEquals(0, General.currentMinigame);
        press(FIRE);
        rebuilt(General.rbLevelInfo);
        assertEquals(2, General.rbLives);
        keys(LEFT, LEFT, FIRE);
        assertTrue(waitFor(() -> General.rbRound == 1 && StateMachine.currentStateHandler == Popup.stateHandler, WAIT));
        assertEquals(Score.RB_POINTS[0], General.rbPoints[0][0]);
        assertEquals(8 + 2 * 5, General.rbPoints[0][1]);
        press(FIRE);
        assertTrue(waitForState(RoadBlocks.stateHandler, WAIT));
        keys(LEFT, LEFT, LEFT, FIRE);
        assertTrue(waitFor(() -> General.rbRound == 2 && StateMachine.currentStateHandler == Popup.stateHandler, WAIT));
        press(FIRE);
        assertTrue(waitForState(RoadBlocks.stateHandler, WAIT));
        General.rbTimeLeft = 1; // the countdown ends round 3 without points
        assertTrue(waitForState(ResultsPopup.stateHandler, WAIT));
        assertEquals(0, General.rbPoints[0][4]);
        assertTrue(General.getMGCompleted((byte) 0));
        press(FIRE);
        assertTrue(waitForState(TimeResults.stateHandler, WAIT));
        press(FIRE);
        assertTrue(waitFor(() -> StateMachine.getLiveCount() > 0 && StateMachine.getLiveState(0) instanceof ParkingEscape, WAIT));
    }
}
