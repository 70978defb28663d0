package usercode.controls;

import com.garsazo.engine.Rectangle;

import usercode.states.GameMap;

/**
 * The list of languages; the pick sets GameMap.selLanguage to its index.
 */
public class LanguageControl extends MenuControl
{
	public LanguageControl(Rectangle bounds, int[] textIds)
	{
		super(bounds, textIds);
		selected = GameMap.selLanguage;
	}

	protected void pick()
	{
		GameMap.selLanguage = selected;
		super.pick();
	}
}
