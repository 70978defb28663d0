/*
 * Builds the level hub: a background, a header with the difficulty title and, once all six
 * minigames are completed, the average score as a percentage, a footer, a brain sprite whose
 * overlay reflects that average, and a grid of six GameIcon controls placed beside the brain.
 * Arrow keys move focus around the icons with wraparound. Fire or the left soft key either moves
 * on to the next level when every minigame score reaches the limit in unlockNextLevel, returns to
 * the main menu after level 3, or enters the focused minigame. General.level picks the level
 * shown, and the static selLanguage offsets every text id used here and in getTextBytes.
 */
package usercode.states;

import com.garsazo.engine.AMAMIDlet;
import com.garsazo.engine.EventArgs;
import com.garsazo.engine.IEventProcessor;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.RawAnimation;
import com.garsazo.lcdui.Sprite;
import com.garsazo.media.SoundManager;
import com.garsazo.sapi.Animation;
import com.garsazo.sapi.Control;
import com.garsazo.sapi.Label;
import com.garsazo.sapi.SpriteControl;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.AString;
import com.garsazo.utils.Utils;

import usercode.General;
import usercode.Score;
import usercode.controls.GameIcon;
import usercode.controls.MenuControl;

public class GameMap extends State implements IEventProcessor {

    /**
     * Parallel to minigameStateHandlers, the scores array and General.getMGCompleted: index i is
     * the same minigame in all of them, and focusedItem indexes them directly.
     */
    private final int[] GAME_ICONS_IDX = {647, 646, 649, 648, 645, 644};
    /**
     * One title id per General.level from 0 to 3, two ids apart; computed per instance, so each
     * new GameMap uses the selLanguage current at its construction.
     */
    private final int[] difficultyTextIdx = {1185 + GameMap.selLanguage, 1187 + GameMap.selLanguage, 1189 + GameMap.selLanguage, 1191 + GameMap.selLanguage};
    /**
     * Ordered RoadBlocks, ParkingEscape, SkyMath, Sequence, Links, Labyrinth, matching the order
     * of the per-minigame scores built in entryState.
     */
    private final int[] minigameStateHandlers = {RoadBlocks.stateHandler, ParkingEscape.stateHandler, SkyMath.stateHandler, Sequence.stateHandler, Links.stateHandler, Labyrinth.stateHandler};
    /**
     * Used as the first index into the header animation's controls for the title, while
     * RESULT_TEXT_IDX is passed as the second index for the percentage label.
     */
    private final int DIFFICULTY_TEXT_IDX = 0;
    private final int RESULT_TEXT_IDX = 2;
    /**
     * Width of each step of the brain overlay: sprite 484 - levelScore / 20, e.g. an average of 65
     * gives 3 and sprite 481, 100 gives 5 and sprite 479, and 0 gives 484.
     */
    private final int RANGE = 20;
    /**
     * Added to both sprite dimensions, so each icon cell includes its spacing.
     */
    private final int SPACER = 10;
    private GameIcon[] icons = new GameIcon[GAME_ICONS_IDX.length];
    private Rectangle iconBounds;
    private Sprite hSprite;
    private Sprite fSprite;
    private SpriteControl brainFull;
    private SpriteControl brainLevel;
    private int brainWidth;
    private int iconWidth;
    private int iconHeight;
    /**
     * Starts at 0 in every new instance, so each entry of this state focuses the first icon.
     */
    private byte focusedItem = 0;
    /**
     * Offset added to every text id before lookup.
     */
    public static int selLanguage = 0;

    public static AString titleStr;
    public int visibleOptionsNb;
    public MenuControl menuc;
    public Control[] children;

    public static int stateHandler = StateMachine.registerState(getStateCreator());
    private int cols;
    private int rows;
    public int xOffset;
    public int yOffset;

    public static IStateBuilder getStateCreator() {
        return new IStateBuilder() {

            public State getState() {
                return new GameMap();
            }
        };
    }

    protected void setResourceHandler() {
        resourceHandler = 1908;
    }

    public void entryState() {
        visibleOptionsNb = 0;
        this.inputMode = 23;

        iconWidth = ResourceManager.getSprite(486).getWidth() + SPACER;
        iconHeight = ResourceManager.getSprite(486).getHeight() + SPACER;

        // Bonus plus level score for each minigame at the current level, in the same order as
        // minigameStateHandlers.
        int[] scores = {
            Score.getRBLevelBonus(General.level) + Score.getRBLevelScore(General.level),
            Score.getPELevelBonus(General.level) + Score.getPELevelScore(General.level),
            Score.getSMLevelBonus(General.level) + Score.getSMLevelScore(General.level),
            Score.getSELevelBonus(General.level) + Score.getSELevelScore(General.level),
            Score.getLNLevelBonus(General.level) + Score.getLNLevelScore(General.level),
            Score.getLBLevelBonus(General.level) + Score.getLBLevelScore(General.level)
        };

        int levelScore = 0;

        for (int i = 0; i < scores.length; i++) {
            levelScore += scores[i];
        }

        // Integer average over the six minigames, e.g. a sum of 390 gives 65; it feeds both the
        // percentage label and the brain overlay.
        levelScore /= GAME_ICONS_IDX.length;

        // draw background
        SpriteControl bkg = new SpriteControl(Utils.screenBounds, ResourceManager.getSprite(489));
        parentControl.addChildControl(bkg);
        bkg.alignToParent(60, true);

        // create header control
        hSprite = ResourceManager.getSprite(490);
        SpriteControl header = new SpriteControl(new Rectangle(0, 0, hSprite.getWidth(), hSprite.getHeight()), hSprite);
        parentControl.addChildControl(header);
        header.alignToParent(16, true);

        // create game mode (difficulty) text description
        RawAnimation raw = (RawAnimation) ResourceManager.getResourceItem(1838);
        Animation headerAni = new Animation(raw, Utils.activeBounds);

        Font font = (Font) ResourceManager.getResourceItem(1075);

        // General.level must be 0 to 3 to index the four title ids.
        titleStr = ResourceManager.getString(difficultyTextIdx[General.level]);
        titleStr.toUpperCase();

        Label title = new Label(raw.getControl(DIFFICULTY_TEXT_IDX, 0).getBounds(), titleStr, font, 18);
        headerAni.addChildControl(title);

        // if level is complete show result percentage
        if (isLevelComplete()) {
            Label result = new Label(raw.getControl(0, RESULT_TEXT_IDX).getBounds(), new AString("" + levelScore + "%"), font, 18);
            headerAni.addChildControl(result);
        }
        parentControl.addChildControl(headerAni);
        headerAni.alignToParent(17, true);

        // create footer control
        fSprite = ResourceManager.getSprite(485);
        SpriteControl footer = new SpriteControl(new Rectangle(0, 0, fSprite.getWidth(), fSprite.getHeight()), fSprite);
        parentControl.addChildControl(footer);
        footer.alignToParent(32, true);

        // create brain control
        Sprite brain = ResourceManager.getSprite(479);
        brainWidth = brain.width;
        brainFull = new SpriteControl(new Rectangle(0, 0, brain.width, brain.height), brain);
        parentControl.addChildControl(brainFull);
        brainFull.alignToParent(10, true);

        // create brain level control
        brainLevel = new SpriteControl(new Rectangle(0, 0, brain.width, brain.height), ResourceManager.getSprite(484 - levelScore / RANGE));
        brainFull.addChildControl(brainLevel);

        // create option icons
        cols = (Utils.SCREEN_WIDTH - brainWidth) / iconWidth;
        rows = parentControl.bounds.height / iconHeight;
        xOffset = (Utils.SCREEN_WIDTH - brainWidth - cols * iconWidth) / (cols + 1);
        yOffset = (parentControl.bounds.height - hSprite.getHeight() - rows * iconHeight) / (rows + 1);

        for (int i = 0; i < GAME_ICONS_IDX.length; i++) {
            // Icon i goes to column i % cols and row i / cols, rows filled left to right below the
            // header; with the numbers above, icon 4 sits at left 7 * 2 + 50 = 64.
            int left = xOffset * (i % cols + 1) + (i % cols) * iconWidth;
            int top = hSprite.getHeight() + yOffset * (i / cols + 1) + i / cols * iconHeight;
            iconBounds = new Rectangle(left, top, iconWidth, iconHeight);
            icons[i] = new GameIcon(iconBounds, General.getMGCompleted((byte) i), GAME_ICONS_IDX[i], scores[i]);
            parentControl.addChildControl(icons[i]);
            ++visibleOptionsNb;
        }

        icons[focusedItem].focus(true);

        WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
        // The left soft key label depends on whether the level is complete, matching the branch
        // taken on fire.
        setSoftButtons(isLevelComplete() ? 1103 + selLanguage : 1109 + selLanguage, 1099 + selLanguage);
        SoundManager.playSound(1794, -1);
    }

    public void disposeState() {
        super.disposeState();
        WindowManager.KEY_PRESSED_EVENT.removeProcessor(this);
    }

    public void processEvent(EventArgs args) {//process key pressed
        if (args.event == WindowManager.KEY_PRESSED_EVENT) {
            switch (args.keyCode) {
                case WindowManager.KEY_SOFT_LEFT:
                case WindowManager.KEY_FIRE:
                    // At level 3 with all scores at the limit the game returns to a menu chosen by
                    // hasIGA. At lower levels it raises General.level and re-enters this state,
                    // which builds a fresh instance for the new level. Otherwise the focused
                    // minigame index is stored in General.currentMinigame before its state is
                    // entered.
                    if (General.level == 3 && unlockNextLevel()) {
                        Menu.goToMenu(AMAMIDlet.hasIGA ? Menu.TYPE_MAIN_MENU_MG : Menu.TYPE_MAIN_MENU);
                    } else {
                        if (unlockNextLevel()) {
                            General.level++;
                            StateMachine.transitTo(stateHandler, true);
                        } else {
                            General.currentMinigame = focusedItem;
                            StateMachine.transitTo(minigameStateHandlers[focusedItem], true);
                        }
                    }
                    break;
                case WindowManager.KEY_UP:
                    icons[focusedItem].focus(false);
                    // Moves by one row with wraparound over all six icons, e.g. with cols 4 item 1
                    // becomes (1 + 6 - 4) % 6 = 3.
                    focusedItem = (byte) ((focusedItem + icons.length - cols) % icons.length);
                    icons[focusedItem].focus(true);
                    break;
                case WindowManager.KEY_DOWN:
                    icons[focusedItem].focus(false);
                    // Down adds cols modulo the icon count, e.g. with cols 4 item 5 becomes (5 +
                    // 4) % 6 = 3.
                    focusedItem = (byte) ((focusedItem + cols) % icons.length);
                    icons[focusedItem].focus(true);
                    break;
                case WindowManager.KEY_LEFT:
                    icons[focusedItem].focus(false);
                    // Left from item 0 wraps to the last icon, right from the last wraps to 0.
                    focusedItem = (byte) ((focusedItem + icons.length - 1) % icons.length);
                    icons[focusedItem].focus(true);
                    break;
                case WindowManager.KEY_RIGHT:
                    icons[focusedItem].focus(false);
                    focusedItem = (byte) ((focusedItem + 1) % icons.length);
                    icons[focusedItem].focus(true);
                    break;
                case WindowManager.KEY_SOFT_RIGHT:
                    Menu.goToMenu(Menu.TYPE_FEATURES_MENU);
                default:
                    break;
            }
        }
    }

    /**
     * Recomputes columns, rows and gaps for the new size and moves the existing icons in place.
     * The gaps are locals here, so the public xOffset and yOffset fields keep their entryState
     * values.
     */
    public void screenSizeChanged(Rectangle oldRect, Rectangle newRect) {
        super.screenSizeChanged(oldRect, newRect);
        cols = (Utils.SCREEN_WIDTH - brainWidth) / iconWidth;
        rows = parentControl.bounds.height / iconHeight;
        int xOffset = (Utils.SCREEN_WIDTH - brainWidth - cols * iconWidth) / (cols + 1);
        int yOffset = (parentControl.bounds.height - hSprite.getHeight() - rows * iconHeight) / (rows + 1);

        for (int i = 0; i < GAME_ICONS_IDX.length; i++) {
            int left = xOffset * (i % cols + 1) + (i % cols) * iconWidth;
            int top = hSprite.getHeight() + yOffset * (i / cols + 1) + i / cols * iconHeight;
            icons[i].bounds.top = top;
            icons[i].bounds.left = left;
        }
    }

    /**
     * Covers minigame indices 0 to 5, the same six as the icons.
     */
    private boolean isLevelComplete() {
        for (byte index = 0; index <= 5; index++) {
            if (!General.getMGCompleted(index)) {
                return false;
            }
        }

        return true;
    }

    /**
     * True only if each of the six minigames scored at least 30 at the current General.level;
     * unlike the entryState average, bonuses are not counted.
     */
    public static boolean unlockNextLevel() {
        int scoreLimit = 30;
        if (Score.getLBLevelScore(General.level) < scoreLimit) {
            return false;
        }
        if (Score.getLNLevelScore(General.level) < scoreLimit) {
            return false;
        }
        if (Score.getPELevelScore(General.level) < scoreLimit) {
            return false;
        }
        if (Score.getRBLevelScore(General.level) < scoreLimit) {
            return false;
        }
        if (Score.getSELevelScore(General.level) < scoreLimit) {
            return false;
        }
        if (Score.getSMLevelScore(General.level) < scoreLimit) {
            return false;
        }
        return true;
    }

    /**
     * Looks up the text and, only for id 1137 in the current language, replaces
     * ResourceManager.TXT_REPLACE_TOKEN with the MIDlet-Version application property, or "1.0.0"
     * when that property is absent. Subtracting selLanguage lets one case serve every language;
     * all other ids are returned unchanged.
     */
    public static byte[] getTextBytes(int textID) {//Get text in bytes format
        byte[] text = ResourceManager.getTextByte(textID);
        byte[][] newText = null;

        switch (textID - selLanguage) {
            case 1137:
                String prop = AMAMIDlet.theMidlet.getAppProperty("MIDlet-Version");
                newText = new byte[][]{(prop != null) ? AString.getBytes(prop) : AString.getBytes("1.0.0")};
                break;
            default:
        }

        if (newText != null) {
            text = AString.replace(text, ResourceManager.TXT_REPLACE_TOKEN, newText);
        }

        newText = null;
        return text;
    }
}
