/*
 * Supplies resource bytes for models, textures, map tiles, map flags and equipment from jar
 * resources, three record-store caches or the server. loadResource tries the jar, then the NPC
 * cache, and on channel 1 queues the listener under the name and sends a type-73 request once per
 * pending name. Replies arrive as opcode 74, or as 141 holding several entries. handleMapData
 * stores each one in a cache, and notifyLoaded hands model, resource and equipment data to every
 * queued listener and forgets the name. The waiting tables are static and shared by all instances,
 * and the caches are created by the first construction, which must happen before they are used.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class ResourceLoader implements TaskHandler {
	/**
	 * Name to a Vector of EntryRecord listeners waiting for that resource.
	 */
	private static Hashtable pendingCallbacks = new Hashtable();
	private static RecordCache npcCache;
	public static RecordCache mapCache;
	public static RecordCache equipCache;
	public static ModelFile huoModel;
	public static Sprite huoModelPart;
	/**
	 * Names already requested and not yet answered; they stop duplicate requests.
	 */
	private static Vector pendingNames = new Vector();
	private static Class resourceClass;

	/**
	 * Each construction registers for opcodes 74 and 141 and reloads the model, but the caches are
	 * built only once.
	 */
	public ResourceLoader() {
		MessageBus.registerHandler((short) 74, this);
		MessageBus.registerHandler((short) 141, this);
		if (npcCache == null) {
			// Capacities are 200 KiB for the NPC and equipment caches and 300 KiB for the map
			// cache.
			npcCache = createStore((byte) 3, 204800, "NOX_NPCS_A");
			mapCache = createStore((byte) 16, 307200, "NOX_MAP_A");
			equipCache = createStore((byte) 3, 204800, "NOX_EQUIP");
		}

		ModelFile model = GameResources.loadModel("/huo.mdl");
		huoModel = model;
		int index = 0;
		ModelFile modelCopy = model;
		huoModelPart = model.actions[index];
	}

	private static RecordCache createStore(byte flags, int capacity, String storeName) {
		RecordCache cache;
		(cache = new RecordCache(flags, capacity, storeName, false)).load();
		return cache;
	}

	public static void flushCaches() {
		npcCache.reset();
		mapCache.reset();
		equipCache.reset();
	}

	public final void handlePacket(PacketReader packet) {
		switch (packet.opcode) {
		case 74:
			this.handleMapData(packet);
			return;
		case 141:
			PacketReader reader = packet;
			ResourceLoader loader = this;
			short count;
			// Opcode 141 carries a count followed by that many entries, each read as an opcode 74
			// payload. The map-change UI is opened even when the count is zero.
			if ((count = reader.readShort()) > 0) {
				for (int i = 0; i < count; ++i) {
					loader.handleMapData(reader);
				}
			}

			UIManager.openUI("UIChangeMap");
		default:
		}
	}

	private void handleMapData(PacketReader packet) {
		byte type;
		try {
			// A failed read of the type byte ends quietly.
			type = packet.readByte();
		} catch (Exception e) {
			return;
		}

		switch (type) {
		case 1:
			short packedId;
			// The map index is the high byte of the packed id; for example, 0x0305 gives 3 and the
			// key "3.mz". The name string is skipped, and the tiles are also installed in the
			// camera. No listener is notified.
			int mapIndex = (packedId = packet.readShort()) >> 8;
			packet.readString();
			byte[] tileData = readData(packet);
			if (tileData == null) {
				return;
			}
			mapCache.put((new StringBuffer()).append(mapIndex).append(".mz").toString(), tileData, 0);
			mapCache.save();
			Camera.packedTiles = tileData;
			return;
		case 2:
			short modelId = packet.readShort();
			int size;
			// a size of Integer.MIN_VALUE means a texture entry precedes the model data
			if ((size = packet.readInt()) == Integer.MIN_VALUE) {
				readResource(packet, false);
				size = packet.readInt();
			}

			// A negative size stops here, after any texture was already read.
			if (size < 0) {
				return;
			}

			byte[] modelData = new byte[size];
			packet.readBytes(modelData);
			// For example, id 42 gives "42.mdl". The NPC cache is not saved here; type 4 saves it.
			String modelName = (new StringBuffer()).append(modelId).append(".mdl").toString();
			npcCache.put(modelName, modelData, 0);
			notifyLoaded(modelName, modelData);
			GameResources.pendingKeys.addElement(modelName);
			return;
		case 3:
			readResource(packet, true);
			return;
		case 4:
			short mapId;
			// Flags are stored under "<id>.mp" and set on the camera; no listener is notified.
			String flagsName = (new StringBuffer()).append(mapId = packet.readShort()).append(".mp").toString();
			packet.readString();
			byte[] flagData = readData(packet);
			if (flagData == null) {
				return;
			}
			Camera.packedFlags = flagData;
			mapCache.put(flagsName, flagData, 0);
			mapCache.save();
			npcCache.save();
			return;
		case 5:
		case 7:
			// Types 5 and 7 match the requests sent for names ending in 'b' and 'e'.
			String equipName = packet.readString();
			byte[] equipData = readData(packet);
			if (equipData == null) {
				return;
			}
			equipCache.put(equipName, equipData, 0);
			equipCache.save();
			notifyLoaded(equipName, equipData);
		case 6:
		default:
		}
	}

	/**
	 * With notify set (type 3), the data is stored and handed to listeners. Otherwise, for a
	 * texture sent ahead of a model, it is stored and loaded as a texture, and read errors are
	 * ignored.
	 */
	private void readResource(PacketReader packet, boolean notify) {
		String name = packet.readString();
		byte[] data = readData(packet);
		if (data == null) {
			return;
		}
		npcCache.put(name, data, 0);
		if (notify) {
			notifyLoaded(name, data);
			GameResources.pendingKeys.addElement(name);
		} else {
			try {
				ModelFile.loadTexture(name, new ByteArrayInputStream(data));
			} catch (IOException e) {
			}
		}

	}

	private static byte[] readData(PacketReader packet) {
		int size = packet.readInt();
		// A negative size means no data; the callers then skip caching.
		if (size < 0) {
			return null;
		}
		byte[] data = new byte[size];
		packet.readBytes(data);
		return data;
	}

	private static void notifyLoaded(String name, byte[] data) {
		// Null or empty data leaves the listeners queued. Each listener is called with the data
		// and its own entry, and the entry is then cleared. Removing the name from pendingNames
		// lets a later request reach the server again.
		if (data != null && data.length != 0) {
			Vector callbacks;
			if ((callbacks = (Vector) pendingCallbacks.remove(name)) == null) {
				return;
			}

			Enumeration entries = callbacks.elements();

			while (entries.hasMoreElements()) {
				EntryRecord entry;
				(entry = (EntryRecord) entries.nextElement()).owner.onPacket(data, entry);
				EntryRecord cleared = entry;
				entry.owner = null;
				cleared.data = null;
				cleared.label = null;
			}

			callbacks.removeAllElements();
			pendingNames.removeElement(name);
		}
	}

	// looks in the bundled resources first, then the NPC cache, and otherwise asks the server
	public static byte[] loadResource(PacketListener listener, String name, Object extra) {
		byte[] data;
		if ((data = readBytes(name)) != null) {
			return data;
		} else {
			if (npcCache != null && (data = npcCache.get(name)) != null) {
				GameResources.pendingKeys.addElement(name);
				return data;
			} else {
				// On a miss this returns null; if a request is sent, the listener receives the
				// data later through onPacket.
				if (Player.channel == 1) {
					requestResource(listener, name, extra);
				}

				return data;
			}
		}
	}

	/**
	 * The listener is queued even when the name is already pending, so one reply serves every
	 * listener. Without a pending name a request is sent.
	 */
	public static void requestResource(PacketListener listener, String name, Object extra) {
		EntryRecord entry;
		(entry = new EntryRecord()).label = name;
		entry.owner = listener;
		entry.data = extra;
		String key = name;
		EntryRecord queued = entry;
		Vector waiting;
		if ((waiting = (Vector) pendingCallbacks.get(key)) == null) {
			waiting = new Vector();
			pendingCallbacks.put(key, waiting);
		}

		waiting.addElement(queued);
		if (!pendingNames.contains(name)) {
			Object param = extra;
			String resourceName = name;
			Packet packet = Packet.obtain((short) 73);
			char suffix;
			// the last letter of the resource name selects the request type
			switch (suffix = resourceName.charAt(resourceName.length() - 1)) {
			case 'b':
				packet.writeByte(5);
				packet.writeString(resourceName);
				break;
			case 'e':
				packet.writeByte(7);
				packet.writeString(resourceName);
				break;
			case 'l':
				packet.writeByte(2);
				packet.writeShort(((Integer) param).intValue());
				break;
			case 'z':
				int packedValue = ((Integer) param).intValue();
				packet.writeByte(3);
				packet.writeString(resourceName);
				packet.writeShort(packedValue >> 8);
				break;
			default:
				Packet.recycle(packet);
				return;
			}

			NetworkClient.send(packet);
			pendingNames.addElement(resourceName);
		}
	}

	public final void onEvent(int code, Object value) {
	}

	/**
	 * Reads only from the equipment cache, returning null when the name isn't there.
	 */
	public static InputStream openStream(String name) {
		byte[] data;
		return (data = equipCache.get(name)) != null ? new ByteArrayInputStream(data) : null;
	}

	public static byte[] readBytes(String path) {
		byte[] data = null;
		InputStream stream;
		// The class used to open jar resources is looked up once and reused. A path that isn't
		// found gives null.
		if ((stream = (resourceClass == null ? (resourceClass = loadClass("unnamed.ResourceLoader")) : resourceClass)
				.getResourceAsStream(path)) == null) {
			return null;
		} else {
			try {
				int available;
				// The buffer is sized from available(), and any exception during the read is
				// swallowed.
				SpriteSheet.readFully(data = new byte[available = stream.available()], stream);
				stream.close();
			} catch (Exception e) {
			}

			return data;
		}
	}

	public static InputStream getResourceStream(String path) {
		return (resourceClass == null ? (resourceClass = loadClass("unnamed.ResourceLoader")) : resourceClass).getResourceAsStream(path);
	}

	public static void saveNpcCache() {
		npcCache.save();
	}

	public static int loadAccountId() {
		String value;
		try {
			RecordStore store;
			byte[] record;
			// Record 5 of the Account store is parsed as an integer. No record gives -1, and so
			// does any exception.
			value = (record = OptionSelector.readRecord(store = OptionSelector.openStore("Account"), 5)) == null ? "-1"
					: new String(record);
			OptionSelector.closeStore(store);
			int accountId;
			return accountId = Integer.parseInt(value);
		} catch (Exception e) {
			return -1;
		}
	}

	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked lookup failure into an error so callers need no try block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
