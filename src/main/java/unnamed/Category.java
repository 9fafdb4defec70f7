/*
 * Plain holder for a named group of Dialogue entries, with a description and a flag byte.
 */
package unnamed;

public final class Category {
	  public String name = null;

	  public String description = null;

	  public Dialogue[] entries = null;

	  public byte flags = 0;
}
