/*
 * Asks whether to resume the interrupted minigame. entryState draws a white background, a
 * localized prompt and soft buttons. Fire or the left soft key sets General.fromResume and jumps
 * to the minigame matching General.currentMinigame. The right soft key returns to GameMap.
 */
package usercode.states;

import com.garsazo.engine.EventArgs;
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

public class ResumePopup extends State
{
	Label confirmation;

	protected void setResourceHandler()
	{
		resourceHandler = 1908;
	}

	public static int stateHandler = StateMachine.registerState(getStateCreator());

	public static IStateBuilder getStateCreator()
	{
		return new IStateBuilder()
		{
			public State getState()
			{
				return new ResumePopup();
			}
		};
	}

	public void entryState()
	{
		SpriteControl back = new SpriteControl(Utils.screenBounds, 0xffffff);
		parentControl.addChildControl(back);

		Font font = (Font) ResourceManager.getResourceItem(1076);
		AString txt = new AString(ResourceManager.getString(1131 + GameMap.selLanguage));

		confirmation = new Label(Utils.activeBounds, txt, font, 18);
		parentControl.addChildControl(confirmation);

		setSoftButtons(1115 + GameMap.selLanguage, 1105 + GameMap.selLanguage);

		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
	}

	public void processEvent(EventArgs args)
	{
		if (args.event == WindowManager.KEY_PRESSED_EVENT)
		{
			switch (args.keyCode)
			{
				case WindowManager.KEY_FIRE:
				case WindowManager.KEY_SOFT_LEFT:
				{
					// Set before the transition so the minigame's entryState can read it;
					// RoadBlocks passes it to its control and then clears it.
					General.fromResume = true;
					
					// The cases follow the numbers each minigame writes into
					// General.currentMinigame on entry; RoadBlocks writes 0. Any other value
					// transits nowhere, and the popup stays up.
					switch(General.currentMinigame)
					{
						case 0:
							StateMachine.transitTo(RoadBlocks.stateHandler, true);
							break;
						case 1:
							StateMachine.transitTo(ParkingEscape.stateHandler, true);
							break;
						case 2:
							StateMachine.transitTo(SkyMath.stateHandler, true);
							break;
						case 3:
							StateMachine.transitTo(Sequence.stateHandler, true);
							break;
						case 4:
							StateMachine.transitTo(Links.stateHandler, true);
							break;
						case 5:
							StateMachine.transitTo(Labyrinth.stateHandler, true);
							break;
					}
					
					break;
				}
				case WindowManager.KEY_SOFT_RIGHT:
				{
					StateMachine.transitTo(GameMap.stateHandler, true);
					break;
				}
				default:
					break;
			}
		}	
	}
}
