package usercode;

import static org.junit.Assert.*;
import static usercode.GameHarness.*;

import com.garsazo.states.StateMachine;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import usercode.states.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SequenceTest {
    @BeforeClass
    public static void startGame() {
        start();
    }

    /** Moves the focus, picks, and waits out the feedback (0.8 s). */
    private static void pick(int... moves) {
        keys(moves);
        keys(FIRE);
        sleep(1000);
    }

    /** From the features menu to Sequence (the fifth entry) and through its popup. */
    private static void enterSequence(int popupKeys) {
        await(Menu.stateHandler);
        keys(DOWN, DOWN, DOWN, DOWN, FIRE);
        await(Popup.stateHandler);
        for (int i = 0; i < popupKeys; i++) {
            keys(FIRE);
        }
        await(Sequence.stateHandler);
    }

    /** On level 0: intro, a wrong and three right picks, rounds 2 and 3, results, Links. */
    @Test
    public void a_fromFeaturesMenu() {
        toFeaturesMenu();
        enterSequence(2);
        assertEquals(3, General.currentMinigame);
        // level 0, round 1: the right answers are at 1, 0, 2, 1; the focus starts at 0
        pick();
        assertEquals(1, General.seProblem);
        assertEquals(0, General.sePoints[0][0]);
        pick();
        assertEquals(25, General.sePoints[0][0]);
        pick(LEFT);
        pick(RIGHT);
        assertEquals(1, General.seRound);
        assertTrue("the clock runs through each pick: " + General.seTime[0][0], General.seTime[0][0] >= 4);
        await(Popup.stateHandler);
        keys(FIRE);
        await(Sequence.stateHandler);
        pick();
        pick(RIGHT, RIGHT);
        pick(RIGHT);
        pick();
        await(Popup.stateHandler);
        keys(FIRE);
        await(Sequence.stateHandler);
        pick(LEFT);
        pick(RIGHT);
        pick();
        pick(RIGHT, RIGHT);
        await(ResultsPopup.stateHandler);
        assertArrayEquals(new int[] {75, 5, 100, 5, 100, 5}, General.sePoints[0]);
        assertTrue(General.getMGCompleted((byte) 3));
        assertEquals(-1, General.currentMinigame);
        keys(SOFT_LEFT);
        await(TimeResults.stateHandler);
        keys(SOFT_LEFT);
        assertTrue(waitFor(() -> StateMachine.getLiveState(0) instanceof Links, 8000));
        keys(FIRE);
        await(Links.stateHandler);
        keys(SOFT_RIGHT);
    }

    /** A new entry starts at round 1; time out ends the round with its points, no bonus. */
    @Test
    public void b_timeOutEndsRound() {
        enterSequence(1);
        assertEquals(0, General.seRound);
        pick(RIGHT);
        assertEquals("the round's old points are replaced", 25, General.sePoints[0][0]);
        General.seTimeLeft = 1;
        await(Popup.stateHandler);
        assertEquals(1, General.seRound);
        assertEquals(0, General.seProblem);
        assertEquals(25, General.sePoints[0][0]);
        assertEquals(0, General.sePoints[0][1]);
        assertEquals(Score.SE_TIME[0], General.seTime[0][0]);
    }
}
