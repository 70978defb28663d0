package usercode.controls;

import com.garsazo.engine.Event;
import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.PaintHandler;
import com.garsazo.lcdui.Sprite;
import com.garsazo.sapi.Control;

import usercode.General;

/**
 * The ParkingEscape board: a SIZE x SIZE grid of cars (four bytes a car, see IParkingEscape),
 * kept in General.peLevelInfo as they move. Arrows move the selection between cars; fire takes or
 * leaves the selected car; a taken car moves a cell along its axis into a free cell, raising
 * movingEvent; the target car (the first) reaching the exit at the end of its line raises endEvent.
 * The cell is the selection sprite's width; the rest of the bounds is the border.
 * generate is true for a new board (a round, or a resumed board as saved) and false for '*' on the
 * same board (levelInfo then holds its starting places): both build the cars from levelInfo.
 */
public class ParkingControl extends Control
{
	public static final int SIZE = 6;

	public Event endEvent = new Event();
	public Event movingEvent = new Event();
	/**
	 * The cars, the same array as General.peLevelInfo.
	 */
	public byte[] cars;
	public int selected;
	public boolean taken;
	private boolean finished;
	private Sprite[] selectionSprites;
	private Sprite[] carSprites;
	private Sprite[] exitSprites;
	private int cell;
	private int border;

	public ParkingControl(Rectangle bounds, byte[] levelInfo, int[] selectionTypes, int[] carTypes, int[] exitTypes, boolean generate)
	{
		super(bounds);
		cars = new byte[levelInfo.length];
		System.arraycopy(levelInfo, 0, cars, 0, cars.length);
		General.peLevelInfo = cars;
		selectionSprites = sprites(selectionTypes);
		carSprites = sprites(carTypes);
		exitSprites = sprites(exitTypes);
		cell = selectionSprites[0].width;
		border = (this.bounds.width - SIZE * cell) / 2;
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
	}

	private static Sprite[] sprites(int[] ids)
	{
		Sprite[] s = new Sprite[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			s[i] = ResourceManager.getSprite(ids[i]);
		}
		return s;
	}

	private Sprite sprite(int car)
	{
		return carSprites[cars[car * 4] * 2 + cars[car * 4 + 3]];
	}

	/**
	 * A car's length in cells, from its sprite's length and its margin across.
	 */
	private int length(int car)
	{
		Sprite s = sprite(car);
		return cars[car * 4 + 3] == 0 ? (s.width + cell - s.height) / cell : (s.height + cell - s.width) / cell;
	}

	private boolean isFree(int col, int row)
	{
		if (col < 0 || row < 0 || col >= SIZE || row >= SIZE)
		{
			return false;
		}
		for (int i = 0; i < cars.length / 4; i++)
		{
			int c = cars[i * 4 + 1];
			int r = cars[i * 4 + 2];
			int len = length(i);
			if (cars[i * 4 + 3] == 0 ? (row == r && col >= c && col < c + len) : (col == c && row >= r && row < r + len))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves the taken car a cell along its axis (dir -1 or 1) when the cell it enters is free.
	 */
	private void move(int dir)
	{
		int i = selected * 4;
		int axis = cars[i + 3] == 0 ? 1 : 2;
		int len = length(selected);
		int ahead = cars[i + axis] + (dir > 0 ? len : -1);
		if (!(axis == 1 ? isFree(ahead, cars[i + 2]) : isFree(cars[i + 1], ahead)))
		{
			return;
		}
		cars[i + axis] += dir;
		invalidate();
		movingEvent.raise();
		if (selected == 0 && cars[axis] + len == SIZE)
		{
			finished = true;
			endEvent.raise();
		}
	}

	/**
	 * Selects the nearest car in the direction (dx, dy), by the cars' centres in half cells.
	 */
	private void select(int dx, int dy)
	{
		int best = -1;
		int bestScore = 0;
		int sx = centre(selected, 1);
		int sy = centre(selected, 2);
		for (int i = 0; i < cars.length / 4; i++)
		{
			int x = centre(i, 1) - sx;
			int y = centre(i, 2) - sy;
			int along = x * dx + y * dy;
			int score = along + 2 * Math.abs(x * dy + y * dx);
			if (along > 0 && (best < 0 || score < bestScore))
			{
				best = i;
				bestScore = score;
			}
		}
		if (best >= 0)
		{
			selected = best;
			invalidate();
		}
	}

	private int centre(int car, int axis)
	{
		return 2 * cars[car * 4 + axis] + (cars[car * 4 + 3] == axis - 1 ? length(car) : 1);
	}

	public void processEvent(EventArgs args)
	{
		if (finished || args.event != WindowManager.KEY_PRESSED_EVENT)
		{
			return;
		}
		int dx = args.keyCode == WindowManager.KEY_LEFT ? -1 : args.keyCode == WindowManager.KEY_RIGHT ? 1 : 0;
		int dy = args.keyCode == WindowManager.KEY_UP ? -1 : args.keyCode == WindowManager.KEY_DOWN ? 1 : 0;
		if (args.keyCode == WindowManager.KEY_FIRE)
		{
			taken = !taken;
			invalidate();
		} else if (dx == 0 && dy == 0)
		{
			return;
		} else if (!taken)
		{
			select(dx, dy);
		} else if (cars[selected * 4 + 3] == 0 ? dx != 0 : dy != 0)
		{
			move(dx + dy);
		}
	}

	public void paint()
	{
		int exitSide = cars[3];
		int end = border + SIZE * cell;
		PaintHandler.drawSprite(exitSprites[exitSide], exitSide == 0 ? end : border + cars[1] * cell, exitSide == 0 ? border + cars[2] * cell : end);
		for (int i = finished ? 1 : 0; i < cars.length / 4; i++)
		{
			int x = border + cars[i * 4 + 1] * cell;
			int y = border + cars[i * 4 + 2] * cell;
			if (i == selected)
			{
				for (int k = 0; k < length(i); k++)
				{
					int along = k * cell;
					PaintHandler.drawSprite(selectionSprites[taken ? 1 : 0], cars[i * 4 + 3] == 0 ? x + along : x, cars[i * 4 + 3] == 0 ? y : y + along);
				}
			}
			Sprite s = sprite(i);
			PaintHandler.drawSprite(s, x + (cell - Math.min(s.width, s.height)) / 2, y + (cell - Math.min(s.width, s.height)) / 2);
		}
	}

	public void dispose()
	{
		WindowManager.KEY_PRESSED_EVENT.removeProcessor(this);
		super.dispose();
	}
}
