/*
 * Holds plain item fields. Its static insertSorted keeps a Vector of Drawable2 ordered by
 * ascending width, with ties broken by ascending posY.
 */
package unnamed;

import java.util.Vector;

public class Item {
	public String title;
	public String description;
	public byte rank;
	public int priority;
	public int quantity;

	Item(Object tag) {
	}

	public Item() {
	}

	/**
	 * Searches by repeatedly halving the [low, high] range and inserts after every element that is
	 * not greater in (width, posY). For example, with widths [2,5,9] and a new width-5 item whose
	 * posY is not lower: mid goes 0, then 1, then 2, and the item is inserted at 2, after the
	 * existing 5. An empty list takes the item directly.
	 */
	public static void insertSorted(Vector list, Drawable2 item) {
		if(list.size() == 0) {
			list.addElement(item);
			return;
		}

		int low = 0;
		int high = list.size() - 1;
		int mid = 0;
		int insertAt;
		while(true) {
			// Once mid has reached high there is nowhere left to search, so the item is placed at
			// mid or just after it.
			boolean last = mid == high;
			Drawable2 current = (Drawable2)list.elementAt(mid);
			short currentPosY = current.posY;
			short currentWidth = current.width;
			short itemPosY = item.posY;
			short itemWidth = item.width;
			if(itemWidth < currentWidth) {
				if(last) {
					insertAt = mid;
				}
				else if(mid != 0) {
					// The item sorts before current, so the search moves into the left half; when
					// mid is 0 the item goes to the front instead.
					high = mid;
					mid = low + (mid - low) / 2;
					continue;
				}
				else {
					insertAt = 0;
				}
			}
			else if(itemWidth == currentWidth) {
				if(itemPosY < currentPosY) {
					if(last) {
						insertAt = mid;
					}
					else if(mid != 0) {
						high = mid;
						mid = low + (mid - low) / 2;
						continue;
					}
					else {
						insertAt = 0;
					}
				}
				else {
					// An equal or larger key moves the search right, so items with equal keys keep
					// their arrival order.
					if(!last) {
						low = mid;
						int span = high - mid;
						// When the remaining span is odd, mid rounds up so that it always moves
						// past low. Otherwise low == mid could repeat forever.
						if(span % 2 == 0) {
							mid = low + span / 2;
							continue;
						}
						mid = low + span / 2 + 1;
						continue;
					}
					insertAt = mid + 1;
				}
			}
			else {
				if(!last) {
					low = mid;
					int span = high - mid;
					if(span % 2 == 0) {
						mid = low + span / 2;
						continue;
					}
					mid = low + span / 2 + 1;
					continue;
				}
				insertAt = mid + 1;
			}
			break;
		}

		list.insertElementAt(item, insertAt);
	}
}
