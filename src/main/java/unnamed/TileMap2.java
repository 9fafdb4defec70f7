/*
 * Parses a binary map file into shared tile sets, per-sprite models and per-level data, then
 * answers walkability queries and draws the current level. load reads the parts in stream order:
 * tile sets into the static TileMap.tileSets, then sprite models, then level headers with their
 * layer entries and 16-pixel grids, and finally one walkability bit per 8x8 cell. Drawing and
 * loadEvents read the level field, which load never sets. drawLayers walks the four-short entries
 * of each layer and hands them to drawSprite. loadEvents turns the entries of layer collisionLayer
 * into MapEvent objects, and registerEvents queues them for SpriteManager. release frees the
 * models, the shared tile sets and the per-level grids.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap2 {

	/**
	 * Indexed by the sprite number stored in layer entries, with the flip bit removed; a slot
	 * stays null when its sheet count was 0.
	 */
	private ModelFile[] sprites;
	public LevelData level;
	/**
	 * Index of the layer that holds event entries. drawLayers skips this layer unless
	 * TileCache.updating is set.
	 */
	public static byte collisionLayer;
	public LevelData[] levels;
	private MapEvent[] events;

	static {
		collisionLayer = 2;
	}

	public final void load(InputStream in) {
		DataInputStream stream = new DataInputStream(in);
		try {
			// Header layout: the level count is the low nibble of byte 0. Byte 1 gives the
			// tile-set count in its high nibble. The sprite count is byte 2 ORed with byte 1's low
			// nibble; for example, bytes 0x23 and 0x10 give 2 tile sets and 0x13 = 19 sprites.
			int levelCount = stream.readByte() & 15;
			byte header = stream.readByte();
			int tileSetCount = header >> 4 & 15;
			int spriteCount = stream.readByte() & 255 | header & 15;
			TileMap2.readCollisionData(stream, tileSetCount);
			this.readSprites(stream, spriteCount);
			// The readers must run in this order because each one consumes its section of the same
			// stream.
			this.readLevels(stream, levelCount);
			this.readLevelTiles(stream);
			stream.close();
			return;
		}
		catch(Exception e) {
			return;
		}
	}

	/**
	 * Returns false with no level, or when x or y lies outside 0..originX or 0..originY. Otherwise
	 * it looks up the cell's bit in payload: a set bit blocks, a clear bit is walkable. For
	 * example, with width 64 (8 cells per row), x = 20 and y = 10 give cell 1*8+2 = 10, which is
	 * bit 2 of byte 1.
	 */
	public final boolean isWalkable(int x, int y) {
		if(this.level == null) {
			return false;
		}
		if(x < 0 || x > this.level.originX) {
			return false;
		}
		if(y < 0 || y > this.level.originY) {
			return false;
		}
		int cell = (y >> 3) * this.level.layer + (x >> 3);
		int bit = cell % 8;
		int index = cell >> 3;
		byte bits = 1;
		// A cell past the end of payload reads bit 0 of the value 1, so it counts as blocked.
		if(this.level.payload.length > index) {
			bits = this.level.payload[index];
		}
		else {
			bit = 0;
		}
		if((bits >> bit & 1) != 1) {
			return true;
		}
		return false;
	}

	private void readLevelTiles(DataInputStream stream) throws IOException {
		int count = this.levels.length;
		int i = 0;
		while(i < count) {
			LevelData data = this.levels[i];
			// One bit per 8x8 cell, rounded up to whole bytes; for example, a 64x48 level has 48
			// cells, giving (48+7)/8 = 6 bytes.
			data.payload = new byte[(data.originX * data.originY / 64 + 7) / 8];
			SpriteSheet.readFully(data.payload, stream);
			++i;
		}
	}

	private void readLevels(DataInputStream stream, int count) throws IOException {
		this.levels = new LevelData[count];
		int levelIndex;
		for(levelIndex = 0; levelIndex < count; ++levelIndex) {
			LevelData data = new LevelData();
			short width = stream.readShort();
			short height = stream.readShort();
			data.originX = width;
			data.originY = height;
			// Number of 8-pixel cells per row, which is the row stride used by isWalkable.
			data.layer = width / 8;
			byte layerCount = stream.readByte();
			short[][] layers = new short[layerCount][];
			int layerIndex;
			for(layerIndex = 0; layerIndex < layerCount; ++layerIndex) {
				int entryCount = stream.readByte() & 255;
				// Each entry takes four shorts: x, y, sprite and action.
				short[] entries = new short[entryCount << 2];
				int offset = 0;
				int entry;
				for(entry = 0; entry < entryCount; ++entry) {
					if(TileMap2.readTileEntry(stream, entries, offset) < 0) {
						byte repeat = stream.readByte();
						int r = 0;
						while(r < repeat) {
							TileMap2.readTileEntry(stream, entries, offset);
							++r;
						}
					}
					offset += 4;
				}
				layers[layerIndex] = entries;
			}
			data.tiles = layers;
			// The 16-pixel grid has 3 tile bytes and 3 flag bytes per cell, stored row by row in
			// TileMap.tiles and tileFlags.
			int rows = height >> 4;
			int columns = width >> 4;
			TileMap map = new TileMap();
			map.tiles = new byte[rows][][];
			map.tileFlags = new byte[rows][][];
			int row;
			for(row = 0; row < rows; ++row) {
				byte[][] rowTiles = new byte[columns][];
				byte[][] rowFlags = new byte[columns][];
				int column;
				for(column = 0; column < columns; ++column) {
					rowTiles[column] = new byte[3];
					rowFlags[column] = new byte[3];
					rowTiles[column][0] = stream.readByte();
					rowTiles[column][1] = stream.readByte();
					rowTiles[column][2] = stream.readByte();
					rowFlags[column][0] = stream.readByte();
					rowFlags[column][1] = stream.readByte();
					rowFlags[column][2] = stream.readByte();
				}
				map.tiles[row] = rowTiles;
				map.tileFlags[row] = rowFlags;
			}
			data.kind = map;
			this.levels[levelIndex] = data;
		}
	}

	/**
	 * Fills the four slots at offset and returns the sprite number; sprite and action are read as
	 * unsigned bytes (0..255), while x and y are signed shorts.
	 */
	private static int readTileEntry(DataInputStream stream, short[] entries, int offset) throws IOException {
		entries[offset] = stream.readShort();
		entries[offset + 1] = stream.readShort();
		int sprite = stream.readByte() & 255;
		entries[offset + 2] = ((short)sprite);
		entries[offset + 3] = ((short)(stream.readByte() & 255));
		return sprite;
	}

	private void readSprites(DataInputStream stream, int count) throws IOException {
		this.sprites = new ModelFile[count];
		int i;
		for(i = 0; i < count; ++i) {
			// A sheet count of 0 means the sprite has no model, and its slot is left null.
			int sheetCount = stream.readByte() & 255;
			if(sheetCount != 0) {
				SpriteSheet[] sheets = new SpriteSheet[sheetCount];
				int j;
				for(j = 0; j < sheetCount; ++j) {
					SpriteSheet sheet = new SpriteSheet();
					sheet.readFrom(stream);
					sheets[j] = sheet;
				}
				ModelFile model = new ModelFile();
				model.textures = sheets;
				// Model resources follow the sheets in the stream; the sheets' caches are released
				// once the model has been built from them.
				model.readResources("E", stream);
				j = 0;
				while(j < sheetCount) {
					sheets[j].releaseCache();
					++j;
				}
				this.sprites[i] = model;
			}
		}
	}

	/**
	 * Reads count sprite sheets into the static TileMap.tileSets, replacing any earlier set. For
	 * each sheet it skips frameCount bytes and then asks for every frame once before releasing the
	 * cache.
	 */
	private static void readCollisionData(DataInputStream stream, int count) throws IOException {
		SpriteSheet[] sheets = new SpriteSheet[count];
		int i;
		for(i = 0; i < count; ++i) {
			SpriteSheet sheet = new SpriteSheet();
			sheet.readFrom(stream);
			int remaining = sheet.frameCount;
			// skipBytes may skip fewer bytes than requested, so the call repeats until all
			// frameCount bytes have been passed.
			while((remaining -= stream.skipBytes(remaining)) > 0) {
				// keep skipping until frameCount bytes are consumed
			}

			sheets[i] = sheet;
			int frame = 0;
			while(frame < sheet.frameCount) {
				sheet.getFrame(frame);
				++frame;
			}

			sheet.releaseCache();
		}

		TileMap.tileSets = sheets;
	}

	/**
	 * Draws layers firstLayer up to endLayer (exclusive) at an offset; endLayer -1 means through
	 * the last layer. Nothing is drawn when no level is set.
	 */
	public final void drawLayers(Graphics g, int offsetX, int offsetY, int firstLayer, int endLayer) {
		if(this.level == null) {
			return;
		}

		short[][] layers = this.level.tiles;
		int layerCount = layers.length;
		if(endLayer == -1) {
			endLayer = layerCount;
		}

		int layer = firstLayer;
		while(layer < endLayer) {
			// The event layer is drawn only while TileCache.updating is set.
			if((layer != TileMap2.collisionLayer) || TileCache.updating) {
				short[] entries = layers[layer];
				int entryCount = entries.length >> 2;
				int offset = 0;
				int entry = 0;
				while(entry < entryCount) {
					short x = entries[offset];
					short y = entries[offset + 1];
					short sprite = entries[offset + 2];
					short action = entries[offset + 3];
					offset += 4;
					this.drawSprite(g, sprite, action, offsetX + x, offsetY + y);
					++entry;
				}
			}
			++layer;
		}
	}

	/**
	 * Bit 128 of the sprite number is a flip flag, so 130 draws model 2 flipped. Only frame 0 of
	 * the action is drawn, and nothing is drawn for an empty slot or an off-screen sequence.
	 */
	public final void drawSprite(Graphics g, int sprite, int action, int x, int y) {
		boolean flipped = false;
		if((sprite & 128) != 0) {
			sprite &= 127;
			flipped = true;
		}

		if(this.sprites[sprite] == null) {
			return;
		}

		Sprite sequence = this.sprites[sprite].actions[action];
		if(!GraphicUtil.isSpriteVisible(sequence, x, y)) {
			return;
		}
		else {
			// During a cache update, animated sequences (more than one frame) are left out and
			// only static ones are drawn.
			if(TileCache.updating && sequence.frames.length > 1) {
				return;
			}
			else {
				sequence.drawFrame(g, x, y, 0, flipped);
				return;
			}
		}
	}

	/**
	 * Appends every loaded event to SpriteManager.drawQueue; each call appends them again. It does
	 * nothing before loadEvents.
	 */
	public final void registerEvents() {
		if(this.events == null) {
			return;
		}

		int i = 0;
		while(i < this.events.length) {
			MapEvent event = this.events[i];
			SpriteManager.drawQueue.addElement(event);
			++i;
		}
	}

	/**
	 * Steps every action of every loaded model by one frame, skipping empty slots.
	 */
	public final void updateSprites() {
		if(this.sprites == null) {
			return;
		}

		int i = 0;
		while(i < this.sprites.length) {
			if(this.sprites[i] != null) {
				Sprite[] actions = this.sprites[i].actions;
				int j = 0;
				while(j < actions.length) {
					actions[j].advance();
					++j;
				}
			}

			++i;
		}
	}

	/**
	 * Requires level to be set and to have layer collisionLayer. Each four-short entry becomes one
	 * event, with the shorts assigned in order to posY, width, kind and payload.
	 */
	public final void loadEvents() {
		short[] entries = this.level.tiles[TileMap2.collisionLayer];
		int count = entries.length / 4;
		int index = 0;
		this.events = new MapEvent[count];
		int offset;
		for(offset = 0; offset < entries.length; offset += 4, ++index) {
			MapEvent event = new MapEvent();
			event.posY = entries[offset];
			event.width = entries[offset + 1];
			event.kind = entries[offset + 2];
			event.payload = entries[offset + 3];
			this.events[index] = event;
		}
	}

	/**
	 * Frees models, then detaches and releases the shared tile sets, then drops each level's grids
	 * and walkability bits. Level headers and layer entries are kept.
	 */
	public final void release() {
		if(this.sprites == null) {
			return;
		}

		int count = this.sprites.length;
		int i;
		for(i = 0; i < count; ++i) {
			ModelFile model = this.sprites[i];
			if(model != null) {
				model.release();
			}
		}

		SpriteSheet[] tileSets = TileMap.tileSets;
		if(tileSets != null) {
			// TileMap.tileSets is cleared before its sheets are released, so that no caller picks
			// up a sheet that is being freed.
			TileMap.tileSets = null;
			count = tileSets.length;
			int j = 0;
			while(j < count) {
				SpriteSheet sheet = tileSets[j];
				tileSets[j] = null;
				sheet.releaseAll();
				++j;
			}
		}

		if(this.levels != null) {
			int levelCount = this.levels.length;
			int j = 0;
			while(j < levelCount) {
				LevelData data = this.levels[j];
				data.kind.tiles = null;
				data.kind.tileFlags = null;
				data.payload = null;
				++j;
			}
		}
	}
}
