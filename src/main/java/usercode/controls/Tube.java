/*
 * Paints a sprite clipped to its bottom level pixels; setLevel only stores the value, used on the
 * next paint.
 */
package usercode.controls;

import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.lcdui.PaintHandler;
import com.garsazo.lcdui.Sprite;
import com.garsazo.sapi.Control;

public class Tube extends Control
{
	int level;
	Sprite sprite;

	public Tube(Rectangle bounds, int lvl, int spriteIdx)
	{
		super(bounds);
		level = lvl;
		sprite = ResourceManager.getSprite(spriteIdx);
	}

	public void paint()
	{
		// With a height of 50 and a level of 20, only rows 30 to 49 of the sprite show.
		PaintHandler.setClip(0, bounds.height - level, bounds.width, level);
		PaintHandler.drawSprite(sprite, 0, 0);
	}
	
	public void setLevel(int lvl)
	{
		level = lvl;
	}
	
	public int getLevel()
	{
		return level;
	}
}
