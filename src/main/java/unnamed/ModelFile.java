package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

// Model loader: texture sheets, bones and animation actions read from .mdl,
// .blz and .hmb data, either from local resources or from downloads.
public final class ModelFile implements PacketListener {
    // Texture sheets used by the bones.
    public SpriteSheet[] textures;
    // Bone layers, indexed by bone id.
    public MapLayer[] bones;
    // Animation actions, each a list of positioned bones.
    public Sprite[] actions;
    // Byte read after the textures in readFromStream; when set, downloaded
    // .blz slot ids are reduced to their low byte.
    public short rootBone = -1;
    // When set, shifted into the download id of a missing texture.
    public short parentBone = -1;
    // Format byte; texture names are only read for versions 0 and 2.
    public byte formatVersion;

    // Load a model from a local resource path, or request it for download
    // when the resource is missing.
    public final void loadFromPath(String basePath) {
        Vector pathSegments = StringUtil
                .split(basePath, "/");
        // Index of the last separator kept in the directory part.
        int dirEnd;
        // Sums each leading segment's length plus one separator. If the split yields "a", "b",
        // "c.mdl", end = -1 + 2 + 2 = 3 and dirPath is "a/b/".
        if (pathSegments.size() <= 0) {
            dirEnd = -1;
        } else {
            int end = -1;
            for (int i = 0; i < pathSegments.size() - 1; i++) {
                end += ((String) pathSegments.elementAt(i)).length() + 1;
            }
            dirEnd = end;
        }
        String dirPath = basePath.substring(0, dirEnd + 1);
        InputStream in = getClass().getResourceAsStream(basePath);
        if (in == null) {
            // A missing resource leaves the model empty here. A .mdl delivered to onPacket is
            // parsed with "/" as the directory.
            ResourceLoader.requestResource(this, basePath, new Integer(0));
        } else {
            loadStream(dirPath, in);
        }
    }

    // Parse a model stream; errors are ignored.
    public void loadStream(String baseDir, InputStream in) {
        DataInputStream ds = new DataInputStream(in);
        try {
            readResources(baseDir, ds);
        } catch (Exception e) {
        } finally {
            try {
                in.close();
                ds.close();
            } catch (IOException e) {
            }
        }
    }

    // Parse embedded textures and the model, then the root bone byte.
    public final void readFromStream(InputStream in) {
        DataInputStream ds = new DataInputStream(in);
        try {
            readTextures(ds);
            // Only this path sets rootBone. A non-negative byte enables the low-byte reduction of
            // .blz slot ids in onPacket.
            rootBone = (short) ds.readByte();
            ds.close();
        } catch (Exception e) {
        }
    }

    // Read the embedded texture sheets, then the rest of the model.
    private void readTextures(DataInputStream input)
            throws IOException {
        // Masked to 0..255 so counts above 127 stay positive.
        int count = input.readByte() & 255;
        textures = new SpriteSheet[count];
        for (int ti = 0; ti < count; ti++) {
            SpriteSheet tiles = new SpriteSheet();
            tiles.readFrom(input);
            textures[ti] = tiles;
        }

        // Passing the literal "E" makes readResources skip loading named textures, because the
        // sheets are already embedded.
        readResources("E", input);
    }

    // Read the version and texture list, then bones and actions. Named
    // textures are taken from the cache, a local resource, or the download
    // loader, in that order.
    public final void readResources(String baseDir, DataInputStream input)
            throws IOException {
        this.formatVersion = input.readByte();
        int count = input.readByte();
        // When textures already exist, the names are still read to keep the stream aligned, but
        // nothing is loaded.
        boolean noTex = textures == null;
        if (noTex) {
            textures = new SpriteSheet[count];
        }
        // Other versions carry no names, so the slots stay null unless filled later.
        if (this.formatVersion == 0 || this.formatVersion == 2) {
            for (int i = 0; i < count; i++) {
                String entryName = input.readUTF();
                // Compared by reference: only the "E" literal from readTextures matches. An equal
                // string built elsewhere would not.
                if (noTex && baseDir != "E") {
                    // Replaces the last character with z, e.g. "body.blp" becomes "body.blz".
                    String blzName = new StringBuffer()
                            .append(
                                    entryName.substring(0,
                                            entryName.length() - 1)).append("z")
                            .toString();
                    String tileName = blzName;
                    int goodTileCount = i;
                    String fileSlash = baseDir;
                    ModelFile tiledModel = this;
                    // This one name is looked up as shadow.blz in the root directory instead of
                    // baseDir.
                    if ("\u9634\u5f71.blz".equals(blzName)) {
                        fileSlash = "/";
                        tileName = "shadow.blz";
                    }
                    SpriteSheet resourceData;
                    Object dataObject;
                    // A cached entry without frames is treated as missing and loaded again.
                    if ((dataObject = GameResources.modelCache.get(
                            tileName)) != null
                            && (resourceData = (SpriteSheet) dataObject).frames != null) {
                        tiledModel.textures[goodTileCount] = resourceData;
                    } else {
                        InputStream tileStream = null;
                        if (fileSlash != null) {
                            tileStream = tiledModel
                                    .getClass()
                                    .getResourceAsStream(
                                            new StringBuffer()
                                                    .append(fileSlash)
                                                    .append(tileName)
                                                    .toString());
                        }
                        if (tileStream == null) {
                            // Not a local resource: ask the loader, with the
                            // parent bone in the high bits of the id when set.
                            byte[] data;
                            int dataId = goodTileCount;
                            if (tiledModel.parentBone >= 0) {
                                // The parent bone goes in the high bits: parentBone 3 and slot 5
                                // give (3 << 8) | 5 = 773. onPacket reduces this back to 5 when
                                // rootBone is set.
                                dataId = tiledModel.parentBone
                                        << 8
                                        | goodTileCount;
                            }
                            if ((data = ResourceLoader.loadResource(tiledModel,
                                    tileName, new Integer(dataId))) != null) {
                                tileStream = new ByteArrayInputStream(
                                        data);
                            }
                        }
                        // If neither source returns data, the slot stays null until onPacket fills
                        // it.
                        if (tileStream != null) {
                            SpriteSheet sheet = loadTexture(tileName,
                                    tileStream);
                            tiledModel.textures[goodTileCount] = sheet;
                        }

                    }
                }
            }
        }
        readModel(input);
        // Bones are measured against whatever textures are present now. onPacket measures again as
        // missing sheets arrive.
        rebuildBones();
    }

    // Read the bones, then the actions. Each action has a header byte (version
    // in the top 3 bits, part count in the low 5) and per part an x, a y, a bone
    // index and a duration, packed according to the version.
    private void readModel(DataInputStream input)
            throws IOException {
        int tileCount = input.readByte() & 255;

        bones = new MapLayer[tileCount];
        // Static field, set only while the bones are read and cleared afterwards.
        MapLayer.assets = this;
        for (int i = 0; i < tileCount; i++) {
            MapLayer group = new MapLayer();
            group.layerId = (byte) i;
            group.read(input);
            bones[i] = group;
        }

        MapLayer.assets = null;
        byte actionCount = input.readByte();
        actions = new Sprite[actionCount];
        for (int ai = 0; ai < actionCount; ai++) {
            Sprite action = new Sprite();
            action.icons = bones;
            DataInputStream in = input;
            Sprite act = action;
            int partMeta = in.readByte() & 255;
            // In the header byte, the top 3 bits select the encoding and the low 5 give the part
            // count, so an action has at most 31 parts. For example, 0x43 gives encoding 2 and 3
            // parts.
            act.offset = partMeta >> 5;
            int partCount = partMeta & 31;
            PositionedDraw[] partList = new PositionedDraw[partCount];
            act.frames = partList;
            for (int pi = 0; pi < partCount; pi++) {
                byte xByte = in.readByte();
                byte yByte = in.readByte();
                int boneIndex = in.readByte() & 255;
                int partTextureSlot;
                short minX;
                short minY;
                if (act.offset == 0) {
                    // Encoding 0: the top two bits of x and of y form a 4-bit duration. The low
                    // 6 bits are signed, so 40 reads as 40 - 64 = -24.
                    partTextureSlot = (xByte >> 4 & 12 | yByte >> 6 & 3);
                    minX = (byte) ((xByte &= 63) <= 31 ? xByte
                            : xByte - 64);
                    minY = (byte) ((yByte &= 63) <= 31 ? yByte
                            : yByte - 64);
                } else if (act.offset == 1) {
                    // Encoding 1: the top bit of x, the top bit of y and the top two bits of the
                    // bone byte form the duration. That leaves 6 bits (0..63) for the bone and
                    // 7 signed bits per coordinate, so 100 reads as -28.
                    partTextureSlot = (xByte & 128) >> 4
                            | (yByte & 128) >> 5
                            | (boneIndex & 192) >> 6;
                    boneIndex &= 63;
                    minX = (byte) ((xByte &= 127) <= 63 ? xByte
                            : xByte - 128);
                    minY = (byte) ((yByte &= 127) <= 63 ? yByte
                            : yByte - 128);
                } else if (act.offset == 2) {
                    // Encoding 2 reads a fourth byte, whose low 4 bits are the duration. Its bits 7-6
                    // and 5-4 are the top bits of x and y, giving 10 signed bits per coordinate.
                    int extraByte = in.readByte();
                    int xWide = xByte & 255 | (extraByte >> 6 & 3) << 8;
                    int yWide = yByte & 255 | (extraByte >> 4 & 3) << 8;
                    minX = (short) (xWide < 512 ? xWide
                            : xWide - 1024);
                    minY = (short) (yWide < 512 ? yWide
                            : yWide - 1024);
                    partTextureSlot = extraByte & 15;
                } else {
                    // Any other encoding aborts the whole load. loadStream and readFromStream
                    // swallow the exception.
                    throw new IOException(
                            new StringBuffer()
                                    .append("\u4e0d\u652f\u6301\u7684\u52a8\u753b\u7248\u672c:")
                                    .append(act.offset)
                                    .toString());
                }
                // A bone index beyond the bones read above aborts the load instead of indexing out
                // of range.
                if (act.icons == null || boneIndex >= act.icons.length) {
                    throw new IOException(
                            new StringBuffer()
                                    .append("bone index: ")
                                    .append(boneIndex)
                                    .toString());
                }
                PositionedDraw part2 = new PositionedDraw();
                part2.mapLayer = act.icons[boneIndex];
                int bottom = minY + part2.mapLayer.minY;
                // speed keeps the lowest part bottom (y plus the bone's minY) over the action,
                // clamped to -127 so it fits a byte.
                if (bottom < act.speed) {
                    if (bottom > Byte.MIN_VALUE) {
                        act.speed = (byte) bottom;
                    } else {
                        act.speed = (byte) -127;
                    }
                }
                part2.offsetX = minX;
                part2.offsetY = minY;
                part2.duration = partTextureSlot;
                act.frames[pi] = part2;
            }
            actions[ai] = action;
        }
    }

    // Let every bone measure itself against the current textures.
    public final void rebuildBones() {
        MapLayer[] parts = bones;
        if (parts == null) {
            return;
        }
        int textureCount = parts.length;
        for (int pi = 0; pi < textureCount; pi++) {
            MapLayer part = parts[pi];
            part.measure(textures);
        }
    }

    // Read one texture sheet from a stream and cache it under its name.
    public static SpriteSheet loadTexture(String name, InputStream bytes)
            throws IOException {

        SpriteSheet sheet;
        DataInputStream input = new DataInputStream(bytes);

        sheet = new SpriteSheet();
        try {
            sheet.readFrom(input);
            // Cached by name so later readResources and onPacket calls reuse this sheet instead of
            // parsing it again.
            GameResources.modelCache.put(name, sheet);
        } finally {
            bytes.close();
            input.close();
        }

        return sheet;
    }

    // Run releaseCache() on every loaded texture sheet.
    public final void initTextures() {
        SpriteSheet[] texs = textures;
        // Requires textures to be set. Null slots, for sheets not yet loaded, are skipped.
        int texCount = texs.length;
        for (int i = 0; i < texCount; i++) {
            SpriteSheet tex;
            if ((tex = texs[i]) == null) {
                continue;
            }
            tex.releaseCache();
        }

    }

    // Downloaded data: .mdl parses a model, .blz fills a texture slot, .hmb
    // reads a whole model; .blz and .hmb results are cached by name.
    public final void onPacket(byte[] tiledata, EntryRecord resource) {
        if (tiledata == null || tiledata.length == 0) {
            return;
        }
        ByteArrayInputStream tiles = new ByteArrayInputStream(tiledata);
        String pfad = resource.label;
        int slotTileId;
        if (pfad.endsWith(".mdl")) {
            try {
                DataInputStream input = new DataInputStream(tiles);
                // A downloaded .mdl is parsed with "/" as the directory for its named textures.
                readResources("/", input);
                input.close();
            } catch (Exception e) {
            }
        } else if (pfad.endsWith(".blz")) {
            slotTileId = ((Integer) resource.data).intValue();
            // Ids above 255 carry a parent bone in the high byte. When rootBone is set, only the
            // slot byte is kept.
            if (this.rootBone >= 0 && slotTileId > 255) {
                slotTileId &= 255;
            }
            // Out-of-range slots are dropped, including when textures is still null.
            if (textures == null || slotTileId < 0
                    || slotTileId >= textures.length) {
                try {
                    tiles.close();
                } catch (IOException ioe) {
                }
                return;
            }
            SpriteSheet cachedTex = null;
            if ((cachedTex = (SpriteSheet) GameResources
                    .modelCache.get(pfad)) != null) {
                textures[slotTileId] = cachedTex;
                // Bones are measured again so they pick up the newly arrived sheet.
                rebuildBones();
            } else {
                textures[slotTileId] = new SpriteSheet();
                try {
                    DataInputStream input = new DataInputStream(tiles);
                    textures[slotTileId].readFrom(input);
                    GameResources.modelCache.put(pfad,
                            textures[slotTileId]);
                    rebuildBones();
                    input.close();
                } catch (Exception e) {
                }
            }
        } else if (pfad.endsWith(".hmb")) {
            ModelFile model = null;
            // A cached model shares its bones, actions and textures.
            if ((model = (ModelFile) GameResources.modelCache
                    .get(pfad)) != null) {
                ModelFile cachedModel = model;
                ModelFile targetModel = this;
                targetModel.bones = cachedModel.bones;
                targetModel.actions = cachedModel.actions;
                targetModel.textures = cachedModel.textures;
            } else {
                byte[] bytes = tiledata;
                ModelFile model2 = this;
                ByteArrayInputStream in = new ByteArrayInputStream(bytes);
                model2.readFromStream(in);
                try {
                    in.close();
                } catch (IOException ioe) {
                }
                // The cache holds this object, so later .hmb loads of the same path share its
                // arrays.
                GameResources.modelCache.put(pfad, this);

            }

        }

        try {
            tiles.close();
        } catch (IOException ioe) {
        }
    }

    // Drop the bones' tile caches and release all texture sheets.
    public final void release() {
        int partCount;
        MapLayer part;
        MapLayer[] parts;
        if (bones != null) {
            parts = bones;
            partCount = parts.length;
            for (int i = 0; i < partCount; i++) {
                part = parts[i];
                // Every bone's tiles array must be non-null here.
                int partMapCount = part.tiles.length;

                for (int y = 0; y < partMapCount; y++) {
                    part.tiles[y].image = null;
                }
            }
        }
        if (textures != null) {
            SpriteSheet[] sheets = textures;
            partCount = sheets.length;
            for (int i = 0; i < partCount; i++) {
                SpriteSheet tiles;
                if ((tiles = sheets[i]) == null) {
                    continue;
                }
                // Sheets may be shared through modelCache, so other models using them see this
                // release.
                tiles.releaseAll();
            }
        }
    }
}
