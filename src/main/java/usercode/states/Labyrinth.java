/*
 * Runs the labyrinth minigame as a state. entryState builds the background, the HUD and a board
 * control whose paint calls paintBoard, and starts a one-second timer that counts
 * General.lbTimeLeft down. Each cell is an int of flag bits in General.lbLevelInfo, which cells
 * aliases, so every move and every opened mark is written straight into the saved level. Arrow
 * keys go through move, which may open LabyrinthQuiz, and resumeState applies the quiz's feedback
 * on return. Reaching the exit, or the clock running out, calls finish, which shows the results
 * and returns to the game map.
 */
package usercode.states;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.Timer;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.PaintHandler;
import com.garsazo.lcdui.Sprite;
import com.garsazo.media.SoundManager;
import com.garsazo.sapi.Control;
import com.garsazo.sapi.SpriteControl;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.AString;
import com.garsazo.utils.Utils;

import usercode.General;
import usercode.Score;
import usercode.controls.HudControl;

/**
 * Labyrinth minigame: the ball goes through the labyrinth of General.level to the exit. A
 * coloured mark bars the way until the question mark of its colour is answered right. The cells
 * as played are kept in General.lbLevelInfo for a resume.
 */
public class Labyrinth extends State implements ILabyrinth
{
	/**
	 * Both tables are indexed by colour, so QM_FLAGS[c] is the question mark that opens the marks
	 * EM_FLAGS[c]; move and resumeState rely on that pairing.
	 */
	private final int[] QM_FLAGS	= {BQM, WQM, GQM, YQM};
	private final int[] EM_FLAGS	= {BEM, WEM, GEM, YEM};
	/**
	 * Sprites for each colour, in the same order as the flag tables.
	 */
	private final int[] QM_SPRITES	= {2106, 2107, 2108, 2109};
	private final int[] EM_SPRITES	= {2110, 2111, 2112, 2113};
	/**
	 * Wall thickness in pixels; the board is made this much larger than its cell grid so the outer
	 * walls fit inside it.
	 */
	private final int WALL			= 2;

	/**
	 * Registered when the class is loaded; this is the handle passed to Popup.ShowPopup below.
	 */
	public static int stateHandler = StateMachine.registerState(getStateCreator());

	public static IStateBuilder getStateCreator()
	{
		return new IStateBuilder()
		{
			public State getState()
			{
				return new Labyrinth();
			}
		};
	}

	protected void setResourceHandler()
	{
		resourceHandler = 1915;
	}

	private HudControl hudControl;
	private Control board;
	private Timer hudTimer;
	private int[] cells;
	private int ball;
	private String movesStr;

	public void entryState()
	{
		inputMode = 23;
		General.currentMinigame = 5;

		// A fresh game copies the level's table, so play never changes LABYRINTH_INFO, and resets
		// the clock and the move count; a resume keeps all three as saved.
		if (!General.fromResume)
		{
			General.lbLevelInfo = new int[COLUMNS_NB * ROWS_NB];
			System.arraycopy(LABYRINTH_INFO[General.level], 0, General.lbLevelInfo, 0, General.lbLevelInfo.length);
			General.lbTimeLeft = Score.LB_TIME[General.level];
			General.lbMoves = 0;
		}
		// Cleared so the next entry starts anew unless a resume sets it again.
		General.fromResume = false;
		cells = General.lbLevelInfo;
		// ball starts at 0 and stops at the first cell whose BALL bit is set; move keeps exactly
		// that one cell flagged.
		while ((cells[ball] & BALL) == 0)
			ball++;

		SpriteControl bkg = new SpriteControl(Utils.screenBounds, ResourceManager.getSprite(2118));
		parentControl.addChildControl(bkg);
		bkg.alignToParent(60, true);

		hudControl = new HudControl(Utils.screenBounds);
		parentControl.addChildControl(hudControl);
		hudControl.alignToParent(12, true);

		Sprite floor = ResourceManager.getSprite(2101);
		int width = COLUMNS_NB * floor.getWidth() + WALL;
		int height = ROWS_NB * floor.getHeight() + WALL;
		// Centres the board in the height left below the HUD: a parent 320 high, a HUD 40 high and
		// a board 242 high give 40 + ((320 - 40 - 242) >> 1) = 59.
		int top = hudControl.bounds.height + ((parentControl.bounds.height - hudControl.bounds.height - height) >> 1);
		// Centred across the same way; the anonymous control only forwards its paint to
		// paintBoard.
		board = new Control(new Rectangle((parentControl.bounds.width - width) >> 1, top, width, height))
		{
			public void paint()
			{
				paintBoard();
			}
		};
		parentControl.addChildControl(board);

		// Repeating one-second timer; each tick takes a second off in updateTimeLabel, and the
		// call below shows the starting time at once and already takes the first second.
		hudTimer = new Timer(1000, true);
		hudTimer.tickEvent.addProcessor(this);
		hudTimer.start();
		updateTimeLabel();
		updateMovesLabel();

		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);

		// The intro popup appears only the first time this minigame is played, as tracked in
		// General.wasPopupShown.
		if (General.wasPopupShown[Popup.TYPE_LABYRINTH_MG] == 0)
		{
			Popup.ShowPopup(stateHandler, new int[] {2104, 2106, 2110, 2105},
					new AString[] {ResourceManager.getString(2131 + GameMap.selLanguage), ResourceManager.getString(2133 + GameMap.selLanguage),
							ResourceManager.getString(2135 + GameMap.selLanguage), ResourceManager.getString(2137 + GameMap.selLanguage)},
					Popup.TYPE_LABYRINTH_MG);
			General.wasPopupShown[Popup.TYPE_LABYRINTH_MG] = 1;
		}
		setSoftButtons(-1, 1099 + GameMap.selLanguage);

		SoundManager.playSound(1796, -1);
	}

	/**
	 * Back from the intro popup or from the quiz: a right answer opens the marks of the colour of
	 * the question mark under the ball and uses that question mark up.
	 */
	public void resumeState()
	{
		super.resumeState();

		// The feedback is checked for every colour, so only colours whose question mark is on the
		// ball's cell are opened, and each such mark is cleared from every cell of the board.
		for (int c = 0; c < QM_FLAGS.length; c++)
		{
			if (LabyrinthQuiz.feedback == LabyrinthQuiz.FEEDBACK_GOOD && (cells[ball] & QM_FLAGS[c]) != 0)
			{
				cells[ball] &= ~QM_FLAGS[c];
				for (int i = 0; i < cells.length; i++)
					cells[i] &= ~EM_FLAGS[c];
			}
		}
		// Reset so that a later return, such as from the intro popup, opens nothing.
		LabyrinthQuiz.feedback = LabyrinthQuiz.FEEDBACK_NONE;

		setSoftButtons(-1, 1099 + GameMap.selLanguage);
	}

	public void disposeState()
	{
		super.disposeState();

		// The timer is killed and the key processor removed so neither keeps calling into this
		// state once it is gone.
		hudTimer.kill();
		hudTimer = null;

		WindowManager.KEY_PRESSED_EVENT.removeProcessor(this);
	}

	public void processEvent(EventArgs args)
	{
		if (args.event == WindowManager.KEY_PRESSED_EVENT)
		{
			// Any other key goes to move, which ignores all but the four arrows.
			if (args.keyCode == WindowManager.KEY_SOFT_RIGHT)
				Menu.goToMenu(Menu.TYPE_FEATURES_MENU);
			else
				move(args.keyCode);
		}
		else if (args.event == hudTimer.tickEvent)
		{
			updateTimeLabel();
		}
	}

	/**
	 * Moves the ball one cell for an arrow key, unless a wall of either cell or a closed mark
	 * stands in the way; the exit ends the game and a question mark opens the quiz.
	 */
	private void move(int key)
	{
		int col = ball % COLUMNS_NB;
		int row = ball / COLUMNS_NB;
		int next;
		int own;
		int opposite;

		// Each arrow gives the cell ahead (-1 past the board's edge), the wall flag on the ball's
		// side of the shared edge and the flag on the other cell's side.
		switch (key)
		{
			case WindowManager.KEY_UP:
				next = row > 0 ? ball - COLUMNS_NB : -1;
				own = TW;
				opposite = BW;
				break;
			case WindowManager.KEY_DOWN:
				next = row < ROWS_NB - 1 ? ball + COLUMNS_NB : -1;
				own = BW;
				opposite = TW;
				break;
			case WindowManager.KEY_LEFT:
				next = col > 0 ? ball - 1 : -1;
				own = LW;
				opposite = RW;
				break;
			case WindowManager.KEY_RIGHT:
				next = col < COLUMNS_NB - 1 ? ball + 1 : -1;
				own = RW;
				opposite = LW;
				break;
			default:
				return;
		}

		// A wall between two cells may be stored on either of them, so both sides are checked.
		if (next < 0 || (cells[ball] & own) != 0 || (cells[next] & opposite) != 0)
			return;
		// A closed mark of any colour in the next cell blocks the move.
		for (int c = 0; c < EM_FLAGS.length; c++)
		{
			if ((cells[next] & EM_FLAGS[c]) != 0)
				return;
		}

		// The BALL flag moves with ball so the saved cells show where to resume.
		cells[ball] &= ~BALL;
		ball = next;
		cells[ball] |= BALL;
		General.lbMoves++;
		updateMovesLabel();
		board.invalidate();

		// The points are stored before finish shows the results.
		if ((cells[ball] & EM) != 0)
		{
			updatePoints();
			finish();
			return;
		}
		// Landing on a question mark opens the quiz; its answer is applied in resumeState on
		// return.
		for (int c = 0; c < QM_FLAGS.length; c++)
		{
			if ((cells[ball] & QM_FLAGS[c]) != 0)
				LabyrinthQuiz.showQuiz();
		}
	}

	private void finish()
	{
		// Stopping the timer ends the countdown, so updateTimeLabel does not run on after the game
		// is over.
		hudTimer.stop();
		General.setMGCompleted((byte) 5);
		LabyrinthQuiz.resetQuiz();
		ResultsPopup.ShowResults(GameMap.stateHandler, Score.getLBLevelScore(General.level), Score.getLBLevelBonus(General.level), ResultsPopup.TYPE_LABYRINTH_MG);
	}

	private void updateMovesLabel()
	{
		// The label's prefix is read once, in the language selected at that time.
		if (movesStr == null)
			movesStr = ResourceManager.getString(1139 + GameMap.selLanguage).getNativeString();
		hudControl.updateLeftLabel(new AString(movesStr + General.lbMoves));
	}

	/**
	 * lbTimeLeft holds the seconds left; at 0 the game ends without points.
	 */
	private void updateTimeLabel()
	{
		// The count is shown before it is taken down, so 75 shows 01:15 and leaves 74; after 00:01
		// the next tick ends the game without ever showing 00:00.
		if (General.lbTimeLeft == 0)
		{
			finish();
			return;
		}

		int minutes = General.lbTimeLeft / 60;
		int seconds = General.lbTimeLeft % 60;

		hudControl.updateRightLabel(new AString((minutes > 9 ? "" + minutes : "0" + minutes) + ":" + (seconds > 9 ? "" + seconds : "0" + seconds)));

		General.lbTimeLeft--;

		// The right label flickers during the last ten seconds.
		hudControl.updateFlickers(false, General.lbTimeLeft <= 10);
	}

	/**
	 * The points, a time bonus of 5 with 5 seconds or more left and a moves bonus of 5 within the
	 * labyrinth's minimum of moves; the time stored is the time used.
	 */
	private void updatePoints()
	{
		// Example: 12 seconds left and 14 moves against a minimum of 15 give 5 + 5 = 10 bonus
		// points in slot 1, next to the level's points in slot 0.
		int tb = General.lbTimeLeft >= 5 ? 5 : 0;
		int mb = General.lbMoves <= MINIMUM_AMOUNT_OF_MOVES[General.level] ? 5 : 0;

		General.lbPoints[General.level][0] = Score.LB_POINTS[General.level];
		General.lbPoints[General.level][1] = tb + mb;
		General.lbTime[General.level] = Score.LB_TIME[General.level] - General.lbTimeLeft;
	}

	/**
	 * Draws the cells, then the walls over them: a wall of WALL pixels on each cell edge that has
	 * one, so the board is a cell grid plus WALL pixels.
	 */
	private void paintBoard()
	{
		Sprite floor = ResourceManager.getSprite(2101);
		Sprite vWall = ResourceManager.getSprite(2102);
		Sprite hWall = ResourceManager.getSprite(2103);
		Font font = (Font) ResourceManager.getResourceItem(2119);
		int cw = floor.getWidth();
		int ch = floor.getHeight();
		// Cells are drawn half a wall in, so each wall drawn at a grid line straddles the edge
		// between two cells.
		int half = WALL >> 1;

		for (int i = 0; i < cells.length; i++)
		{
			int v = cells[i];
			int x = (i % COLUMNS_NB) * cw + half;
			int y = (i / COLUMNS_NB) * ch + half;

			PaintHandler.drawSprite(floor, x, y);
			if ((v & EM) != 0)
				drawCentred(ResourceManager.getSprite(2105), x, y, cw, ch);
			for (int c = 0; c < QM_FLAGS.length; c++)
			{
				if ((v & EM_FLAGS[c]) != 0)
					drawCentred(ResourceManager.getSprite(EM_SPRITES[c]), x, y, cw, ch);
				if ((v & QM_FLAGS[c]) != 0)
				{
					drawCentred(ResourceManager.getSprite(QM_SPRITES[c]), x, y, cw, ch);
					PaintHandler.drawText("?", x + ((cw - font.getStringWidth("?")) >> 1), y + ((ch - font.getHeight()) >> 1), font);
				}
			}
			// One arrow sprite serves every side of the cell: the other sprite is used when any of
			// LRA, TRA, RRA or BRA is set.
			Sprite arrow = ResourceManager.getSprite((v & (LRA | TRA | RRA | BRA)) != 0 ? 2115 : 2114);
			int ax = (cw - arrow.getWidth()) >> 1;
			int ay = (ch - arrow.getHeight()) >> 1;
			// Each arrow sits against its own edge, inset by WALL so the wall does not cover it.
			if ((v & (LWA | LRA)) != 0)
				PaintHandler.drawSprite(arrow, x + WALL, y + ay);
			if ((v & (TWA | TRA)) != 0)
				PaintHandler.drawSprite(arrow, x + ax, y + WALL);
			if ((v & (RWA | RRA)) != 0)
				PaintHandler.drawSprite(arrow, x + cw - WALL - arrow.getWidth(), y + ay);
			if ((v & (BWA | BRA)) != 0)
				PaintHandler.drawSprite(arrow, x + ax, y + ch - WALL - arrow.getHeight());
			if ((v & SB) != 0)
				drawCentred(ResourceManager.getSprite(2116), x, y, cw, ch);
			if ((v & MB) != 0)
				drawCentred(ResourceManager.getSprite(2117), x, y, cw, ch);
			// The ball is drawn last in its cell so nothing else in the cell covers it.
			if ((v & BALL) != 0)
				drawCentred(ResourceManager.getSprite(2104), x, y, cw, ch);
		}

		// Walls go in a second pass so no floor drawn later covers them; a right wall lands on the
		// next cell's left grid line, where that cell's left wall would be.
		for (int i = 0; i < cells.length; i++)
		{
			int x = (i % COLUMNS_NB) * cw;
			int y = (i / COLUMNS_NB) * ch;

			if ((cells[i] & LW) != 0)
				PaintHandler.drawSprite(vWall, x, y);
			if ((cells[i] & RW) != 0)
				PaintHandler.drawSprite(vWall, x + cw, y);
			if ((cells[i] & TW) != 0)
				PaintHandler.drawSprite(hWall, x, y);
			if ((cells[i] & BW) != 0)
				PaintHandler.drawSprite(hWall, x, y + ch);
		}
	}

	private void drawCentred(Sprite sprite, int x, int y, int cw, int ch)
	{
		// Halves the spare room on each axis: a 20-pixel sprite in a 32-pixel cell goes 6 pixels
		// in.
		PaintHandler.drawSprite(sprite, x + ((cw - sprite.getWidth()) >> 1), y + ((ch - sprite.getHeight()) >> 1));
	}
}
