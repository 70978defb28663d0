/*
 * Plays the game shell in name order on one game that is started once. The path runs through the
 * loading screen, language, sounds, title, menus, options, about and help, the map, the resume
 * offer, more games, pause and exit. Each test begins in the state and menu that the previous test
 * left, so the order of the tests matters. The helpers find controls by walking the current
 * state's control tree, and one test checks that General's save and load round-trip.
 */
package usercode;

import static org.junit.Assert.*;
import static usercode.GameHarness.*;

import com.garsazo.engine.AMAMIDlet;
import com.garsazo.engine.Controller;
import com.garsazo.engine.ResourceManager;
import com.garsazo.media.SoundManager;
import com.garsazo.sapi.Control;
import com.garsazo.sapi.Label;
import com.garsazo.sapi.SpriteControl;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import usercode.controls.*;
import usercode.states.*;

/** The shell played in order on one game, then General's and Score's rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShellTest {
    @BeforeClass
    public static void startGame() {
        start();
    }

    /**
     * Waits up to 8 s for the first live state to be an instance of k. The second waitFor never
     * succeeds, so it acts as a plain 300 ms pause.
     */
    private static void awaitLive(Class<?> k) {
        assertTrue(k.getSimpleName(), waitFor(() -> StateMachine.getLiveCount() > 0 && k.isInstance(StateMachine.getLiveState(0)), 8000));
        waitFor(() -> false, 300);
    }

    private static State state() {
        return StateMachine.getCurrentState();
    }

    /**
     * Walks depth-first, parent before children, and reads only the first childrenCount slots of
     * children.
     */
    private static <T> void collect(Control c, Class<T> k, List<T> out) {
        for (int i = 0; i < c.childrenCount; i++) {
            if (k.isInstance(c.children[i])) {
                out.add(k.cast(c.children[i]));
            }
            collect(c.children[i], k, out);
        }
    }

    private static <T> List<T> all(Class<T> k) {
        List<T> out = new ArrayList<>();
        collect(state().parentControl, k, out);
        return out;
    }

    /**
     * Returns the first match in that walk, or null when the current state has none.
     */
    private static <T> T find(Class<T> k) {
        List<T> l = all(k);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * Switches the menu type directly, with no keys, then waits for the menu state.
     */
    private static void menu(byte type) {
        Menu.goToMenu(type);
        await(Menu.stateHandler);
    }

    /**
     * Puts 10000 in every slot of one level for all six minigames' points tables, well above the
     * 30 that j_mapNextLevelAndPercentage names.
     */
    private static void fillPoints(int level) {
        for (int[][] p : new int[][][] {General.rbPoints, General.pePoints, General.smPoints, General.sePoints, General.lnPoints, General.lbPoints}) {
            Arrays.fill(p[level], 10000);
        }
    }

    @Test
    public void a_logoThenLanguage() {
        // The game starts on the loading screen, whose second sprite control shows sprite 478. The
        // language screen is not reached within the first 2 s.
        assertTrue(state() instanceof LoadingScreen);
        assertSame(ResourceManager.getSprite(478), all(SpriteControl.class).get(1).sprite);
        assertFalse(waitForState(LanguageScreen.stateHandler, 2000));
        await(LanguageScreen.stateHandler);
        assertNotNull(find(LanguageControl.class));
    }

    @Test
    public void b_spanishPick() {
        // DOWN then FIRE picks the second language, index 1. The later label checks expect its
        // Spanish texts.
        keys(DOWN, FIRE);
        await(SoundsScreen.stateHandler);
        assertEquals(1, GameMap.selLanguage);
    }

    @Test
    public void c_soundsYesThenTitle() {
        // SOFT_LEFT answers yes, which turns sound on.
        keys(SOFT_LEFT);
        await(Splash.stateHandler);
        assertTrue(SoundManager.soundOn);
    }

    @Test
    public void d_titleKeyToMainMenu() {
        assertEquals(3, all(SpriteControl.class).get(1).parent.childrenCount);
        keys(FIRE);
        await(Menu.stateHandler);
        assertEquals(Menu.TYPE_MAIN_MENU_MG, Menu.type);
    }

    @Test
    public void e_mainMenuPlayAndMusic() {
        assertEquals("Fácil", find(LevelControl.class).getText().toString());
        // The main menu plays sound 1794, which the options and pause tests expect back whenever
        // sound comes on again.
        assertEquals(1794, SoundManager.getCurrentSound());
        keys(FIRE);
        await(Menu.stateHandler);
        assertEquals(Menu.TYPE_FEATURES_MENU, Menu.type);
    }

    @Test
    public void f_featuresMinigameAndBack() {
        // The fourth features entry starts SkyMath. The test then goes back by menu type rather
        // than by keys.
        keys(DOWN, DOWN, DOWN, FIRE);
        awaitLive(SkyMath.class);
        General.currentMinigame = -1;
        menu(Menu.TYPE_FEATURES_MENU);
        keys(SOFT_RIGHT);
        await(Menu.stateHandler);
        assertEquals(Menu.TYPE_MAIN_MENU_MG, Menu.type);
    }

    /** Options, Sounds off and on, Reset kept and done. */
    @Test
    public void g_optionsSoundsAndReset() {
        // The third main-menu entry opens Options, whose first entry is Sounds. There SOFT_RIGHT
        // turns sound off (no current sound, -1) and SOFT_LEFT turns it on again.
        keys(DOWN, DOWN, FIRE);
        await(Menu.stateHandler);
        keys(FIRE);
        await(SoundsScreen.stateHandler);
        keys(SOFT_RIGHT);
        await(Menu.stateHandler);
        assertEquals(Menu.TYPE_OPTIONS_MENU, Menu.type);
        assertEquals(-1, SoundManager.getCurrentSound());
        keys(FIRE);
        await(SoundsScreen.stateHandler);
        keys(SOFT_LEFT);
        await(Menu.stateHandler);
        assertEquals(1794, SoundManager.getCurrentSound());

        // Level 2 is saved first so that the reset shows. SOFT_RIGHT leaves the level alone and
        // SOFT_LEFT clears it to 0. Loading after setting 3 still gives 0, so the reset was saved
        // as well.
        General.level = 2;
        General.saveToRMS();
        keys(DOWN, FIRE);
        await(ResetScreen.stateHandler);
        keys(SOFT_RIGHT);
        await(Menu.stateHandler);
        assertEquals(2, General.level);
        keys(DOWN, FIRE);
        await(ResetScreen.stateHandler);
        keys(SOFT_LEFT);
        await(Menu.stateHandler);
        assertEquals(0, General.level);
        General.level = 3;
        General.loadFromRMS();
        assertEquals(0, General.level);
        keys(SOFT_RIGHT);
        await(Menu.stateHandler);
    }

    @Test
    public void h_aboutVersionAndHelpScroll() {
        keys(DOWN, DOWN, DOWN, DOWN, FIRE);
        await(TextScreen.stateHandler);
        String about = find(TextScreenPopup.class).children[0] instanceof Label
                ? ((Label) find(TextScreenPopup.class).children[0]).getText().toString() : "";
        // The about text must contain 1.0.1 and no unfilled %s.
        assertTrue(about, about.contains("1.0.1") && !about.contains("%s"));
        keys(SOFT_RIGHT);
        await(Menu.stateHandler);
        keys(DOWN, DOWN, DOWN, FIRE);
        await(TextScreen.stateHandler);
        Label help = (Label) find(TextScreenPopup.class).children[0];
        // The help text is longer than its label, and two DOWNs scroll it to position 2.
        assertTrue(help.getScrollRange() > 0);
        keys(DOWN, DOWN);
        assertEquals(2, help.getScrollPosition());
        keys(SOFT_RIGHT);
        await(Menu.stateHandler);
        assertEquals(Menu.TYPE_MAIN_MENU_MG, Menu.type);
    }

    @Test
    public void i_mapScoresFocusAndEntry() {
        // Full scores for the first two minigames on level 0 are set before the map is drawn, for
        // the map checks below.
        Arrays.fill(General.rbPoints[0], 10000);
        Arrays.fill(General.pePoints[0], 10000);
        keys(FIRE);
        await(Menu.stateHandler);
        keys(FIRE);
        await(GameMap.stateHandler);
        assertEquals(6, all(GameIcon.class).size());
        assertEquals("FÁCIL", find(Label.class).getText().toString());
        assertTrue("brain at 200 / 6", all(SpriteControl.class).stream()
                .anyMatch(s -> s.parent instanceof SpriteControl && s.sprite == ResourceManager.getSprite(483)));
        // The focus moves end on the icon that FIRE opens, ParkingEscape, which is minigame 1.
        keys(RIGHT, DOWN, LEFT, UP, RIGHT, FIRE);
        awaitLive(ParkingEscape.class);
        assertEquals(1, General.currentMinigame);
        General.reset(false);
        menu(Menu.TYPE_FEATURES_MENU);
        keys(FIRE);
        await(GameMap.stateHandler);
        keys(SOFT_RIGHT);
        await(Menu.stateHandler);
        assertEquals(Menu.TYPE_FEATURES_MENU, Menu.type);
    }

    /** Every score at 30 opens the next level; a complete level shows its percentage; after the last, the menu. */
    @Test
    public void j_mapNextLevelAndPercentage() {
        // With every level-0 score full, FIRE on the map raises the level to 1 and the map comes
        // back.
        fillPoints(0);
        keys(FIRE);
        await(GameMap.stateHandler);
        keys(FIRE);
        assertTrue(waitFor(() -> General.level == 1, 3000));
        await(GameMap.stateHandler);
        // At level 3, with all six minigames complete and full scores, the second label shows
        // 100%. SOFT_LEFT then leads to the menu, and the level stays 3.
        General.level = 3;
        for (byte m = 0; m < 6; m++) {
            General.setMGCompleted(m);
        }
        fillPoints(3);
        StateMachine.transitTo(GameMap.stateHandler, true);
        waitFor(() -> false, 500);
        assertEquals("100%", all(Label.class).get(1).getText().toString());
        keys(SOFT_LEFT);
        await(Menu.stateHandler);
        assertEquals(3, General.level);
        General.reset(false);
    }

    @Test
    public void k_resumeOffer() {
        // A current minigame makes the title offer a resume. SOFT_RIGHT declines and goes to the
        // map, while SOFT_LEFT resumes minigame 3, Sequence.
        General.currentMinigame = 3;
        StateMachine.transitTo(Splash.stateHandler, true);
        await(Splash.stateHandler);
        keys(FIRE);
        await(ResumePopup.stateHandler);
        keys(SOFT_RIGHT);
        await(GameMap.stateHandler);
        StateMachine.transitTo(Splash.stateHandler, true);
        await(Splash.stateHandler);
        keys(FIRE);
        await(ResumePopup.stateHandler);
        keys(SOFT_LEFT);
        awaitLive(Sequence.class);
        General.reset(false);
        menu(Menu.TYPE_MAIN_MENU_MG);
    }

    @Test
    public void l_moreGamesPages() {
        assertTrue(AMAMIDlet.hasIGA);
        keys(DOWN, FIRE);
        await(GMGState.stateHandler);
        keys(RIGHT);
        assertEquals(1, AMAMIDlet.GMG_CURRENT);
        // Two steps right and two left cancel out, so the page stays at 1.
        keys(RIGHT, RIGHT, LEFT, LEFT);
        assertEquals(1, AMAMIDlet.GMG_CURRENT);
        keys(SOFT_RIGHT);
        await(Menu.stateHandler);
    }

    @Test
    public void m_progressSavedAndLoaded() {
        General.level = 2;
        General.currentMinigame = 4;
        General.setMGCompleted((byte) 5);
        // Set again after setMGCompleted, so the saved value is 4 whatever that call does to it.
        General.currentMinigame = 4;
        General.wasPopupShown[3] = 1;
        General.rbPoints[2][3] = 7;
        General.lnTime[2] = 55;
        General.peLevelInfo = new byte[] {1, 2, 3};
        // Saving, resetting and loading must bring back each value written above: level, current
        // game, completion, popup flag, one score, one time and a board.
        General.saveToRMS();
        General.reset(false);
        General.loadFromRMS();
        assertEquals(2, General.level);
        assertEquals(4, General.currentMinigame);
        assertTrue(General.getMGCompleted((byte) 5));
        assertEquals(1, General.wasPopupShown[3]);
        assertEquals(7, General.rbPoints[2][3]);
        assertEquals(55, General.lnTime[2]);
        assertArrayEquals(new byte[] {1, 2, 3}, General.peLevelInfo);
        General.reset(false);
    }

    @Test
    public void n_pauseStopsTimeAndSound() throws Exception {
        // While paused, the app clock stays still over 400 ms and no sound plays. After startApp
        // the clock moves again and sound 1794 returns, on the same menu.
        MIDletBridge.getMIDletAccess().pauseApp();
        waitFor(() -> false, 300);
        long t = Controller.getAppCurrentTime();
        waitFor(() -> false, 400);
        assertEquals(t, Controller.getAppCurrentTime());
        assertEquals(-1, SoundManager.getCurrentSound());
        MIDletBridge.getMIDletAccess().startApp();
        assertTrue(waitFor(() -> Controller.getAppCurrentTime() > t, 3000));
        assertTrue("sound " + SoundManager.getCurrentSound(), waitFor(() -> SoundManager.getCurrentSound() == 1794, 3000));
        assertTrue(state() instanceof Menu);
    }

    @Test
    public void z_exitSaves() {
        General.level = 1;
        // The sixth main-menu entry exits. Reloading after setting the level to 0 gives 1, which
        // shows that exiting saved the level.
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertTrue(state() + " " + Menu.type, waitFor(() -> Controller.terminate, 3000));
        General.level = 0;
        General.loadFromRMS();
        assertEquals(1, General.level);
    }
}
