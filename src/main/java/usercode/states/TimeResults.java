/*
 * Shows the times of a finished minigame and then moves on to a state chosen by the caller.
 * showTimeResults stores the result type and the next state in static fields before switching to
 * this state, and entryState reads both when it builds the screen. Times come from per-minigame
 * tables in General, indexed by General.level and, for the multi-round games, also by round. The
 * result labels are built first and then stacked and centred vertically once their total height is
 * known. The fire key or the left soft key leaves.
 */
package usercode.states;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.Font;
import com.garsazo.sapi.Label;
import com.garsazo.sapi.SpriteControl;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.AString;
import com.garsazo.utils.Utils;

import usercode.General;

public class TimeResults extends State{
	public static int stateHandler;
	static{
		// Runs once when the class is initialised; showTimeResults transits to this handle.
		stateHandler = StateMachine.registerState(getStateCreator());
	}
	
	public static final int TYPE_PARKING_MG = 0;
	public static final int TYPE_LABYRINTH_MG = 1;
	public static final int TYPE_LINKS_MG = 2;
	public static final int TYPE_ROADBLOCKS_MG = 3;
	public static final int TYPE_SEQUENCE_MG = 4;
	public static final int TYPE_SKYMATH_MG = 5;
	public static final int TYPE_ROUND = 6;
	
	/**
	 * Both fields are written by showTimeResults before the transition, so entryState and
	 * processEvent see the values for the current visit.
	 */
	public static int type;
	public static int nextStateHandler;

	public Label[] labels;
	
	public static IStateBuilder getStateCreator(){
		return new IStateBuilder() {
			@Override
			public State getState() {
				return new TimeResults();
			}
		};
	}

	@Override
	protected void setResourceHandler() {
		resourceHandler = 1910;
	}
	
	@Override
	public void entryState() {
		inputMode = 23;
		//Sprite view
		SpriteControl back = new SpriteControl(Utils.screenBounds, ResourceManager.getSprite(568));
		parentControl.addChildControl(back);
		back.alignToParent(60, true);
		
		//Text
		Font font = (Font)ResourceManager.getResourceItem(1074);
		int top = 0;
		AString str;
		switch (type) {
		case TYPE_PARKING_MG: 
			// Multi-round games get General.ROUNDS labels, one per round, each reading that
			// round's time at the current level.
			labels = new Label[General.ROUNDS];
			for (int i = 0; i < labels.length; i++) {
				str = new AString("Round " + (i + 1) + " time: " +  General.peTime[General.level][i] + " sec");
				// Each label is as wide as its text and one font line high; its top is overwritten
				// later when the labels are centred.
				labels[i] = new Label(new Rectangle(0, top, font.getStringWidth(str), font.getHeight()), str, font, 18);
			}
			break;
		case TYPE_LABYRINTH_MG:
			// Labyrinth and links keep a single time per level, so only one label is made.
			labels = new Label[1];
			str = new AString("Time: " + General.lbTime[General.level]+ " sec");
			labels[0] = new Label(new Rectangle(0, top, font.getStringWidth(str), font.getHeight()), str, font, 18);
			break;
		case TYPE_LINKS_MG: 
			labels = new Label[1];
			str = new AString("Time: " + General.lnTime[General.level] + " sec");
			labels[0] = new Label(new Rectangle(0, top, font.getStringWidth(str), font.getHeight()), str, font, 18);
			break;
		case TYPE_ROADBLOCKS_MG: 
			labels = new Label[General.ROUNDS];
			for (int i = 0; i < labels.length; i++) {
				str = new AString("Round " + (i + 1) + " time: " +  General.rbTime[General.level][i] + " sec");
				labels[i] = new Label(new Rectangle(0, top, font.getStringWidth(str), font.getHeight()), str, font, 18);
			}
			break;
		case TYPE_SEQUENCE_MG: 
			labels = new Label[General.ROUNDS];
			for (int i = 0; i < labels.length; i++) {
				str = new AString("Round " + (i + 1) + " time: " +  General.seTime[General.level][i] + " sec");
				labels[i] = new Label(new Rectangle(0, top, font.getStringWidth(str), font.getHeight()), str, font, 18);
			}
			break;
		case TYPE_SKYMATH_MG: 
			labels = new Label[General.ROUNDS];
			for (int i = 0; i < labels.length; i++) {
				str = new AString("Round " + (i + 1) + " time: " +  General.smTime[General.level][i] + " sec");
				labels[i] = new Label(new Rectangle(0, top, font.getStringWidth(str), font.getHeight()), str, font, 18);
			}
			break;
		}
		
		//Game Name...
		AString strGameName;
		// Levels 0 to 3 each map to a name string in the selected language; any other level gets
		// an empty name.
		switch (General.level) {
			case 0: strGameName = ResourceManager.getString(1185 + GameMap.selLanguage);break;
			case 1: strGameName = ResourceManager.getString(1187 + GameMap.selLanguage);break;
			case 2: strGameName = ResourceManager.getString(1189 + GameMap.selLanguage);break;
			case 3: strGameName = ResourceManager.getString(1191 + GameMap.selLanguage);break;
			default: strGameName = new AString("");
		}
		Label lName = new Label(new Rectangle(0, 0, font.getStringWidth(strGameName), font.getHeight()), strGameName, font, 18);
		parentControl.addChildControl(lName);
		lName.alignToParent(17, true);

		int pHeight = 0;
		for (int i = 0; i < labels.length; i++) {
			pHeight += labels[i].bounds.height;
		}
		// Centres the label block vertically; e.g. a parent height of 320 and three 20-pixel
		// labels give pHeight 60 and top (320 - 60) >> 1 = 130.
		top = (parentControl.bounds.height - pHeight) >> 1;
		
		for (int i = 0; i < labels.length; i++) {
			labels[i].bounds.top = top;
			parentControl.addChildControl(labels[i]);
			labels[i].alignToParent(1, true);
			// Moves down by this label's own height so the next one starts right below it, giving
			// tops of 130, 150 and 170 in the example above.
			top += labels[i].bounds.height;
		}

		//Soft button
		setSoftButtons(1103 + GameMap.selLanguage, -1);
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
		
	}

	@Override
	public void processEvent(EventArgs args) {
		if (args.event == WindowManager.KEY_PRESSED_EVENT) {
			switch (args.keyCode) {
				// Both key codes go on to the state the minigame named.
				case WindowManager.KEY_FIRE:
				case WindowManager.KEY_SOFT_LEFT:
					StateMachine.transitTo(nextStateHandler, true);
					break;
			}
		}
	}
	
	public static void showTimeResults(int nextState, int resultType){
		type = resultType;
		nextStateHandler = nextState;
		StateMachine.transitTo(stateHandler, true);
	}

}
