/*
 * Loads and holds, in static fields, the game's shared images, sprite sheets and model files, so
 * other classes read them directly or through getFrame and getSheet. loadResources runs the main
 * startup load once, advancing SplashScreen.progress as it goes and filling the sheets and frames
 * slots, then calls loadCommonModels for the rest. A failure there ends in an alert rather than an
 * exception. Other model groups load on demand, either through explicit loader calls or lazily on
 * first access by gender index. getCachedModel keeps stream-read models in modelCache by path, and
 * flushCache frees the ones whose keys were queued in pendingKeys.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

import nox.midlet.JuiceMIDlet;

/**
 * 游戏资源加载与动画帧管理
 * 同时处理模型缓存与资源释放
 */
public class GameResources {
    public static boolean ready = true;

    public static Image shadowImage;
    public static Image headImageA;
    public static Image headImageB;
    public static Image progressBarImage;
    public static Image progressBarFillImage;
    public static Image backImage;
    public static ModelFile loadingModel;
    public static ModelFile loadingBModel;

    /**
     * Animation slots filled by index from model actions; null until loadResources runs, which
     * also makes it the loaded-once marker.
     */
    private static Sprite[] frames;
    private static ModelFile[] artistModels;
    public static ModelFile[] slashModels;
    public static ModelFile backModel;
    public static ModelFile skillBoxModel;
    /**
     * Only slots 0, 1 and 3 are assigned in this class.
     */
    public static MapLayer[] headParts = new MapLayer[5];

    /**
     * Indexed sprite sheets; the slot number is the key used with getSheet, and slots 0 and 11 are
     * also handed to TextRenderer.
     */
    public static SpriteSheet[] sheets = new SpriteSheet[21];
    public static Hashtable textureCache = new Hashtable();
    private static ModelFile[] qiModels;
    public static ModelFile[] magicModels;

    public static SpriteSheet tipSheet;
    public static Image tipImage;

    /**
     * Maps a resource path to its loaded object; flushCache shows it may also hold SpriteSheet
     * values.
     */
    public static Hashtable modelCache = new Hashtable();
    /**
     * Keys queued for removal from modelCache by the next flushCache.
     */
    public static Vector pendingKeys = new Vector();


    public static void loadResources() {
        // frames is set before any loading starts, so repeat calls return here whatever the
        // outcome of the first call.
        if (frames != null) {
            return;
        }
        frames = new Sprite[16];
        try {
            // The splash stays up while progress moves from 0 to 100 across the load steps, and it
            // is turned off only at the end of the try block.
            SplashScreen.showSplash = true;
            SplashScreen.progress = 0;
            SplashScreen.loadingText = "正在载入界面资源";

            tipSheet = UiScreen.loadBlz("tip");
            loadingModel = loadModel("/loading.mdl");
            loadingBModel = loadModel("/loadingB.mdl");

            SplashScreen.progress = 5;
            sheets[20] = UiScreen.loadBlz("buff");
            sheets[0] = UiScreen.loadBlz("questNumber");
            // TextRenderer keeps the same sheet object, so assigning a new sheet to sheets[0]
            // later would not reach it.
            TextRenderer.questNumberSheet = sheets[0];
            sheets[2] = UiScreen.loadBlz("items");
            sheets[3] = UiScreen.loadBlz("weaponIcon");
            sheets[4] = UiScreen.loadBlz("equipIcon");
            sheets[6] = UiScreen.loadBlz("emotion");
            sheets[11] = UiScreen.loadBlz("level");
            TextRenderer.levelSheet = sheets[11];
            sheets[12] = UiScreen.loadBlz("jewel");
            sheets[15] = UiScreen.loadBlz("equipEnhance");
            sheets[16] = UiScreen.loadBlz("pageTurn");
            sheets[9] = UiScreen.loadBlz("scrollBar");
            sheets[10] = UiScreen.loadBlz("sysIcon");
            sheets[19] = UiScreen.loadBlz("sI");
            sheets[13] = UiScreen.loadBlz("boxNumber");
            sheets[14] = UiScreen.loadBlz("harmNum");

            SpriteSheet progressSheet = UiScreen.loadBlz("progressBar");
            // Frames 0 and 2 become the bar background and fill images.
            progressBarImage = progressSheet.getFrame(0);
            progressSheet.getFrame(1);
            progressBarFillImage = progressSheet.getFrame(2);
            GraphicUtil.createSolidTile(0x88000000, 18, 18);
            GraphicUtil.createSolidTile(0x88FFFFFF, 18, 18);

            SplashScreen.progress = 20;
            sheets[7] = UiScreen.loadBlz("head");
            headImageA = sheets[7].getFrame(1);
            headImageB = sheets[7].getFrame(2);

            SplashScreen.progress = 40;
            // These models are parsed without initTextures. Only their bones, textures or actions
            // are kept, and skillBoxModel is the only ModelFile from this block held beyond the
            // method.
            ModelFile headModel = new ModelFile();
            headModel.loadFromPath("/head.mdl");
            headParts[0] = headModel.bones[0];
            headParts[1] = headModel.bones[1];
            ModelFile miniMapModel = new ModelFile();
            miniMapModel.loadFromPath("/miniMap.mdl");
            headParts[3] = miniMapModel.bones[0];

            ModelFile skillBoxFile = new ModelFile();
            skillBoxFile.loadFromPath("/skillBox.mdl");
            skillBoxModel = skillBoxFile;
            sheets[8] = skillBoxModel.textures[1];

            ModelFile raceModel = new ModelFile();
            raceModel.loadFromPath("/race.mdl");
            // Frame slots 8, 13 and 14 come from here; loadCommonModels fills slots 0 to 6 and 9.
            frames[8] = raceModel.actions[0];

            SplashScreen.progress = 50;
            ModelFile autoAtkModel = new ModelFile();
            autoAtkModel.loadFromPath("/autoAtk.mdl");
            frames[13] = autoAtkModel.actions[0];
            frames[14] = autoAtkModel.actions[1];

            SplashScreen.progress = 60;
            SplashScreen.loadingText = "正在载入其他资源";

            SplashScreen.progress = 70;
            GraphicUtil.loadFrameImages();
            SplashScreen.progress = 80;

            loadCommonModels();

            SplashScreen.progress = 100;
            SplashScreen.showSplash = false;
        } catch (Exception e) {
            // The Exception alert appends the progress value, which shows at which step the load
            // stopped; the Error branch omits it.
            e.printStackTrace();
            JuiceMIDlet.showAlert(new Alert("异常",
                    new StringBuffer().append("加载资源失败\n")
                            .append(e.getClass())
                            .append(SplashScreen.progress)
                            .toString(),
                    null, AlertType.ALARM));
        } catch (Error e) {
            JuiceMIDlet.showAlert(new Alert("错误",
                    new StringBuffer().append("加载资源失败\n")
                            .append(e.getClass())
                            .toString(),
                    null, AlertType.ALARM));
        }
    }


    /**
     * Builds a fresh array on every call, parsing all four models before initialising any of their
     * textures.
     */
    public static void loadMagicModels() {
        magicModels = new ModelFile[4];
        magicModels[0] = createModel("/magic.mdl");
        magicModels[1] = createModel("/magic1.mdl");
        magicModels[2] = createModel("/BUFF.mdl");
        magicModels[3] = createModel("/effect.mdl");
        magicModels[0].initTextures();
        magicModels[1].initTextures();
        magicModels[2].initTextures();
        magicModels[3].initTextures();
    }

    /**
     * Parses a model and initialises its textures; createModel does the parsing only.
     */
    public static ModelFile loadModel(String resource) {
        ModelFile model = createModel(resource);
        model.initTextures();
        return model;
    }

    private static ModelFile createModel(String resource) {
        ModelFile m = new ModelFile();
        m.loadFromPath(resource);
        return m;
    }


    public static void loadSlashModels() {
        slashModels = new ModelFile[2];
        slashModels[0] = loadModel("/DaoGuang.mdl");
        slashModels[1] = loadModel("/ZhuaGuang.mdl");
    }


    public static void loadBackModel() {
        ModelFile m = new ModelFile();
        m.loadFromPath("/back.mdl");
        backModel = m;
        // backImage is frame 44 of the model's first texture sheet, so that sheet must hold at
        // least 45 frames.
        backImage = backModel.textures[0].getFrame(44);
    }


    /**
     * 加载阴影与提示图片, 以及选择、界面、标记等动画
     */
    private static void loadCommonModels() {
        // An IOException here is only printed, so shadowImage or tipImage can stay null while the
        // model loading below still runs; other failures propagate to loadResources.
        try {
            shadowImage = Image.createImage("/shadow.png");
            tipImage = Image.createImage("/tip.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        ModelFile selectModel = new ModelFile();
        selectModel.loadFromPath("/select.mdl");
        // Actions 0, 1 and 2 go to frames slots 9, 1 and 0.
        frames[9] = selectModel.actions[0];
        frames[1] = selectModel.actions[1];
        frames[0] = selectModel.actions[2];

        ModelFile uiAniModel = new ModelFile();
        uiAniModel.loadFromPath("/uiAnis.mdl");
        frames[2] = uiAniModel.actions[0];

        ModelFile marksModel = new ModelFile();
        marksModel.loadFromPath("/marks.mdl");
        frames[3] = marksModel.actions[2];
        frames[5] = marksModel.actions[1];
        frames[6] = marksModel.actions[0];
        frames[4] = marksModel.actions[3];
    }


    /**
     * Returns null for a slot nothing has filled. It throws NullPointerException before
     * loadResources has run, and ArrayIndexOutOfBoundsException for an index outside 0 to 15.
     */
    public static Sprite getFrame(int idx) {
        return frames[idx];
    }


    public static SpriteSheet getSheet(int idx) {
        return sheets[idx];
    }

    /**
     * Parses both models lazily on the first call: gender 0 gives NanQi.mdl and 1 gives NvQi.mdl,
     * and any other value throws ArrayIndexOutOfBoundsException. Textures are not initialised
     * here.
     */
    public static ModelFile getQiModel(byte gender) {
        if (qiModels == null) {
            qiModels = new ModelFile[2];
            ModelFile m = new ModelFile();
            m.loadFromPath("/NanQi.mdl");
            qiModels[0] = m;
            m = new ModelFile();
            m.loadFromPath("/NvQi.mdl");
            qiModels[1] = m;
        }
        return qiModels[gender];
    }


    /**
     * Loads both models with initTextures on the first call. When the Artist system property is
     * set, both use the alternative file names, and the property value is printed either way.
     */
    public static ModelFile getArtistModel(byte gender) {
        if (artistModels == null && artistModels == null) {
            artistModels = new ModelFile[2];
            ModelFile artistModel = new ModelFile();
            String artist = System.getProperty("Artist");
            System.out.println(new StringBuffer().append(artist).append("--------------------").toString());
            if (artist != null) {
                artistModel.loadFromPath("/男.mdl");
            } else {
                artistModel.loadFromPath("/Nan.mdl");
            }
            artistModel.initTextures();
            artistModels[0] = artistModel;
            artistModel = new ModelFile();
            if (artist != null) {
                artistModel.loadFromPath("/女.mdl");
            } else {
                artistModel.loadFromPath("/Nv.mdl");
            }
            artistModel.initTextures();
            artistModels[1] = artistModel;
        }
        return artistModels[gender];
    }


    /**
     * Does nothing without a player. Example: subIndex 1 loads "skillIconsFS" and 3 loads
     * "skillIconsMS", while 2 or any unlisted value falls back to plain "skillIcons". The sheet is
     * reloaded on every call.
     */
    public static void updateSkillIconSheet() {
        if (Player.instance == null) {
            return;
        }
        String path = "skillIcons";
        switch (Player.instance.subIndex) {
            case 0:
                path = path.concat("T");
                break;
            case 1:
                path = path.concat("FS");
                break;
            case 3:
                path = path.concat("MS");
                break;
            default:
                break;
        }
        sheets[1] = UiScreen.loadBlz(path);
    }


    /**
     * 读取并缓存模型数据
     * 首次加载后可复用
     */
    public static ModelFile getCachedModel(String resource) {
        // A missing stream caches nothing and returns null, so a later call tries the path again.
        // A cached model is returned as it is, without texture initialisation.
        ModelFile model = (ModelFile) modelCache.get(resource);
        if (model == null) {
            InputStream is = ResourceLoader.openStream(resource);
            if (is != null) {
                model = new ModelFile();
                model.readFromStream(is);
                modelCache.put(resource, model);
            }
        }
        return model;
    }


    /**
     * 清理缓存并释放模型资源
     */
    public static void flushCache() {
        // The count is read once and element 0 is taken on each pass, so exactly the keys queued
        // at entry are drained, in order. Keys absent from modelCache are simply dropped.
        int count = pendingKeys.size();
        for (int i = 0; i < count; ++i) {
            Object key = pendingKeys.elementAt(0);
            pendingKeys.removeElementAt(0);
            Object obj = modelCache.remove(key);
            if (obj != null) {
                // Values of any other type leave the cache without a release call.
                if (obj instanceof ModelFile) {
                    ModelFile m = (ModelFile) obj;
                    m.release();
                } else if (obj instanceof SpriteSheet) {
                    SpriteSheet sheet = (SpriteSheet) obj;
                    sheet.releaseAll();
                }
            }
        }
    }
}
