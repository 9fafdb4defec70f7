/*
 * Global static flags; the static block leaves mode at 1 and level at 0.
 */
package unnamed;

public final class GameFlags {
	public static byte mode = 0;

	public static boolean ready = false;

	public static byte level = 0;

	static {
		level = 0;
		mode = 1;
	}
}
