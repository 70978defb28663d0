package usercode.states;

/**
 * The ParkingEscape boards, one a level and round (level * 3 + round), on a 6 x 6 grid. Four
 * bytes a car: type, column, row, orientation (0 horizontal, 1 vertical); the target car first,
 * its exit at the end of its line (right or bottom border). Types: 0 target, 1 and 2 cars, 3 truck.
 */
public interface IParkingEscape
{
	public static final byte[][] LEVEL_INFO = {
		{0, 0, 2, 0, 2, 5, 1, 1, 3, 2, 0, 0, 2, 3, 5, 0},
		{0, 0, 2, 0, 2, 3, 1, 1, 1, 2, 2, 1, 2, 4, 5, 0, 2, 2, 0, 0},
		{0, 0, 2, 0, 1, 1, 5, 0, 3, 2, 0, 1, 1, 5, 3, 1, 1, 0, 3, 1, 2, 2, 3, 0},
		{0, 0, 2, 0, 1, 4, 3, 1, 1, 1, 0, 0, 2, 3, 0, 1, 3, 2, 1, 1, 2, 0, 4, 0, 1, 2, 4, 0},
		{0, 0, 2, 0, 1, 3, 0, 1, 1, 4, 3, 0, 2, 0, 4, 1, 3, 5, 0, 1, 3, 2, 0, 1, 2, 4, 4, 0},
		{0, 1, 0, 1, 3, 2, 1, 1, 3, 0, 4, 0, 2, 1, 5, 0, 1, 0, 2, 0, 2, 4, 3, 0, 2, 3, 2, 0},
		{0, 0, 2, 0, 3, 5, 1, 1, 1, 0, 3, 0, 1, 1, 0, 0, 1, 3, 1, 1, 1, 2, 2, 1, 1, 4, 4, 0, 2, 3, 4, 1},
		{0, 0, 2, 0, 1, 5, 1, 1, 2, 3, 1, 1, 3, 0, 4, 0, 2, 0, 0, 0, 3, 2, 1, 1, 2, 5, 4, 1, 2, 3, 3, 0},
		{0, 0, 2, 0, 3, 5, 1, 1, 2, 0, 0, 1, 2, 1, 5, 0, 1, 4, 1, 1, 3, 2, 0, 1, 1, 1, 3, 0, 3, 0, 4, 0, 1, 3, 1, 1},
		{0, 0, 2, 0, 1, 0, 3, 1, 1, 5, 3, 1, 3, 3, 0, 0, 2, 1, 4, 0, 2, 3, 2, 1, 1, 4, 4, 1, 1, 4, 2, 1, 2, 2, 2, 1},
		{0, 2, 0, 1, 3, 4, 3, 1, 1, 4, 2, 0, 3, 0, 4, 0, 2, 1, 5, 0, 2, 5, 4, 1, 3, 3, 0, 1, 1, 1, 3, 0, 1, 0, 1, 0},
		{0, 0, 2, 0, 2, 1, 0, 1, 1, 4, 3, 0, 1, 3, 2, 1, 1, 2, 4, 1, 2, 4, 1, 1, 2, 2, 0, 0, 2, 4, 4, 1, 2, 2, 1, 1, 3, 5, 0, 1}};
	/**
	 * The frame under a selected car's cells, and under a taken car's.
	 */
	public static final int[] SELECTION_TYPES = {1863, 1864};
	/**
	 * A horizontal and a vertical sprite a type; a sprite's length gives the car's length in cells.
	 */
	public static final int[] CAR_TYPES = {1865, 1866, 1867, 1868, 1869, 1870, 1871, 1872};
	/**
	 * The exit of a horizontal target car, and of a vertical one.
	 */
	public static final int[] EXIT_TYPES = {1873, 1874};
	/**
	 * The least number of one-cell moves that gets the target car out.
	 */
	public static final int[] MINIMUM_AMOUNT_OF_MOVES = {5, 7, 9, 10, 12, 14, 15, 17, 19, 20, 22, 25};
}
