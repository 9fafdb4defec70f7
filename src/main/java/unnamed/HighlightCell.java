package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HighlightCell extends Widget {

	private final Character owner;

	public HighlightCell(Character _owner) {
		owner = _owner;
	}

	/**
	 * When id equals the owner's equipment slot value, the marker is drawn in place of the normal
	 * cell. It is shifted 4 pixels down and 4 pixels toward the flipped side.
	 */
	public final void paintCell(Graphics g, byte frame, int id, int x,
			int y, boolean flipped) {
		if(owner.equipment.slot.value == id) {
			owner.marker.drawMarker(g, x + (flipped ? -4 : 4), y + 4,
					flipped);
		}
		else {
			super.paintCell(g, frame, id, x, y, flipped);
		}
	}

}
