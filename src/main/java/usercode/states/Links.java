/*
 * Runs the links minigame for General.level. It lays out a background, a LinksControl built from
 * the level's names, objects, right answers and type, a HintControl with the numbered hints, and a
 * HUD whose right label counts down from Score.LN_TIME. A one-second timer drives the countdown.
 * The left soft key, or the time reaching zero, scores the board through updatePoints, marks
 * minigame 4 done and shows the results popup. Fire toggles the hint and detaches the links
 * control from key presses while the hint is up.
 */
package usercode.states;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.Timer;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.RawAnimation;
import com.garsazo.media.SoundManager;
import com.garsazo.sapi.Animation;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.AString;
import com.garsazo.utils.Utils;

import usercode.General;
import usercode.Score;
import usercode.controls.HintControl;
import usercode.controls.HudControl;
import usercode.controls.LinksControl;

public class Links extends State
{
	public Links() { }

	static public int stateHandler							= StateMachine.registerState(getStateCreator());

	/**
	 * Instance field initializers run when the state object is built, so these text ids take
	 * GameMap.selLanguage as it is at that moment.
	 */
	private final int[][] LEVEL_NAMES						= 
	{
		{
			1193 + GameMap.selLanguage, 1195 + GameMap.selLanguage,
			1197 + GameMap.selLanguage, 1199 + GameMap.selLanguage
		},
		{
			1201 + GameMap.selLanguage, 1203 + GameMap.selLanguage,
			1205 + GameMap.selLanguage, 1207 + GameMap.selLanguage
		},
		{
			1209 + GameMap.selLanguage, 1211 + GameMap.selLanguage,
			1213 + GameMap.selLanguage, 1215 + GameMap.selLanguage
		},
		{
			1217 + GameMap.selLanguage, 1219 + GameMap.selLanguage,
			1221 + GameMap.selLanguage, 1223 + GameMap.selLanguage
		}
	};
	
	/**
	 * Row 1 is the only row whose ids shift with the language and the only level whose LEVEL_TYPE
	 * is 1; the other rows hold fixed resource ids.
	 */
	private final int[][] LEVEL_OBJECTS						=
	{
		{
			545, 543, 538, 552
		},
		{
			1225 + GameMap.selLanguage, 1227 + GameMap.selLanguage,
			1229 + GameMap.selLanguage, 1231 + GameMap.selLanguage
		},
		{
			533, 535, 534, 532
		},
		{
			547, 546, 548, 549
		}
		
	};
	/**
	 * Per level, one entry for each of the four objects, each a value from 0 to 3, passed
	 * unchanged to LinksControl.
	 */
	private final byte[][] LEVEL_RIGHT						=
	{
		{3,0,1,2},
		{2,3,0,1},
		{3,2,1,0},
		{1,0,3,2}
	};
	private final byte[] LEVEL_TYPE							=
	{
		0,
		1,
		0,
		0
	};
	
	/**
	 * Levels 0 and 2 have three hints and levels 1 and 3 have four; entryState joins them into one
	 * numbered text.
	 */
	private final int[][] HINTS								=
	{
		{1241 + GameMap.selLanguage, 1243 + GameMap.selLanguage,
		 1245 + GameMap.selLanguage},
		{1247 + GameMap.selLanguage, 1249 + GameMap.selLanguage,
		 1251 + GameMap.selLanguage, 1253 + GameMap.selLanguage},
		{1255 + GameMap.selLanguage, 1257 + GameMap.selLanguage,
		 1259 + GameMap.selLanguage},
		{1261 + GameMap.selLanguage, 1263 + GameMap.selLanguage,
		 1265 + GameMap.selLanguage, 1267 + GameMap.selLanguage},
	};
	
	static public IStateBuilder getStateCreator()
	{
		return new IStateBuilder() { public State getState() { return new Links(); } };
	}//end getStateCreator()
	
	protected void setResourceHandler() { resourceHandler = 1919; }
	
	private final int BKG_DRAWING_IDX					= 0;
	private final int SPACER							= 20;
	
	private HudControl hudControl;
	private LinksControl linx;
	private HintControl hint;
	private Timer hudTimer;
	private boolean isDone								= false;

	public void entryState()
	{
		inputMode = 23;
		General.currentMinigame = 4;
		
		RawAnimation bkgAniData										= ((RawAnimation) ResourceManager.getResourceItem(1830));
		Rectangle bkgRect											= bkgAniData.getControl(0,0).getBounds();
		
		int xOffset													= bkgRect.width - Utils.SCREEN_WIDTH >> 1;
		// Centers the background horizontally on the screen and vertically on the parent control;
		// e.g. a 280 high image in a 260 high parent gives yOffset 10 and moves the image 10 up.
		int yOffset													= bkgRect.height - parentControl.bounds.height >> 1;
		
		bkgRect.move(-xOffset, -yOffset);

		Animation bkgAni											= new Animation(bkgAniData, bkgRect);
		bkgAni.setAnchors(3);
		parentControl.addChildControl(bkgAni);
		
		hudControl													= new HudControl(Utils.screenBounds);
		hudControl.setAnchors(12);

		Rectangle bounds 											= new Rectangle(0, Utils.activeBounds.top, Utils.SCREEN_WIDTH, Utils.activeBounds.height);
		// fromResume is passed once and then cleared, so only the links control built right after
		// a resume receives true.
		linx														= new LinksControl(bounds, LEVEL_TYPE[General.level], LEVEL_NAMES[General.level], LEVEL_OBJECTS[General.level], LEVEL_RIGHT[General.level], General.fromResume);
		General.fromResume = false;
		parentControl.addChildControl(linx);
		linx.alignToParent(1, true);
		linx.updateChildsBounds();
		
		bounds														= Utils.activeBounds;
		AString text												= new AString("");
		
		// Builds text like 1. first, newline, 2. second, newline, 3. third: the first hint has no
		// leading newline, and each later one starts a new line with its one-based number.
		for(int hintNumber = 0; hintNumber < HINTS[General.level].length; ++hintNumber)
		{
			text.concat((hintNumber == 0) ? new AString("1. ") : new AString("\n" + (hintNumber + 1) + ". "));
			text.concat(ResourceManager.getString(HINTS[General.level][hintNumber]));
		}
		
		hint														= new HintControl(bounds, text);
		parentControl.addChildControl(hint);
		hint.alignToParent(3, true);
		
		parentControl.addChildControl(hudControl);
		
		General.lnTimeLeft										= Score.LN_TIME[General.level];
		
		hudTimer													= new Timer(1000, true);

		hudTimer.tickEvent.addProcessor(this);
		hudTimer.start();
		
		// Called once right away so the label shows the full time before the first tick; this call
		// also takes the first second off lnTimeLeft.
		updateTimeLabel();
		hudControl.hudLeft.setVisible(false);
		
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
		
		// The help popup appears only the first time this minigame starts. Otherwise the soft
		// labels are set here, and resumeState sets the same labels whenever the state resumes.
		if(General.wasPopupShown[Popup.TYPE_LINKS_MG] == 0)
		{
			Popup.ShowPopup(stateHandler, 1269 + GameMap.selLanguage, Popup.TYPE_LINKS_MG);
			General.wasPopupShown[Popup.TYPE_LINKS_MG] = 1;
		}
		else
		{
			softBarControl.setLabels(1117 + GameMap.selLanguage, 1099 + GameMap.selLanguage);
		}
		
		SoundManager.playSound(1792, -1);
		
	}//end entryState()
	
	public void resumeState()
	{
		super.resumeState();
		softBarControl.setLabels(1117 + GameMap.selLanguage, 1099 + GameMap.selLanguage);
	}//end resumeState()
	
	public void disposeState()
	{
		hudTimer.kill();
		hudTimer = null;
		
		WindowManager.KEY_PRESSED_EVENT.removeProcessor(this);
		
	}//end disposeState()
	
	public void processEvent(EventArgs args)
	{
		if(args.event == WindowManager.KEY_PRESSED_EVENT)
		{
			switch(args.keyCode)
			{
				case WindowManager.KEY_FIRE:
					
					// While the hint is visible the links control gets no key presses, so keys
					// cannot reach the board behind it; hiding the hint hooks it up again.
					hint.setVisible(!hint.isVisible);
					
					if(hint.isVisible) WindowManager.KEY_PRESSED_EVENT.removeProcessor(linx);
					else WindowManager.KEY_PRESSED_EVENT.addProcessor(linx);
				
				break;
					

				case WindowManager.KEY_SOFT_RIGHT:
					Menu.goToMenu(Menu.TYPE_FEATURES_MENU);
				break;
					
				case WindowManager.KEY_SOFT_LEFT:
				
					// isDone stops a second submit once the board has been scored, whether by this
					// key or by the timer.
					if(isDone) return;

					// The label update runs first and takes off one more second, so the time
					// stored by updatePoints counts that second as used.
					updateTimeLabel();
					updatePoints(linx.checkObjects());
					softBarControl.setLabels(1099 + GameMap.selLanguage, 1103 + GameMap.selLanguage);
					isDone														= true;
					General.setMGCompleted((byte) 4);
					ResultsPopup.ShowResults(Labyrinth.stateHandler, Score.getLNLevelScore(General.level), Score.getLNLevelBonus(General.level), ResultsPopup.TYPE_LINKS_MG);
					
				break;
					
			}//end switch(args.keyCode)
			
		}
		else if(args.event == hudTimer.tickEvent)
		{
			updateTimeLabel();
			
		}//end else if(args.event == hudTimer.tickEvent)
			
	}//end processEvent(EventArgs args)
	
	public void screenSizeChanged(Rectangle oldRect, Rectangle newRect)
	{
		super.screenSizeChanged(oldRect, newRect);
		
	}//end screenSizeChanged(Rectangle oldRect, Rectangle newRect)
	
	/**
	 * With the time at zero it finishes the round instead of drawing: it scores the board, swaps
	 * the soft labels, marks minigame 4 done and shows the results. Otherwise it draws the value
	 * before the decrement as mm:ss with two-digit padding (75 gives 01:15 and 9 gives 00:09). It
	 * then counts down one second and turns on the right flicker once 10 or fewer seconds remain.
	 */
	private void updateTimeLabel()
	{
		if(General.lnTimeLeft == 0)
		{
			updatePoints(linx.checkObjects());
			softBarControl.setLabels(1103 + GameMap.selLanguage, 1099 + GameMap.selLanguage);
			isDone														= true;
			General.setMGCompleted((byte) 4);
			ResultsPopup.ShowResults(Labyrinth.stateHandler, Score.getLNLevelScore(General.level), Score.getLNLevelBonus(General.level), ResultsPopup.TYPE_LINKS_MG);
			return;
		}//end if(General.lnTimeLeft == 0)
				
		int minutes													= General.lnTimeLeft / 60;
		int seconds													= General.lnTimeLeft % 60;
		
		hudControl.updateRightLabel(new AString("" + ( (minutes > 9) ? "" + minutes : "0" + minutes) + ":" + ((seconds > 9) ? "" + seconds : "0" + seconds)));
		
		General.lnTimeLeft--;
			
		hudControl.updateFlickers(false, General.lnTimeLeft <= 10);
		
	}//end updateTimeLabel()
	
	/**
	 * A result of 0 leaves earlier points untouched. Level points are LN_POINTS scaled by result
	 * out of 4, multiplying before dividing, e.g. 1000 * 3 / 4 = 750. The bonus is LN_BONUS only
	 * if at least 5 seconds remain. The stored time is the seconds used, e.g. LN_TIME 120 with 45
	 * left gives 75.
	 */
	public void updatePoints(byte result)
	{
		if(result == 0) return;
		
		int tb														= 0;
		
		if(General.lnTimeLeft >= 5) tb							= Score.LN_BONUS;
		
		General.lnPoints[General.level][0]		= Score.LN_POINTS[General.level] * result / 4;
		General.lnPoints[General.level][1]		= tb;
		General.lnTime[General.level]								= Score.LN_TIME[General.level] - General.lnTimeLeft;

		System.out.println("LEVEL POINTS: " + General.lnPoints[General.level][0]);
		System.out.println("BONUS POINTS: " + General.lnPoints[General.level][1]);
		
	}//end updatePoints(byte result)
}
