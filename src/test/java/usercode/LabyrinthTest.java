package usercode;

import static org.junit.Assert.*;
import static usercode.GameHarness.*;

import com.garsazo.states.StateMachine;
import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import usercode.states.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LabyrinthTest {
    @BeforeClass
    public static void startGame() {
        start();
    }

    /** Presses the arrows of a path: U, D, L, R (device codes -1 to -4). */
    private static void go(String path) {
        for (char c : path.toCharArray()) {
            keys(-1 - "UDLR".indexOf(c));
        }
    }

    /** Picks the right answer of the quiz shown, or the one after it. */
    private static void answer(boolean right) throws Exception {
        await(LabyrinthQuiz.stateHandler);
        Object quiz = StateMachine.getCurrentState();
        Field idx = LabyrinthQuiz.class.getDeclaredField("rightAnswerIdx");
        Field answers = LabyrinthQuiz.class.getDeclaredField("answers");
        idx.setAccessible(true);
        answers.setAccessible(true);
        int n = ((Object[]) answers.get(quiz)).length;
        int pick = right ? idx.getInt(quiz) : (idx.getInt(quiz) + 1) % n;
        for (int i = 0; i < pick; i++) {
            keys(RIGHT);
        }
        keys(FIRE);
        await(Labyrinth.stateHandler);
        assertEquals(LabyrinthQuiz.FEEDBACK_NONE, LabyrinthQuiz.feedback);
    }

    /** From the features menu to Labyrinth (the seventh entry) on a board of ours, as resumed. */
    private static void enterWith(int[] board) {
        await(Menu.stateHandler);
        General.lbLevelInfo = board;
        General.fromResume = true;
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        await(Labyrinth.stateHandler);
    }

    /** On level 0: intro, a question on the way, the exit, results, time results, game map. */
    @Test
    public void a_fromFeaturesMenu() throws Exception {
        toFeaturesMenu();
        await(Menu.stateHandler);
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        await(Popup.stateHandler);
        keys(FIRE);
        await(Labyrinth.stateHandler);
        assertEquals(5, General.currentMinigame);
        assertEquals(ILabyrinth.BALL | ILabyrinth.TW, General.lbLevelInfo[5]);
        go("RRDRU");
        answer(true);
        assertEquals(0, General.lbLevelInfo[25] & ILabyrinth.GEM);
        go("DLDDRDLDRDDDLDLLL");
        await(ResultsPopup.stateHandler);
        assertEquals(22, General.lbMoves);
        assertArrayEquals(new int[] {Score.LB_POINTS[0], 10}, General.lbPoints[0]);
        assertTrue(General.getMGCompleted((byte) 5));
        assertEquals(-1, General.currentMinigame);
        assertNull(LabyrinthQuiz.questionOrder);
        keys(SOFT_LEFT);
        await(TimeResults.stateHandler);
        keys(SOFT_LEFT);
        await(GameMap.stateHandler);
        keys(DOWN, RIGHT, RIGHT, FIRE);
        await(Labyrinth.stateHandler);
        assertEquals(0, General.lbMoves);
        assertEquals(ILabyrinth.LABYRINTH_INFO[0][25], General.lbLevelInfo[25]);
        keys(SOFT_RIGHT);
    }

    /** A wall of either cell, or the edge, keeps the ball; every other arrow is a move. */
    @Test
    public void b_wallsAndMoves() {
        int[] board = new int[90];
        board[0] = ILabyrinth.BALL | ILabyrinth.BW;
        board[2] = ILabyrinth.LW;
        General.lbMoves = 0;
        enterWith(board);
        go("ULRRLD");
        assertEquals(2, General.lbMoves);
        assertEquals(ILabyrinth.BALL | ILabyrinth.BW, General.lbLevelInfo[0]);
        assertEquals(0, General.lbLevelInfo[1]);
        keys(SOFT_RIGHT);
    }

    /**
     * A mark bars the way; a wrong answer leaves mark and question (also across a resume), a
     * right one opens the mark and uses the question up.
     */
    @Test
    public void c_marksAndQuizFeedback() throws Exception {
        int[] board = new int[90];
        board[0] = ILabyrinth.BALL;
        board[1] = ILabyrinth.BEM;
        board[2] = ILabyrinth.EM;
        board[9] = ILabyrinth.BQM;
        General.lbMoves = 0;
        enterWith(board);
        go("RD");
        answer(false);
        assertEquals(1, General.lbMoves);
        assertEquals(ILabyrinth.BEM, General.lbLevelInfo[1]);
        keys(SOFT_RIGHT);
        await(Menu.stateHandler);
        General.saveToRMS();
        General.lbLevelInfo = new int[0];
        General.loadFromRMS();
        enterWith(General.lbLevelInfo);
        assertEquals(ILabyrinth.BQM | ILabyrinth.BALL, General.lbLevelInfo[9]);
        assertEquals(1, General.lbMoves);
        go("UD");
        answer(true);
        assertEquals(ILabyrinth.BALL, General.lbLevelInfo[9]);
        assertEquals(0, General.lbLevelInfo[1]);
        go("URR");
        await(ResultsPopup.stateHandler);
        assertEquals(6, General.lbMoves);
    }
}
