package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HighlightCell extends Widget {

	private final Character owner;

	public HighlightCell(Character _owner) {
		owner = _owner;
	}

	/**
	 * The tile with id 0 of the mount is where the rider sits: the owner's body is drawn there in
	 * place of the normal cell, shifted 4 pixels down and 4 pixels toward the flipped side.
	 */
	public final void draw(Graphics g, byte frame, int id, int x,
			int y, boolean flipped) {
		if(id == 0) {
			owner.panel.draw(g, x + (flipped ? -4 : 4), y + 4,
					flipped);
		}
		else {
			super.draw(g, frame, id, x, y, flipped);
		}
	}

}
