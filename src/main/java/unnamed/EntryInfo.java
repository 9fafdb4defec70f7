/*
 * Plain mutable record holding a name, a kind, a count, a value and an active flag.
 */
package unnamed;

final class EntryInfo {

	String name;
	byte kind;
	int count;
	int value;
	boolean active;

	EntryInfo() {
	}
}
