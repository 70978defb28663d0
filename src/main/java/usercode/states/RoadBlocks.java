/*
 * Runs a round of the road-blocks minigame. entryState centers the background, builds the play
 * control for the current level and round, and draws one ball per remaining life. It also starts a
 * one-second HUD timer and shows an intro popup the first time or a round popup between rounds.
 * Wins, losses and time-outs go through updateLevel. Each outcome retries the round with one life
 * fewer, advances to the next round, or after General.ROUNDS rounds shows the results and then
 * moves on to ParkingEscape. Progress lives in static General fields, so each restart re-enters
 * this state and rebuilds everything.
 */
package usercode.states;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.Timer;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.RawAnimation;
import com.garsazo.lcdui.Sprite;
import com.garsazo.media.SoundManager;
import com.garsazo.sapi.Animation;
import com.garsazo.sapi.SpriteControl;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.AString;
import com.garsazo.utils.Utils;

import usercode.General;
import usercode.Score;
import usercode.controls.HudControl;
import usercode.controls.RoadBlocksControl;

public class RoadBlocks extends State
{
    private final int BKG_DRAWING_IDX = 0;
    private HudControl hudControl;
    private RoadBlocksControl roadblox;
    /**
     * Row is General.level and column is General.rbRound; level 1, round 2 loads resource 1816.
     */
    private int[][] LEVELS = {{1811, 1812, 1813},
                              {1814, 1815, 1816},
                              {1817, 1818, 1819},
                              {1820, 1821, 1822}};
    
    private Timer  hudTimer;
    /**
     * Static because each restart creates a new instance. updateLevel sets it true on a round
     * advance and false on a lost life.
     */
    private static boolean        showRound = false;
	protected void setResourceHandler()
	{
		resourceHandler = 1911;
	}
	
	public static int stateHandler = StateMachine.registerState(getStateCreator());
	public static IStateBuilder getStateCreator()
	{
		return new IStateBuilder()
		{
			public State getState()
			{
				return new RoadBlocks();
			}
		};
	}
	
	public void entryState()
	{
		inputMode = 23;
		General.currentMinigame = 0;
		
		RawAnimation bkgAniData = (RawAnimation) ResourceManager.getResourceItem(1810);
		
		Rectangle bkgRect = bkgAniData.getControl(0, BKG_DRAWING_IDX).getBounds();
		
		// Centers an oversized background: a width of 280 on a 240 screen gives xOffset 20, so it
		// shifts 20 left. The shift halves and rounds down.
		int xOffset = (bkgRect.width-Utils.SCREEN_WIDTH) >> 1;
		int yOffset = (bkgRect.height-Utils.SCREEN_HEIGHT) >> 1;
		
		bkgRect.move(-xOffset, -yOffset);
		
		Animation bkgAni = new Animation(bkgAniData, bkgRect);
		bkgAni.setAnchors(3);
		
		// The resume flag reaches the control once and is cleared right after, so later restarts
		// start the round fresh.
		roadblox = new RoadBlocksControl(Utils.screenBounds, LEVELS[General.level][General.rbRound],General.fromResume);
		
		General.fromResume = false;
		
		roadblox.setAnchors(3);
		roadblox.winEvent.addProcessor(this);
		roadblox.loseEvent.addProcessor(this);
		
		hudControl = new HudControl(Utils.screenBounds);
		hudControl.setAnchors(12);
		
		Sprite ball = (Sprite)ResourceManager.getResourceItem(713);
		// Balls are spaced two ball widths apart: a width of 8 puts them at offsets 0, 16 and 32.
		// When rbLives is 0 the loop never runs, so there is no division by zero.
		int offset = ball.getWidth() * 2;
		Rectangle bounds;
		SpriteControl life;
		
		for (int i=0;i<General.rbLives;i++)
		{
			bounds = new Rectangle(hudControl.leftLabel.bounds.left + (i*offset), hudControl.leftLabel.bounds.top, hudControl.leftLabel.bounds.width/General.rbLives, hudControl.leftLabel.bounds.height);
			life   = new SpriteControl(bounds, ball);
			
			hudControl.hudLeft.addChildControl(life);
		}
		
		parentControl.addChildControl(bkgAni);
		parentControl.addChildControl(roadblox);
		parentControl.addChildControl(hudControl);
		
		hudTimer = new Timer(1000, true);
		hudTimer.tickEvent.addProcessor(this);	

		// The intro popup appears only while its flag is 0 and is marked as shown immediately, so
		// it is shown once.
		if (General.wasPopupShown[Popup.TYPE_ROADBLOCKS_MG] == 0)
		{
			Popup.ShowPopup(stateHandler, new int[] { 704, 700, 753, 711 }, 
					new AString[] { ResourceManager.getString(1621+ GameMap.selLanguage), ResourceManager.getString(1623+ GameMap.selLanguage), ResourceManager.getString(1625+ GameMap.selLanguage), 
							    ResourceManager.getString(1627+ GameMap.selLanguage) }, Popup.TYPE_ROADBLOCKS_MG);
        		General.wasPopupShown[Popup.TYPE_ROADBLOCKS_MG] = 1;
		}
        	else
        	if (showRound)
        	{
        		Popup.ShowPopup(stateHandler, 1177 + General.rbRound, Popup.TYPE_ROADBLOCKS_MG, true);
        		setSoftButtons(1103+ GameMap.selLanguage, 1099+ GameMap.selLanguage);
        	}
        	else
        		if (General.fromResume)
        			setSoftButtons(1103 + GameMap.selLanguage, 1099+ GameMap.selLanguage);
		
		hudTimer.start();
		updateTimeLabel();
		
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
		
		setSoftButtons(1103 + GameMap.selLanguage, 1099 + GameMap.selLanguage);
		
		SoundManager.playSound(1790, -1);
	}
	
	public void resumeState()
	{
		super.resumeState();
		
		setSoftButtons(1103 + GameMap.selLanguage, 1099 + GameMap.selLanguage);
	}
	
	public void disposeState()
	{
		super.disposeState();
		
		hudTimer.kill();
		hudTimer = null;
		
		WindowManager.KEY_PRESSED_EVENT.removeProcessor(this);
	}
	

	/**
	 * Set by updateLevel. A loss that arrives after the round has already ended then neither
	 * retries nor costs another life.
	 */
	private boolean		m_bLevelFinished	= false;
    
	public void processEvent(EventArgs args)
	{
		if (args.event == roadblox.winEvent)
		{	
			updateLevel(true, true);
			
		}
		else
		if (args.event == roadblox.loseEvent)
		{
			if (m_bLevelFinished==false)
			{
				// A loss with lives left retries the round. With none left, the round ends without
				// points and play advances.
				if (General.rbLives>0)
				{
					updateLevel(false, false);
				}
				else
				{
					updateLevel(true, false);
				}
			}
		}

		else
		if (args.event == WindowManager.KEY_PRESSED_EVENT)
		{
			switch(args.keyCode)
	        	{
				case WindowManager.KEY_SOFT_RIGHT:
	        		{
					Menu.goToMenu(Menu.TYPE_FEATURES_MENU);
	        		
	        		break;
	        		}
	        		default:
	        			break;
	        	}
		}
		else
		if (args.event == hudTimer.tickEvent)
		{
			updateTimeLabel();
		}
		
		
	}
	
	/**
	 * rbTimeLeft holds the seconds remaining and counts down. A value of 75 shows "01:15".
	 * Reaching 0 shows "00:00", ends the round without points and stops the timer.
	 */
	private void updateTimeLabel()
	{
		int minutes = General.rbTimeLeft/60;
		int seconds = General.rbTimeLeft%60;
		
		if (General.rbTimeLeft == 0)
		{
			updateLevel(true, false);
			hudControl.updateRightLabel(new AString(""+(minutes > 9 ? ""+minutes: "0"+minutes) + ":"+ (seconds > 9 ? ""+seconds : "0"+seconds)));
			hudTimer.stop();
			return;
		}
		
		hudControl.updateRightLabel(new AString(""+(minutes > 9 ? ""+minutes: "0"+minutes) + ":"+ (seconds > 9 ? ""+seconds : "0"+seconds)));
		
		General.rbTimeLeft--;
		
		// Flickering starts once the decremented remaining time is 10 seconds or less.
		hudControl.updateFlickers(false, General.rbTimeLeft <= 10);
	}
	
	/**
	 * levelFinished true ends the round and scores it only when getPoints is true. Lives and time
	 * are reset and rbRound advances; after the last round it wraps to 0, marks minigame 0
	 * complete and shows results. levelFinished false costs a life and restarts the same round
	 * without the round popup.
	 */
	private void updateLevel(boolean levelFinished, boolean getPoints)
	{
		m_bLevelFinished	= levelFinished;
		
		if (levelFinished)
		{
			if (getPoints)
			{
				// Points are recorded before the lives, time and round are reset, so they reflect
				// the round just played.
				updatePoints();
			}
			
			General.rbLives = 3;
			General.rbTimeLeft = Score.RB_TIME[General.level];
			General.rbRound ++;
			
			if (General.rbRound >= General.ROUNDS)
			{
				General.rbRound = 0;
				
				General.setMGCompleted((byte) 0);
				
				ResultsPopup.ShowResults(ParkingEscape.stateHandler, Score.getRBLevelScore(General.level), 
													Score.getRBLevelBonus(General.level), ResultsPopup.TYPE_ROADBLOCKS_MG);
			}
			else
			{
				showRound = true;
				StateMachine.transitTo(stateHandler, true);
			}
		}
		else
		{
			General.rbLives --;
			showRound = false;
			StateMachine.transitTo(stateHandler, true);
		}
	}
	
	/**
	 * Each level row stores two entries per round: base points at index 2*round and bonus at
	 * 2*round+1. The bonus is 8 when at least 5 seconds remain, plus 5 per life; 2 lives and 12
	 * seconds give 18. rbTime records the seconds used.
	 */
	public void updatePoints()
	{
		int tb			= 0;

		if (General.rbTimeLeft >= 5)
			tb	= 8;
		
		int lb			= (General.rbLives*5);

		General.rbPoints[General.level][General.rbRound << 1]				= Score.RB_POINTS[General.level];
		General.rbPoints[General.level][(General.rbRound << 1) + 1]		= tb + lb;
		General.rbTime[General.level][General.rbRound]						= Score.RB_TIME[General.level] - General.rbTimeLeft;
		
		System.out.println("LEVEL POINTS: " + General.rbPoints[General.level][General.rbRound << 1]);
		System.out.println("BONUS POINTS: " + General.rbPoints[General.level][(General.rbRound << 1) + 1]);
	}
}
