package usercode;

import static org.junit.Assert.*;
import static usercode.GameHarness.*;

import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.Controller;
import com.garsazo.lcdui.RawAnimation;
import com.garsazo.lcdui.Sprite;
import com.garsazo.sapi.Animation;
import com.garsazo.sapi.AnimationControl;
import com.garsazo.sapi.Control;
import com.garsazo.states.StateMachine;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import usercode.states.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkyMathTest {
    @BeforeClass
    public static void startGame() {
        start();
    }

    /** Moves, picks, and waits for the equation's feedback (about 2 s). */
    private static void pick(int... moves) {
        keys(moves);
        int p = General.smProblem, r = General.smRound;
        keys(FIRE);
        assertTrue(waitFor(() -> General.smProblem != p || General.smRound != r, 5000));
        waitFor(() -> false, 200);
    }

    /** The check mark SkyProblemControl shows after the flicker. */
    private static AnimationControl mark() {
        return ((RawAnimation) ResourceManager.getResourceItem(1809)).getControl(0, 2);
    }

    /** The bulb of the results popup now shown. */
    private static Sprite bulb() {
        Control c = StateMachine.getCurrentState().parentControl;
        for (int i = 0; i < c.childrenCount; i++) {
            if (c.children[i] instanceof Animation) {
                return ((Animation) c.children[i]).data.getControl(0, 5).sprite;
            }
        }
        return null;
    }

    private static void fromFeaturesMenu() {
        await(Menu.stateHandler);
        keys(DOWN, DOWN, DOWN, FIRE);
        await(Popup.stateHandler);
    }

    /** From the features menu into SkyMath (behind one popup), one pick, then back. */
    private static void pickOneAndLeave() {
        fromFeaturesMenu();
        keys(FIRE);
        await(SkyMath.stateHandler);
        pick(RIGHT);
        keys(SOFT_RIGHT);
        await(Menu.stateHandler);
    }

    /** On level 0 from the features menu: intro, right and wrong picks, 3 rounds, results, Sequence. */
    @Test
    public void a_fromFeaturesMenu() {
        toFeaturesMenu();
        fromFeaturesMenu();
        keys(FIRE, FIRE);
        await(SkyMath.stateHandler);
        assertEquals(2, General.currentMinigame);
        assertEquals(1, General.wasPopupShown[Popup.TYPE_SKYMATH_MG]);
        // round 1 of level 0: the right answers are at 1, 0, 2, 0; the focus starts at 0
        keys(RIGHT, FIRE);
        assertTrue(waitFor(() -> mark().visible, 3000));
        assertSame(ResourceManager.getSprite(1043), mark().sprite);
        assertTrue(waitFor(() -> General.smProblem == 1, 3000));
        assertEquals(Score.SM_POINTS[0] / 4, General.smPoints[0][0]);
        keys(RIGHT, FIRE);
        assertTrue(waitFor(() -> mark().visible, 3000));
        assertSame("wrong", ResourceManager.getSprite(1042), mark().sprite);
        assertTrue(waitFor(() -> General.smProblem == 2, 3000));
        assertEquals(25, General.smPoints[0][0]);
        pick(LEFT);
        pick();
        // the round's end: its time and bonus, the next round behind its popup
        assertEquals(1, General.smRound);
        assertEquals(0, General.smProblem);
        assertArrayEquals(new int[] {75, Score.SM_BONUS, 0, 0, 0, 0}, General.smPoints[0]);
        assertTrue(General.smTime[0][0] > 0 && General.smTime[0][0] < 20);
        await(Popup.stateHandler);
        keys(FIRE);
        await(SkyMath.stateHandler);
        pick(RIGHT);
        pick(LEFT);
        pick();
        pick(LEFT);
        await(Popup.stateHandler);
        keys(FIRE);
        await(SkyMath.stateHandler);
        pick();
        pick(RIGHT);
        pick(LEFT);
        pick();
        await(ResultsPopup.stateHandler);
        assertTrue("the bulb lights above 90", waitFor(() -> bulb() == ResourceManager.getSprite(672), 8000));
        assertArrayEquals(new int[] {75, 5, 100, 5, 100, 5}, General.smPoints[0]);
        assertTrue(General.getMGCompleted((byte) 2));
        assertEquals(-1, General.currentMinigame);
        assertEquals(0, General.smRound);
        keys(SOFT_LEFT);
        await(TimeResults.stateHandler);
        keys(SOFT_LEFT);
        // Sequence opens beneath its intro popup
        assertTrue(waitFor(() -> StateMachine.getLiveState(0) instanceof Sequence, 8000));
    }

    /** Left with the back key and resumed at the next start: the round and equation go on. */
    @Test
    public void b_leftRoundResumes() {
        await(Popup.stateHandler);
        keys(FIRE, FIRE);
        await(Sequence.stateHandler);
        keys(SOFT_RIGHT);
        pickOneAndLeave();
        assertEquals(2, General.currentMinigame);
        StateMachine.transitTo(Splash.stateHandler, true);
        await(Splash.stateHandler);
        keys(FIRE);
        await(ResumePopup.stateHandler);
        keys(FIRE);
        await(SkyMath.stateHandler);
        assertEquals(0, General.smRound);
        assertEquals(1, General.smProblem);
        assertEquals(25, General.smPoints[0][0]);
        pick();
        assertEquals(2, General.smProblem);
        assertEquals(50, General.smPoints[0][0]);
    }

    /** The countdown's end ends the round without a bonus. */
    @Test
    public void c_timeOutEndsRound() {
        General.smTimeLeft = 1;
        await(Popup.stateHandler);
        assertEquals(1, General.smRound);
        assertEquals(0, General.smProblem);
        assertEquals(Score.SM_TIME[0], General.smTime[0][0]);
        assertEquals(0, General.smPoints[0][1]);
        assertEquals(Score.SM_TIME[0] - 1, General.smTimeLeft);
    }

    /** A later result at or below 90 starts with the bulb off, though an earlier one lit it. */
    @Test
    public void d_bulbOffBelowThreshold() {
        ResultsPopup.ShowResults(Menu.stateHandler, 26, 0, ResultsPopup.TYPE_SEQUENCE_MG);
        await(ResultsPopup.stateHandler);
        assertSame(ResourceManager.getSprite(671), bulb());
        keys(SOFT_LEFT);
        await(TimeResults.stateHandler);
        keys(SOFT_LEFT);
    }

    /** Select in More games ends the game with the score and the minigame in progress saved. */
    @Test
    public void e_moreGamesSelectSaves() {
        pickOneAndLeave();
        keys(SOFT_RIGHT);
        await(Menu.stateHandler);
        keys(DOWN, FIRE);
        await(GMGState.stateHandler);
        keys(FIRE);
        assertTrue(waitFor(() -> Controller.terminate, 3000));
        General.reset(false);
        General.loadFromRMS();
        assertEquals(2, General.currentMinigame);
        assertEquals(1, General.smProblem);
    }
}
