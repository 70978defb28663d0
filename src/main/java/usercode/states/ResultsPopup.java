/*
 * Shows the results at the end of a minigame. ShowResults stores the next state, type, result and
 * bonus in static fields and switches here. entryState builds labels from a copied animation
 * resource, picking the icon and title by type, and adds a robot animation. When the robot
 * animation ends, the fill timer starts. Each tick raises the score tube toward result, then a
 * bonus tube stacked above it toward bonus, then shows the total. If the total is over
 * LIGHT_TRESHHOLD, a bulb blinks. Fire or the left soft key hands off to TimeResults at any point.
 */
package usercode.states;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.Timer;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.RawAnimation;
import com.garsazo.sapi.Animation;
import com.garsazo.sapi.AnimationControl;
import com.garsazo.sapi.Label;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.AString;
import com.garsazo.utils.Utils;

import usercode.controls.Tube;

public class ResultsPopup extends State
{
    /**
     * Indices passed as the second argument of raw.getControl(0, ...), each naming the control
     * whose sprite or bounds is used.
     */
    private final int ICON_IDX = 1;
    private final int MINIGAME_RECT_IDX = 6; 
    private final int RESULTS_RECT_IDX = 7; 
    private final int BULB_IDX = 5; 
    private final int ROBOT_ANI_RECT = 8; 
    private final int TUBE_RECT = 4; 
    private final int SCORE_PERCENT_IDX = 9; 
    private final int BONUS_PERCENT_IDX = 10; 
    private final int TOTAL_PERCENT_IDX = 11;	

	
	/**
	 * Type values index MINIGAME_ICONS and MINIGAME_TITLES; TYPE_LINKS_MG (2) selects icon 645 and
	 * title 1151 plus the language offset.
	 */
	public final static int TYPE_PARKING_MG = 0;
	public final static int TYPE_LABYRINTH_MG = 1;
	public final static int TYPE_LINKS_MG = 2;
	public final static int TYPE_ROADBLOCKS_MG = 3;
	public final static int TYPE_SEQUENCE_MG = 4;
	public final static int TYPE_SKYMATH_MG = 5;
    
    public final static int TYPE_ROUND = 6;
    
    private final int[] MINIGAME_ICONS	= {646, 644, 645, 647, 648, 649};
    /**
     * These ids are computed when the instance is built, so they use the language selected at that
     * moment.
     */
    private final int[] MINIGAME_TITLES	= {1143 + GameMap.selLanguage, 1153 + GameMap.selLanguage, 1151 + GameMap.selLanguage, 1147 + GameMap.selLanguage, 1149 + GameMap.selLanguage, 1145 + GameMap.selLanguage};
    
    /**
     * With STEP 10, a result of 75 rises by one step per tick: currentlevel goes 10, 20, ... 70,
     * then is clamped to 75. One more tick then finds the tube full and ends the phase.
     */
    private final int FILL_TIME						= 200;
    private final int LIGHT_TRESHHOLD				= 90;
    private final int STEP							= 10;
    /**
     * Each bulb tick increments switchIncrement. Counts 1 to 5 swap the sprite (odd 672, even 671)
     * and restart the timer. Count 6 stops it, so the bulb changes five times and ends on 672.
     */
    private final byte SWITCHES = 6; 
    
    /**
     * Static because ShowResults writes them before the transition creates a new instance, which
     * reads them in entryState.
     */
    public static int			nextStateHandler;
    private static int			type;
    private static int			result;
    private static int			bonus;

    private Animation			ani;
    private Animation			robotAni;

    private Label				title;
    private Label				results;

    private Label				scorePercent;
    private Label				bonusPercent;
    private Label				totalPercent;

    private RawAnimation		raw;

    private Timer				fillTimer;
    private Timer				bulbTimer;
    private byte switchIncrement = 0;

    private Tube				filledScore;
    private Tube				filledBonus;

    /**
     * One counter is shared by both phases. It is reset to 0 on entry and again when the score
     * phase hands over to the bonus phase.
     */
    private static int			currentlevel;
    private AnimationControl	bulb;

    /**
     * False while the score tube fills, true while the bonus tube fills; processEvent passes it to
     * fillTube.
     */
    private boolean	fillMode	= false;
    
    
    
	protected void setResourceHandler()
	{
		resourceHandler = 1909;
	}
	
	public static int stateHandler = StateMachine.registerState(getStateCreator());
	public static IStateBuilder getStateCreator()
	{
		return new IStateBuilder()
		{
			public State getState()
			{
				return new ResultsPopup();
			}
		};
	}

	
    public void entryState()
    {
    	inputMode = 23;
    	currentlevel = 0;
    	
        // Only this copy has its icon control changed. raw is reassigned to the robot resource
        // further down, so after that the copy is reachable only through ani.
        raw = RawAnimation.createCopy((RawAnimation) ResourceManager.getResourceItem(1839));

        ani = new Animation(raw, new Rectangle(0, 0, Utils.screenBounds.width, Utils.activeBounds.height));
        bulb = raw.getControl(0, BULB_IDX);
        raw.getControl(0, ICON_IDX).setSprite(ResourceManager.getSprite(MINIGAME_ICONS[type]));
        
        title = new Label(raw.getControl(0, MINIGAME_RECT_IDX).getBounds(), ResourceManager.getString(MINIGAME_TITLES[type]), (Font) ResourceManager.getResourceItem(1074), 18);
        ani.addChildControl(title);
        
        results = new Label(raw.getControl(0, RESULTS_RECT_IDX).getBounds(), ResourceManager.getString(1183 + GameMap.selLanguage), (Font) ResourceManager.getResourceItem(1074), 18);
        ani.addChildControl(results);

        // The percent labels start hidden and appear in order: score when the robot animation
        // ends, bonus when the score tube is full, total when the bonus tube is full.
        scorePercent = new Label(raw.getControl(0, SCORE_PERCENT_IDX).getBounds(), new AString("0%"), (Font) ResourceManager.getResourceItem(1074), 18);
        ani.addChildControl(scorePercent);
        scorePercent.setVisible(false);
        
        bonusPercent = new Label(raw.getControl(0, BONUS_PERCENT_IDX).getBounds(), new AString("0%"), (Font) ResourceManager.getResourceItem(1074), 18);
        ani.addChildControl(bonusPercent);
        bonusPercent.setVisible(false);
        
        totalPercent = new Label(raw.getControl(0, TOTAL_PERCENT_IDX).getBounds(), new AString("0%"), (Font) ResourceManager.getResourceItem(1074), 18);
        ani.addChildControl(totalPercent);
        totalPercent.setVisible(false);
 
        parentControl.addChildControl(ani);
        ani.alignToParent(3, true);

        // These bounds must be read before raw is reassigned to the robot resource in the next
        // steps.
        Rectangle robotRect = raw.getControl(0, ROBOT_ANI_RECT).getBounds();
        Rectangle tubeRect = raw.getControl(0, TUBE_RECT).getBounds();

        raw = (RawAnimation) ResourceManager.getResourceItem(1840);
        robotAni = new Animation(raw, robotRect);

        ani.addChildControl(robotAni);

        robotAni.start(0, 1, 4, true);
        // This end event is what starts the fill timer and reveals the score label.
        robotAni.endEvent.addProcessor(this);

        fillTimer = new Timer(FILL_TIME, true);
        fillTimer.tickEvent.addProcessor(this);

        // The score tube starts at level 0. The bonus tube is created only once the score phase
        // completes.
        filledScore = new Tube(tubeRect, 0, 676);
        ani.addChildControl(filledScore);

        softBarControl.setLabels(1103 + GameMap.selLanguage, 0xffffffff);
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
		WindowManager.KEY_REPEATED_EVENT.addProcessor(this);
    }

    public void processEvent(EventArgs args)
    {

		// Keys are handled in every phase, so the player can leave before the tubes or the bulb
		// finish.
		if(args.event == WindowManager.KEY_PRESSED_EVENT || args.event == WindowManager.KEY_REPEATED_EVENT)
		{
			switch(args.keyCode)
            {
				case WindowManager.KEY_FIRE:
		        case WindowManager.KEY_SOFT_LEFT:
		        {
		        	TimeResults.showTimeResults(nextStateHandler, type);
					break;
		        }
		        default:
		        	break;
           }
			
		}
        else if (fillTimer != null && args.event == fillTimer.tickEvent)
        {
        	// fillTube returns true when the current phase is done. After the score phase, it
        	// switches to bonus mode and adds the bonus tube. After the bonus phase, it kills the
        	// timer and nulls it, so the null check above ignores later ticks.
        	if(fillTube(fillMode))
        	{
        		if(fillMode)
        		{
        			fillTimer.kill();
        			fillTimer = null;
        		}
        		else
        		{
        			fillMode = true;
                    // Percent points are used as pixels, as in fillTube. With a tube bottom at
                    // 200, result 60 and bonus 20, the bonus tube spans 120 to 140, directly above
                    // the score fill at 140 to 200.
                    filledBonus = new Tube(new Rectangle(filledScore.bounds.left, (filledScore.bounds.top + filledScore.bounds.height) - result - bonus, filledScore.bounds.width, bonus), 0, 677);
                    ani.addChildControl(filledBonus);
        		}
        	}
        	
        }
        else if (args.event == robotAni.endEvent)
        {
            fillTimer.start();
            scorePercent.setVisible(true);
        }
        else if (args.event == bulbTimer.tickEvent)
        {
        	++this.switchIncrement;	
        	
            if (this.switchIncrement < SWITCHES)
            {
                bulb.setSprite((switchIncrement % 2 == 0 ? ResourceManager.getSprite(671) : ResourceManager.getSprite(672)));

                ani.invalidate();
                bulbTimer.start();
            }

        }
    }

    /**
     * Callers pass the state that should follow the results and the type used for the icon and
     * title.
     */
    public static void ShowResults(int nextState, int _result, int _bonus, int _type)
    {
        nextStateHandler = nextState;
        type = _type;
        result = _result;
        bonus = _bonus;
        StateMachine.transitTo(stateHandler, false);
    }


    /**
     * Kills whichever timers still exist and removes the key processors, so no tick or key reaches
     * a disposed popup.
     */
    public void disposeState()
    {
        super.disposeState();

        if (fillTimer != null)
        {
            fillTimer.kill();
            fillTimer = null;
        }

        if (bulbTimer != null)
        {
            bulbTimer.kill();
            bulbTimer = null;
        }
        
        WindowManager.KEY_PRESSED_EVENT.removeProcessor(this);
        WindowManager.KEY_REPEATED_EVENT.removeProcessor(this);
    }

    /**
     * Advances one step per call and returns true only on the call that finds the tube already at
     * its target. In the score phase, the score label follows the rising fill top. On completion,
     * the bonus label starts at the score label's height. In the bonus phase, the bonus label
     * tracks the bonus fill top; on completion, the total is shown and the bulb is lit if the
     * total qualifies.
     */
    private boolean fillTube(boolean fillStyle)
    {
    	if(fillStyle == false)
    	{
    		if(filledScore.getLevel() < result)
    		{
    			System.out.println("increment level");
    			currentlevel+=STEP;
    			
        		if(currentlevel > result)
        		{
        			currentlevel = result;
        		}
        		
    			filledScore.setLevel(currentlevel);
    			// This is the fill top in pixels: a bottom of 200 with level 30 gives 170. The
    			// label only ever moves up, never below its starting position.
    			int newTop = (filledScore.bounds.top + filledScore.bounds.height) - currentlevel;
    			
    			if (newTop < scorePercent.bounds.top)
                {
                    scorePercent.bounds.top = newTop;
                }

    			scorePercent.setText(new AString(currentlevel + "%"));
    			
                ani.invalidate();
    			
        		return false;
    		}
    		else
    		{
    			currentlevel = 0;
    			bonusPercent.bounds.top = scorePercent.bounds.top;
    			bonusPercent.setVisible(true);
    			
    			return true;
    		}
        	
    	}
    	else
    	{ 
    		if(filledBonus.getLevel() < bonus)
    		{
    			System.out.println("increment bonus");
    			currentlevel+=STEP;
    			
        		if(currentlevel > bonus)
        		{
        			currentlevel = bonus;
        		}
        		
        		filledBonus.setLevel(currentlevel);
        		bonusPercent.bounds.top = (filledBonus.bounds.top + filledBonus.bounds.height) - currentlevel;
                bonusPercent.setText(new AString("+" + currentlevel + "%")); 
                
                ani.invalidate();
        		return false;
    		}
    		else
    		{
    			// The comparison is strict: a total of 90 leaves the bulb off, and 91 lights it.
    			if(result + bonus > LIGHT_TRESHHOLD)
    			{
    				lightBulb();
    			}
    			
    			totalPercent.setVisible(true);
    			totalPercent.setText(new AString((result+bonus) + "%")); 
        		return true;
    		}

    	}

    }

    /**
     * Starts the bulb timer; each tick is handled in processEvent, which restarts it until
     * SWITCHES is reached.
     */
    private void lightBulb()
    {
        bulbTimer = new Timer(FILL_TIME, false);
        bulbTimer.start();
        bulbTimer.tickEvent.addProcessor(this);
    }

    
}
