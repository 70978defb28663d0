/*
 * A state that asks whether to play sounds. At class load it registers itself with StateMachine.
 * entryState lays out a background sprite, the question label and the soft-key labels, and
 * subscribes to key presses. processEvent then switches SoundManager on or off and leaves. The
 * static returnStateHandler is shared by every instance and is never reset, so a target set once
 * by goToSoundsScreen still holds on later visits.
 */
package usercode.states;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.Font;
import com.garsazo.media.SoundManager;
import com.garsazo.sapi.Label;
import com.garsazo.sapi.SpriteControl;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.Utils;

/**
 * Asks whether to play sounds: the left soft key (or fire) turns sound on, the right one off, and
 * both go to the return state, Splash unless goToSoundsScreen named another.
 */
public class SoundsScreen extends State
{
	public static int stateHandler = StateMachine.registerState(getStateCreator());
	/**
	 * Reading Splash.stateHandler here loads Splash and registers it first if it is not yet
	 * registered, so this default is Splash's real handler.
	 */
	private static int returnStateHandler = Splash.stateHandler;

	public static IStateBuilder getStateCreator()
	{
		return new IStateBuilder()
		{
			public State getState()
			{
				return new SoundsScreen();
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
		SpriteControl back = new SpriteControl(Utils.screenBounds, ResourceManager.getSprite(568));
		parentControl.addChildControl(back);
		back.alignToParent(60, true);

		// Adding GameMap.selLanguage to the base string id picks the question in the chosen
		// language; the soft-button ids below use the same offset.
		Label question = new Label(Utils.activeBounds, ResourceManager.getString(1095 + GameMap.selLanguage), (Font) ResourceManager.getResourceItem(1076), 3);
		parentControl.addChildControl(question);

		softBarControl.setFont(1076);
		setSoftButtons(1111 + GameMap.selLanguage, 1113 + GameMap.selLanguage);
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
	}

	public void processEvent(EventArgs args)
	{
		if (args.event == WindowManager.KEY_PRESSED_EVENT)
		{
			// Any other key is ignored, so the screen stays until one of the three choice keys is
			// pressed.
			switch (args.keyCode)
			{
				case WindowManager.KEY_FIRE:
				case WindowManager.KEY_SOFT_LEFT:
					SoundManager.setSoundOn(true);
					StateMachine.transitTo(returnStateHandler, true);
					break;
				// Sound is set before the transit, so the return state is entered with the choice
				// already in effect.
				case WindowManager.KEY_SOFT_RIGHT:
					SoundManager.setSoundOn(false);
					StateMachine.transitTo(returnStateHandler, true);
					break;
			}
		}
	}

	/**
	 * The target is stored before transiting, so the new instance's key handler reads it when a
	 * choice is made.
	 */
	public static void goToSoundsScreen(int returnState)
	{
		returnStateHandler = returnState;
		StateMachine.transitTo(stateHandler, true);
	}
}
