package usercode.controls;

import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.lcdui.Font;
import com.garsazo.sapi.Label;
import com.garsazo.utils.Utils;

import usercode.states.GameMap;

/**
 * Shows the difficulty name of a level, one line across the screen.
 */
public class LevelControl extends Label
{
	public LevelControl(int level, int unused)
	{
		super(new Rectangle(0, 0, Utils.SCREEN_WIDTH, ((Font) ResourceManager.getResourceItem(1075)).getHeight() + 4),
				ResourceManager.getString(1185 + 2 * level + GameMap.selLanguage), (Font) ResourceManager.getResourceItem(1075), 3);
	}
}
