package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The look layer of one AnimatedNode. While the node renders it is MapLayer.tileSet, and every
 * tile of sheet 7 is handed to draw() with its bone and its frame id. ActionBar, HighlightCell and
 * PlayerBarPainter override draw to put their own pieces there. As a PacketListener it takes a
 * downloaded .hmb model for the node passed with the request.
 */
public class Widget implements PacketListener {
	public Faction faction;
	/** The look per equipment slot: row the slot, index the look level, column the enhance level. */
	public Cursor[] entries;
	/** Effects placed by packet 450 and dropped by 451, by slot; a slot with no effect is null. */
	public AnimatedNode[] effectSlots;
	public Object[] effectTags;
	/** Camp and gender whose default look shows where a slot has no entry. */
	public byte camp;
	public byte gender;

	public void init() {
		entries = new Cursor[12];
		effectSlots = new AnimatedNode[12];
		effectTags = new Object[12];
	}

	/** Draws the effect placed on the slot the tile's id names. */
	public void draw(Graphics g, byte layerId, int id, int x, int y, boolean flipped) {
		AnimatedNode effect;
		if (id >= 0 && id < effectSlots.length && (effect = effectSlots[id]) != null) {
			effect.draw(g, x, y, flipped);
			effect.update();
		}
	}

	/** Slot 1 falls back to the default look of the camp and gender. */
	public void setFactionSlot(byte camp, byte gender) {
		this.camp = camp;
		this.gender = gender;
		entries[1] = null;
	}

	public Cursor resolveEntry(byte slot, byte enhanceLevel, byte level) {
		Cursor entry = new Cursor();
		entry.row = slot;
		entry.column = enhanceLevel;
		entry.index = level;
		return entry;
	}

	public void setEntry(Cursor entry) {
		entries[entry.row] = entry;
	}

	/** Follows the item now worn in the slot; an emptied slot drops its look (slot 1 then shows the default). */
	public void updateSlot(Character owner, byte slot, byte enhanceLevel, byte previousLevel, byte level) {
		if (owner.equipment[slot] == null) {
			entries[slot] = null;
		} else {
			setEntry(resolveEntry(slot, enhanceLevel, level));
		}
	}

	/** Drops every look, so the character shows the default of its camp and gender. */
	public void resetSlot(byte camp, byte gender) {
		for (int i = 0; i < entries.length; i++) {
			entries[i] = null;
		}
		setFactionSlot(camp, gender);
	}

	/** Plays action type of the effect model on the slot; the color is kept as the slot's tag. */
	public void placeEffect(Character owner, byte size, byte type, byte slot, byte color) {
		AnimatedNode effect = new AnimatedNode();
		effect.setSpriteSet(GameResources.magicModels[3]);
		effect.setState(type);
		effectSlots[slot] = effect;
		effectTags[slot] = new Byte(color);
	}

	/** record.data is the AnimatedNode that shows the model. */
	public void onPacket(byte[] data, EntryRecord record) {
		ModelFile model = new ModelFile();
		model.onPacket(data, record);
		AnimatedNode node = (AnimatedNode) record.data;
		node.setSpriteSet(model);
		node.applyState();
	}
}
