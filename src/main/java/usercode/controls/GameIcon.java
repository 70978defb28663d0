/*
 * Draws one minigame icon on the map. The constructor fixes the completed flag, the icon sprite
 * and a score text such as "75%". paint layers, in order, a focus sprite, a centred back sprite,
 * the icon, the score and, when completed, a mark. focus only changes the flag and requests a
 * repaint.
 */
package usercode.controls;

import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.PaintHandler;
import com.garsazo.lcdui.Sprite;
import com.garsazo.sapi.Control;

/**
 * A minigame's icon on the map with its score, a mark when completed and a frame when focused.
 */
public class GameIcon extends Control
{
	private boolean completed;
	private boolean focused;
	private Sprite icon;
	private String score;

	public GameIcon(Rectangle bounds, boolean completed, int spriteId, int score)
	{
		super(bounds);
		this.completed = completed;
		icon = ResourceManager.getSprite(spriteId);
		this.score = score + "%";
	}

	public void focus(boolean focus)
	{
		focused = focus;
		invalidate();
	}

	public void paint()
	{
		if (focused)
		{
			PaintHandler.drawSprite(ResourceManager.getSprite(487), 0, 0);
		}
		Sprite back = ResourceManager.getSprite(486);
		// The back sprite is centred in the bounds, and the icon, score and mark are placed from
		// its top-left x and y.
		int x = (bounds.width - back.width) / 2;
		int y = (bounds.height - back.height) / 2;
		PaintHandler.drawSprite(back, x, y);
		PaintHandler.drawSprite(icon, (bounds.width - icon.width) / 2, y + 4);
		Font font = (Font) ResourceManager.getResourceItem(1074);
		// The score is centred across the icon and rests one pixel above the back sprite's bottom
		// edge.
		PaintHandler.drawText(score, (bounds.width - font.getStringWidth(score)) / 2, y + back.height - font.getHeight() - 1, font);
		if (completed)
		{
			Sprite mark = ResourceManager.getSprite(488);
			// The mark's top-right corner meets the back sprite's top-right corner.
			PaintHandler.drawSprite(mark, x + back.width - mark.width, y);
		}
	}
}
