/*
 * Runs the parking escape mini game as a sequence of rounds whose progress lives in static General
 * fields. On entry it shows the background, plays an intro animation and opens a popup; when the
 * intro ends it builds the ParkingControl, the HUD and the key handling, and starts a one-second
 * timer. Each tick counts the time down and each car move bumps the move count. When a layout is
 * solved or time runs out, updateLevel scores the round, resets time and moves, and either loads
 * the next round or, after the last one, marks the game done and shows results that lead on to
 * SkyMath.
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
import usercode.controls.HudControl;
import usercode.controls.ParkingControl;

/**
 * Parking escape mini game
 */
public class ParkingEscape extends State implements IParkingEscape {
	//UI Text/Images
	private final byte BACK_IDX = 0;
	private final byte PARKING_AREA_IDX = 0;
	
	public static IStateBuilder getStateCreator() {
		return new IStateBuilder() {
			public State getState() {
				return new ParkingEscape();
			}
		};
	}
	
	protected void setResourceHandler() {
		resourceHandler = 1912;
	}
	
	public void entryState() {
		// Marks this mini game as the current one in shared state.
		General.currentMinigame = 1;
		inputMode = 23;
		RawAnimation raw = (RawAnimation) ResourceManager.getResourceItem(1801);
		Rectangle backRect = raw.getControl(BACK_IDX, 0).getBounds();
		parkingBackAni = new Animation(raw, backRect);
		parentControl.addChildControl(parkingBackAni);
		parkingBackAni.alignToParent(3, true);
		parkingZoneAni = new Animation(1802, Utils.activeBounds);
		parentControl.addChildControl(parkingZoneAni);
		parkingZoneAni.alignToParent(3, true);
		// The end of the intro animation is what triggers the first init, so the board appears
		// only after it plays.
		parkingZoneAni.endEvent.addProcessor(this);
		parkingZoneAni.start(0, 1, 4);

		// Created here but started only once the intro ends.
		oneSecondTimer = new Timer(1000, true);
		oneSecondTimer.tickEvent.addProcessor(this);
		// The full intro text popup is shown only the first time; the flag then stays set, and
		// later entries show just the round popup (text 1177+peRound).
		if ( General.wasPopupShown[Popup.TYPE_PARKING_MG] == 0) {
			Popup.ShowPopup(stateHandler, 1629+GameMap.selLanguage, Popup.TYPE_PARKING_MG);
			General.wasPopupShown[Popup.TYPE_PARKING_MG] = 1;
			softBarControl.setLabels(1103+GameMap.selLanguage, 1099+GameMap.selLanguage);
		} else {
			//for other rounds just shows the round 
			Popup.ShowPopup(stateHandler, 1177+General.peRound, Popup.TYPE_PARKING_MG, true);
			softBarControl.setLabels(1103+GameMap.selLanguage, 1099+GameMap.selLanguage);
		}

		SoundManager.playSound(1791, -1);
	}
	
	public void disposeState() {
		// Stops the timer so no tick reaches this state after it leaves, and drops the key handler
		// added after the intro.
		oneSecondTimer.kill();
		oneSecondTimer = null;
		WindowManager.KEY_PRESSED_EVENT.removeProcessor(this);
	}
	
	private void init(boolean generate) {
		// Any previous board is disposed first, so the star key can rebuild the round in place.
		if (parkingControl != null) {
			parkingControl.dispose();
			parkingControl = null;
		}
		// The board area is the PARKING_AREA_IDX control of the intro's last frame, placed at the
		// left edge of the active area and at half its height.
		parkingArea = parkingZoneAni.data.getControl(parkingZoneAni.data.getCountFrames() - 1, PARKING_AREA_IDX).getBounds();
		parkingArea.moveTo(Utils.activeBounds.left, Utils.activeBounds.height / 2);
		// Flat round index, e.g. level 2 with ROUNDS of 3 and round 1 gives 7.
		int level = (General.level*General.ROUNDS+General.peRound);
		byte[] levelInfo = null;
		// A resumed game uses its saved layout once; clearing the flag makes later rounds load
		// from LEVEL_INFO.
		if (General.fromResume) {
			levelInfo = General.peLevelInfo;
			General.fromResume = false;
		}else
			levelInfo = LEVEL_INFO[level];
		parkingControl = new ParkingControl(parkingArea, levelInfo, SELECTION_TYPES, 
											CAR_TYPES, EXIT_TYPES, generate);
		parkingControl.endEvent.addProcessor(this);
		parkingControl.movingEvent.addProcessor(this);
		parentControl.insertChildControl(parkingControl, 2);
		parkingControl.alignToParent(3, true);
	}
	
	public void processEvent(EventArgs args) {
		if (args.event == WindowManager.KEY_PRESSED_EVENT) {
					switch (args.keyCode) {
				case WindowManager.KEY_STAR:
					// Rebuilds the same round with generate false.
					init(false);
					break;
				case WindowManager.KEY_SOFT_RIGHT:
					Menu.goToMenu(Menu.TYPE_FEATURES_MENU);
					break;
				default:
					break;
			}
		} else if (args.event == parkingZoneAni.endEvent) {
			// intro Animation ended
			init(true);	
			// The HUD has to exist before the two label updates below, which write into it.
			hudControl = new HudControl(Utils.screenBounds);
			parentControl.addChildControl(hudControl);
			hudControl.alignToParent(12, true);
			//first update
			updateTimeLabel();
			updateMovesLabel();
			oneSecondTimer.start();
			// Keys are handled only after the intro, so presses during the animation are ignored.
			WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
		} else if (args.event == parkingControl.endEvent) {
			//update Points
			updateLevel(true);
		} else if (args.event == parkingControl.movingEvent) {
			// the car was moved
			General.peMoves++;
			updateMovesLabel();	
		} else if (args.event == oneSecondTimer.tickEvent) {
			updateTimeLabel();
		}
	}
	private void updateMovesLabel(){
		// The localized prefix is fetched once and cached.
		if(movesStr == null)movesStr = ResourceManager.getString(1139+GameMap.selLanguage).getNativeString();
		hudControl.updateLeftLabel(new AString(movesStr+General.peMoves));
	}
	private void updateTimeLabel(){
		int minutes = General.peTimeLeft / 60;
		int seconds = General.peTimeLeft % 60;
		// At zero the round ends unsolved, and no label is drawn.
		if(General.peTimeLeft == 0){
			//finish MG
			updateLevel(false);
			return;
		}
		// Shows the value before the decrement, zero padded, e.g. 75 seconds gives 01:15 and
		// leaves 74.
		hudControl.updateRightLabel(new AString("" + 
				(minutes > 9 ? ("" + minutes) : ("0" + minutes)) + ":" + (seconds > 9 ? ("" + seconds) : ("0" + seconds))));
		General.peTimeLeft--;
		// The right label flickers once 10 or fewer seconds remain.
		hudControl.updateFlickers(false,(General.peTimeLeft <= 10));
	}
	//to manage the control when the player actually finish the level or when its out of time
	private void updateLevel(boolean parkingFinished){
		// Points are recorded only for a solved board, and before peRound advances, so they land
		// in the finished round's slots.
		if(parkingFinished)
			updatePoints();
		General.peTimeLeft = Score.PE_TIME[General.level];
		General.peRound++;
		General.peMoves = 0;

		// After the last round the counter wraps to 0 for the next play, and the results popup is
		// given SkyMath as its next state.
		if (General.peRound >= General.ROUNDS ) {
			General.peRound = 0;
			General.setMGCompleted((byte)1);
			ResultsPopup.ShowResults(SkyMath.stateHandler, Score.getPELevelScore(General.level), Score.getPELevelBonus(General.level),ResultsPopup.TYPE_PARKING_MG);
		} else {
			init(true);
			// This also takes one second off the freshly reset time.
			updateTimeLabel();
			updateMovesLabel();
			Popup.ShowPopup(stateHandler, 
							1177+General.peRound, Popup.TYPE_PARKING_MG,true);
		}
	}

	public void updatePoints(){
		int tb = 0;//time bonus
		int mb = 0;//move bonus
		// Bonus: 5 if at least 5 seconds remain, plus 3 if the moves do not exceed this round's
		// minimum.
		if(General.peTimeLeft >= 5)	tb = 5; //time_bonus
		if(General.peMoves <= MINIMUM_AMOUNT_OF_MOVES[(General.level*General.ROUNDS+General.peRound)])	mb = 3;

		// Each round owns two slots: base points at round*2 and bonus at round*2+1, e.g. round 2
		// uses 4 and 5.
		General.pePoints[General.level][(General.peRound<<1)] = Score.PE_POINTS[General.level];
		General.pePoints[General.level][(General.peRound<<1)+1] = tb + mb;
		// Stores the elapsed seconds, the full time minus what is left.
		General.peTime[General.level][General.peRound] = Score.PE_TIME[General.level]-General.peTimeLeft;
	}
	
	public ParkingEscape() {
	}

	
	// Parking escape mini game tools
	Animation parkingBackAni;
	Animation parkingZoneAni;
	ParkingControl parkingControl;
	Rectangle parkingArea;
	HudControl hudControl; //MG HUD - STRINGS with info
	Timer oneSecondTimer;
	String movesStr;	

	public static int stateHandler = StateMachine.registerState(getStateCreator());
}
