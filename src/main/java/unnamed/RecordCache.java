/*
 * Keeps byte arrays under string keys across a fixed set of RMS record stores, each holding at
 * most maxRecordSize bytes, plus a separate index store. The index record holds the app version,
 * per-store used and live byte counters and, for each key, its store index and record id; save
 * writes it and load reads it back. put appends to the first store with room, and when none has
 * room it wipes the store with the most stale bytes and forgets that store's keys. get reads a
 * record back through the index. Callers need load before use and save to persist the index, since
 * put only marks it dirty.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import nox.midlet.JuiceMIDlet;

/**
 * 基于多个 RecordStore 的固定容量缓存.
 * 共 maxRecords 个存储, 每个存储最多容纳 maxRecordSize 字节,
 * 通过索引存储记录键与位置信息以支持持久化缓存.
 */
public class RecordCache {
    /**
     * Number of data stores; also the length of storeNames and of both counter arrays.
     */
    private byte maxRecords;
    /**
     * Byte capacity of each store, which is also the largest item put accepts.
     */
    private int maxRecordSize;
    /**
     * Key to EntryInfo, where kind is the store index and count is the RMS record id.
     */
    private Hashtable entries;
    private String[] storeNames;
    private String indexStoreName;
    /**
     * Bytes appended to each store since it was last emptied, including records later replaced;
     * usedBytes minus liveBytes is the space held by stale data.
     */
    private int[] usedBytes;
    private int[] liveBytes;
    /**
     * When set, replacing a key deletes its old record and lowers usedBytes for that store.
     */
    private boolean trackReplaced;
    /**
     * Set by put and cleared by load and save; save writes only while it is set.
     */
    private boolean dirty;

    public RecordCache(byte maxRecords, int maxBytes, String prefix, boolean trackReplaced) {
        this.maxRecords = maxRecords;
        this.maxRecordSize = maxBytes;
        this.trackReplaced = trackReplaced;
        this.dirty = false;
        this.entries = new Hashtable();
        this.storeNames = new String[maxRecords];

        this.indexStoreName = new StringBuffer().append(prefix).append("index").toString();

        this.usedBytes = new int[maxRecords];
        this.liveBytes = new int[maxRecords];

        // Store names are the prefix plus the 1-based index, zero-padded to the digit count of
        // maxRecords. Example: with maxRecords 12, "00001" is trimmed to "01", giving prefix01 to
        // prefix12; with 5 stores the names end in 1 to 5.
        int widthOfCount = String.valueOf(maxRecords).length();
        for (int i = 0; i < maxRecords; i++) {
            this.storeNames[i] = prefix;
            this.usedBytes[i] = 0;
            this.liveBytes[i] = 0;

            String suffix = new StringBuffer().append("0000").append(i + 1).toString();
            suffix = suffix.substring(suffix.length() - widthOfCount);
            this.storeNames[i] = new StringBuffer().append(this.storeNames[i]).append(suffix).toString();
        }
    }

    private static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
            // 忽略不存在的存储
        } catch (Exception e) {
            // 忽略其它异常
        }
    }

    /**
     * Each deletion swallows its own errors, so the loop always reaches every store.
     */
    private synchronized void deleteAll() {
        deleteStore(this.indexStoreName);
        for (int i = 0; i < this.maxRecords; i++) {
            deleteStore(this.storeNames[i]);
        }
    }

    /**
     * Returns true only when the saved version differs from the current one; a missing index, a
     * length mismatch or a read error all give false.
     */
    public final synchronized boolean load() {
        boolean reset = false;

        this.entries.clear();
        for (int i = 0; i < this.maxRecords; i++) {
            this.usedBytes[i] = 0;
            this.liveBytes[i] = 0;
        }

        // readMarkedRecord opens the index without creating it, so on the first run data is null
        // and the cache starts empty.
        byte[] data = readMarkedRecord(this.indexStoreName, (byte) 0);
        if (data != null) {
            int expectedLen = 0;
            // The first four bytes are a big-endian total length that counts themselves. Example:
            // a 96-byte body is stored with 100, and a record whose length differs fails this
            // check and wipes every store.
            expectedLen = data[0 + 0] & 0xFF;
            expectedLen = (expectedLen << 8) | (data[0 + 1] & 0xFF);
            expectedLen = (expectedLen << 8) | (data[0 + 2] & 0xFF);
            expectedLen = (expectedLen << 8) | (data[0 + 3] & 0xFF);
            if (expectedLen != data.length) {
                deleteAll();
            } else {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, 0 + 4, data.length - 4));
                try {
                    String version = PacketReader.readUTF(dis);
                    // A version change wipes the index and all data stores and leaves entries
                    // empty.
                    if (!JuiceMIDlet.getVersion().equals(version)) {
                        deleteStore(this.indexStoreName);
                        for (int i = 0; i < this.maxRecords; i++) {
                            deleteStore(this.storeNames[i]);
                        }
                        reset = true;
                    } else {
                        // Reads in the same order save writes: maxRecords pairs of counters, an
                        // entry count, then name, store byte, record id and value for each entry.
                        for (int i = 0; i < this.maxRecords; i++) {
                            this.usedBytes[i] = dis.readInt();
                            this.liveBytes[i] = dis.readInt();
                        }
                        int entryCount = dis.readInt();
                        for (int i = 0; i < entryCount; i++) {
                            EntryInfo info = new EntryInfo();
                            info.name = PacketReader.readUTF(dis);
                            info.kind = dis.readByte();
                            info.count = dis.readInt();
                            info.value = dis.readInt();
                            this.entries.put(info.name, info);
                        }
                    }
                } catch (Exception e) {
                    // 读取异常, 保留已读取的部分
                } finally {
                    try {
                        dis.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        this.dirty = false;
        return reset;
    }

    /**
     * Nothing is written unless a put happened since the last load or save, and every I/O error is
     * swallowed.
     */
    public final synchronized void save() {
        if (!this.dirty) {
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeUTF(JuiceMIDlet.getVersion());
            for (int i = 0; i < this.maxRecords; i++) {
                dos.writeInt(this.usedBytes[i]);
                dos.writeInt(this.liveBytes[i]);
            }
            dos.writeInt(this.entries.size());
            Enumeration en = this.entries.elements();
            while (en.hasMoreElements()) {
                EntryInfo info = (EntryInfo) en.nextElement();
                dos.writeUTF(info.name);
                dos.writeByte(info.kind);
                dos.writeInt(info.count);
                dos.writeInt(info.value);
            }
            // The body is shifted four bytes right so that Packet.writeIntTo can store the total
            // length, the value load compares against data.length.
            byte[] src = bos.toByteArray();
            byte[] dest = new byte[src.length + 4];
            System.arraycopy(src, 0, dest, 4, src.length);
            Packet.writeIntTo(dest.length, dest, 0, 4);
            writeMarkedRecord(this.indexStoreName, dest, (byte) 0);
        } catch (Exception e) {
        } finally {
            try {
                dos.close();
            } catch (Exception e) {
            }
        }
        this.dirty = false;
    }

    public final synchronized void put(String key, byte[] data, int unused) {
        // Items larger than one store are ignored without changing any state.
        if (data.length > this.maxRecordSize) {
            return;
        }
        EntryInfo info = (EntryInfo) this.entries.get(key);
        // A replaced key keeps its EntryInfo object and its old store's counters are lowered. With
        // trackReplaced its old record is deleted; without it the old record stays behind as stale
        // bytes.
        if (info != null) {
            this.liveBytes[info.kind] -= data.length;
            if (this.trackReplaced) {
                this.usedBytes[info.kind] -= data.length;
                deleteRecord2(this.storeNames[info.kind], info.count);
            }
        } else {
            info = new EntryInfo();
            info.name = key;
        }

        // First fit. Example: with maxRecordSize 1000, usedBytes {950, 400} and 100 bytes, store 0
        // would reach 1050, so store 1 is chosen and reaches 500.
        info.kind = -1;
        for (int i = 0; i < this.maxRecords; i++) {
            if (this.usedBytes[i] + data.length <= this.maxRecordSize) {
                info.kind = (byte) i;
                break;
            }
        }
        info.value = 0;
        info.active = false;
        // No store has room, so the one with the largest used minus live is emptied; ties go to
        // the lower index, and store 0 is used when nothing is stale. Example: used {1000, 900}
        // and live {600, 850} give waste of 400 against 50, so store 0 is wiped.
        if (info.kind < 0) {
            byte candidate = 0;
            int maxWaste = 0;
            for (int i = 0; i < this.maxRecords; i++) {
                if (this.usedBytes[i] - this.liveBytes[i] > maxWaste) {
                    maxWaste = this.usedBytes[i] - this.liveBytes[i];
                    candidate = (byte) i;
                }
            }
            info.kind = candidate;
            String storeName = this.storeNames[info.kind];
            deleteStore(storeName);
            byte removedKind = info.kind;
            // Every key that lived in the wiped store is dropped, since its record id no longer
            // exists.
            Hashtable newEntries = new Hashtable();
            Enumeration en = this.entries.elements();
            while (en.hasMoreElements()) {
                EntryInfo existing = (EntryInfo) en.nextElement();
                if (existing.kind != removedKind) {
                    newEntries.put(existing.name, existing);
                }
            }
            this.entries = newEntries;
            this.usedBytes[removedKind] = 0;
            this.liveBytes[removedKind] = 0;
        }
        this.usedBytes[info.kind] += data.length;
        this.liveBytes[info.kind] += data.length;
        // The RMS record id is kept in count, and a failed append returns -1, which removes the
        // key.
        info.count = appendRecord(this.storeNames[info.kind], data);
        if (info.count >= 0) {
            this.entries.put(key, info);
        } else {
            this.entries.remove(key);
        }
        this.dirty = true;
    }

    /**
     * Returns null for an unknown key or when the record cannot be read.
     */
    public final synchronized byte[] get(String key) {
        byte[] data = null;
        EntryInfo info = (EntryInfo) this.entries.get(key);
        if (info != null) {
            data = readRecord(this.storeNames[info.kind], info.count);
        }
        return data;
    }

    /**
     * Not synchronized itself, but the load it ends with is. After the deletes, load finds no
     * index and leaves the cache empty.
     */
    public final void reset() {
        deleteStore(this.indexStoreName);
        for (int i = 0; i < this.maxRecords; i++) {
            deleteStore(this.storeNames[i]);
        }
        load();
    }

    /**
     * Opens with create set, so a deleted store is recreated empty; getRecord then fails and null
     * is returned.
     */
    private static byte[] readRecord(String storeName, int recordNo) {
        RecordStore rs = null;
        byte[] data = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            data = rs.getRecord(recordNo);
        } catch (Exception e) {
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        return data;
    }

    /**
     * Returns the new record id, or -1 on any failure.
     */
    private static int appendRecord(String storeName, byte[] data) {
        RecordStore rs = null;
        int result = -1;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            result = rs.addRecord(data, 0, data.length);
        } catch (Exception e) {
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Returns whether the delete went through; put does not check the result.
     */
    private static boolean deleteRecord2(String storeName, int recordNo) {
        RecordStore rs = null;
        boolean success = false;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            rs.deleteRecord(recordNo);
            success = true;
        } catch (Exception e) {
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        return success;
    }

    /**
     * Returns the first record whose first byte is 0 with that tag byte removed, or null when the
     * store is missing, holds no such record or cannot be read.
     */
    private static byte[] readMarkedRecord(String storeName, byte marker) {
        RecordStore rs = null;
        byte[] result = null;
        try {
            rs = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration enumeration = rs.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement()) {
                byte[] rec = enumeration.nextRecord();
                if (rec.length > 0 && rec[0] == 0) {
                    result = rec;
                    break;
                }
            }
            enumeration.destroy();
            if (result != null) {
                byte[] trimmed = new byte[result.length - 1];
                System.arraycopy(result, 1, trimmed, 0, result.length - 1);
                result = trimmed;
            }
        } catch (Exception e) {
            result = null;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Overwrites the first record tagged with a leading 0 or adds a new one, putting the tag byte
     * in front of data; returns false on any exception.
     */
    private static boolean writeMarkedRecord(String storeName, byte[] data, byte marker) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            RecordEnumeration enumeration = rs.enumerateRecords(null, null, false);
            int targetId = -1;
            while (enumeration.hasNextElement()) {
                int recId = enumeration.nextRecordId();
                byte[] rec = rs.getRecord(recId);
                if (rec.length > 0 && rec[0] == 0) {
                    targetId = recId;
                    break;
                }
            }
            enumeration.destroy();
            byte[] payload = new byte[data.length + 1];
            System.arraycopy(data, 0, payload, 1, data.length);
            payload[0] = 0;
            if (targetId == -1) {
                rs.addRecord(payload, 0, payload.length);
            } else {
                rs.setRecord(targetId, payload, 0, payload.length);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    public static SlotArrays createLargeTable() {
        return new SlotArrays(13, 4);
    }

    /**
     * Sets intSlots 2 through 6 to -1, while slots 0 and 1 keep what the SlotArrays constructor
     * gave them.
     */
    public static SlotArrays createSmallTable() {
        SlotArrays ref = new SlotArrays(7, 1);
        ref.intSlots[2] = -1;
        ref.intSlots[3] = -1;
        ref.intSlots[4] = -1;
        ref.intSlots[6] = -1;
        ref.intSlots[5] = -1;
        return ref;
    }
}
