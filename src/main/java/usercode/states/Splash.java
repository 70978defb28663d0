/*
 * The title state. entryState stacks a white background and a Title sized to the screen width,
 * shows only the left soft-key label, subscribes to key presses and starts the title sound.
 * processEvent then leaves on any key.
 */
package usercode.states;

import com.garsazo.engine.AMAMIDlet;
import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.WindowManager;
import com.garsazo.media.SoundManager;
import com.garsazo.sapi.SpriteControl;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.Utils;

import usercode.General;

/**
 * The title screen: a key goes on to the main menu, or to ResumePopup when a minigame was left in
 * progress.
 */
public class Splash extends State
{
	public static int stateHandler = StateMachine.registerState(getStateCreator());

	public static IStateBuilder getStateCreator()
	{
		return new IStateBuilder()
		{
			public State getState()
			{
				return new Splash();
			}
		};
	}

	protected void setResourceHandler()
	{
		resourceHandler = 1901;
	}

	public void entryState()
	{
		inputMode = 23;
		SpriteControl back = new SpriteControl(Utils.screenBounds, 0xffffff);
		parentControl.addChildControl(back);
		back.alignToParent(60, true);

		// The Title starts with zero height, and its children are then sized to the screen width
		// before it is aligned.
		Title title = new Title(new Rectangle(0, 0, Utils.SCREEN_WIDTH, 0));
		title.updateChildsBounds(Utils.SCREEN_WIDTH);
		parentControl.addChildControl(title);
		title.alignToParent(3, true);

		softBarControl.setFont(1076);
		setSoftButtons(1103 + GameMap.selLanguage, -1);
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
		SoundManager.playSound(1794, -1);
	}

	public void processEvent(EventArgs args)
	{
		if (args.event == WindowManager.KEY_PRESSED_EVENT)
		{
			// Checked on every key press, whatever the key, so even a key without a label leaves
			// the title.
			if (General.isMGInProgress())
			{
				StateMachine.transitTo(ResumePopup.stateHandler, true);
			}
			else
			{
				// AMAMIDlet.hasIGA chooses which of the two main-menu types opens.
				Menu.goToMenu(AMAMIDlet.hasIGA ? Menu.TYPE_MAIN_MENU_MG : Menu.TYPE_MAIN_MENU);
			}
		}
	}
}
