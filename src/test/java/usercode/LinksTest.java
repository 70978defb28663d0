/*
 * Drives the Links minigame through the key harness and checks the link array General.lnLinks, the
 * scores and the completion flag. The tests run in name order on one started game, and each one
 * opens Links again from the features menu after a reset of General. Each test ends on the menu or
 * on the results. Every check polls with a fixed bound, because the game runs on its own loop
 * while the test feeds it keys.
 */
package usercode;

import static org.junit.Assert.*;
import static usercode.GameHarness.*;

import com.garsazo.states.StateMachine;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import usercode.states.*;

/** Links on level 0, whose right links are 4, 1, 2, 3 (objects by number). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LinksTest {
    /**
     * Upper bound in milliseconds for each wait. Each poll returns as soon as its condition holds.
     */
    private static final int WAIT = 10000;

    @BeforeClass
    public static void startGame() {
        toFeaturesMenu();
    }

    /** From the features menu to Links (through its intro when intro). */
    private static void open(boolean intro) {
        // Clears progress first. The Links intro flag then decides the path: 0 shows the intro
        // popup and 1 skips it. The Labyrinth popup is marked as shown so that toLabyrinthAndBack
        // lands on Labyrinth itself rather than on its popup.
        General.reset(false);
        General.wasPopupShown[Popup.TYPE_LINKS_MG] = (byte) (intro ? 0 : 1);
        General.wasPopupShown[Popup.TYPE_LABYRINTH_MG] = 1;
        // Five DOWNs lead to the sixth features entry, which is Links.
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        if (intro) {
            assertTrue(waitForState(Popup.stateHandler, WAIT));
            press(FIRE);
        }
        // Waits on the state and on the four-link array together, so no check reads the array
        // before the level's board is in place.
        assertTrue(waitFor(() -> StateMachine.currentStateHandler == Links.stateHandler && General.lnLinks.length == 4, WAIT));
        assertEquals(4, General.currentMinigame);
    }

    private static void links(int... expected) {
        // The cast from int to byte keeps -1 as -1, which is the value for no link.
        byte[] b = new byte[expected.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) expected[i];
        }
        assertTrue(Arrays.toString(General.lnLinks), waitFor(() -> Arrays.equals(b, General.lnLinks), WAIT));
    }

    private static void to(int key, int state) {
        press(key);
        assertTrue(waitForState(state, WAIT));
    }

    /** From the results through the time results and Labyrinth back to the features menu. */
    private static void toLabyrinthAndBack() {
        to(SOFT_LEFT, TimeResults.stateHandler);
        to(SOFT_LEFT, Labyrinth.stateHandler);
        to(SOFT_RIGHT, Menu.stateHandler);
    }

    @Test
    public void a_linksHintsConfirmResultsLabyrinth() {
        open(true);
        links(-1, -1, -1, -1);
        keys(LEFT, DOWN, RIGHT, DOWN, RIGHT, RIGHT, DOWN, RIGHT, RIGHT, RIGHT);
        // Links are stored zero-based, so the right links 4, 1, 2, 3 read 3, 0, 1, 2.
        links(3, 0, 1, 2);
        // fire shows the hints and takes the keys away; fire again gives them back
        keys(FIRE, RIGHT, UP, FIRE, UP, LEFT);
        links(3, 0, 0, 2);
        keys(RIGHT);
        // SOFT_LEFT ends the game with all four links right. The assertions below show that this
        // earns the level's points and the bonus.
        to(SOFT_LEFT, ResultsPopup.stateHandler);
        links(3, 0, 1, 2);
        assertEquals(Score.LN_POINTS[0], General.lnPoints[0][0]);
        assertEquals(Score.LN_BONUS, General.lnPoints[0][1]);
        assertTrue(General.getMGCompleted((byte) 4));
        assertEquals(-1, General.currentMinigame);
        toLabyrinthAndBack();
    }

    @Test
    public void b_upDownPickANameLeftRightStepThroughNoneAndTheObjects() {
        open(false);
        // From none, four RIGHTs step through 0, 1, 2 and 3 on the name UP chose. A fifth RIGHT
        // wraps back to none (-1).
        keys(UP, RIGHT, RIGHT, RIGHT, RIGHT);
        links(-1, -1, -1, 3);
        keys(RIGHT);
        links(-1, -1, -1, -1);
        // LEFT from none wraps to the last object, 3. DOWN then moves to the first name, and RIGHT
        // from none gives it 0.
        keys(LEFT, DOWN, RIGHT);
        links(0, -1, -1, 3);
        to(SOFT_RIGHT, Menu.stateHandler);
    }

    @Test
    public void d_theCountdownsEndScoresAndCompletesLinks() {
        open(false);
        keys(LEFT);
        links(3, -1, -1, -1);
        // One second left lets the countdown run out. With one of the four links right (3 at index
        // 0), the score is a quarter of the level's points.
        General.lnTimeLeft = 1;
        assertTrue(waitForState(ResultsPopup.stateHandler, WAIT));
        assertEquals(Score.LN_POINTS[0] / 4, General.lnPoints[0][0]);
        assertTrue(General.getMGCompleted((byte) 4));
        assertEquals(-1, General.currentMinigame);
    }
}
