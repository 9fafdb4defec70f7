package unnamed;

import javax.microedition.lcdui.Graphics;

// Loading / splash screen: plays the splash animation, or shows the loading
// text, the percentage and a progress bar.
public final class SplashScreen extends UiScreen {
    // Loading progress in percent; at 100 the screen closes.
    public static int progress = 1;
    // Text shown above the percentage.
    public static String loadingText = "";
    // true: play the splash animation instead of the progress display.
    public static boolean showSplash = true;
    // Splash model loaded from "/splash.mdl" in update().
    private ModelFile splashModel;

    // Releases the splash model and drops its textures from the cache.
    public final void tick() {
        // Removing the cache entries keeps later loads from reusing the released sheets through
        // the modelCache lookup in ModelFile.readResources.
        if (splashModel != null) {
            splashModel.release();
            splashModel = null;
            GameResources.modelCache.remove("splash.blz");
            GameResources.modelCache.remove("splash1.blz");
        }
    }

    public final void setMode(int action) {
    }

    // Splash mode: white background and the splash animation. Otherwise the
    // loading animation (or a white fill), the loading text, the percentage and
    // the progress bar.
    public final void paint(Graphics g) {
        // Requires update() to have loaded splashModel first; this branch dereferences it without
        // a check.
        if (showSplash) {
            g.setColor(16777215);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            Sprite anim = splashModel.actions[0];
            anim.drawFrame(g, GameScreen.centerX, 160, 0, false);
            anim.advance();
            return;
        }

        short w = GameScreen.screenWidth;
        short halfW = GameScreen.centerX;
        short h = GameScreen.screenHeight;
        g.setColor(0);
        // When no loading animation is loaded, a white fill covers this black fill.
        g.fillRect(0, 0, w, h);

        if (GameResources.loadingBModel == null) {
            g.setColor(16777215);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        } else {
            Sprite anim = GameResources.loadingBModel.actions[0];
            anim.drawFrame(g, 129, 100, 0, false);
            anim.advance();
        }

        g.setColor(16777215);
        int ty = 200;
        g.drawString(loadingText, halfW, ty, 17);
        ty += GraphicUtil.lineHeight;

        // "%" is left-anchored and the number right-anchored at the same x, so they meet at the
        // centre line, e.g. "42%".
        g.drawString("%", halfW, ty, 20);
        g.drawString(String.valueOf(progress), halfW, ty, 24);

        ty += GraphicUtil.lineHeight;

        if (GameResources.loadingModel != null && GameResources.loadingModel.bones != null) {
            drawProgress(g, halfW, h, ty, progress);
        }
    }

    // Progress bar: draws bones[0] of the loading model, then bones[1] clipped
    // to progress*120/100 pixels of a 120 pixel wide bar centred on screen.
    public static void drawProgress(Graphics g, int cx, int clipH, int y, int progress) {
        int barWidth = 120;
        // Subtraction binds before the shift: a 240 pixel screen gives x = (240 - 120) >> 1 = 60.
        int x = GameScreen.screenWidth - barWidth >> 1;
        GameResources.loadingModel.bones[0].draw(g, cx, y, 0, false);

        MapLayer fill = GameResources.loadingModel.bones[1];
        // Integer division: progress 50 gives 60 pixels and 100 gives the full 120.
        int fillW = progress * barWidth / 100;
        // clipH is the screen height passed by paint, so only the width limits the fill.
        setClip(g, x, y, fillW, clipH);
        fill.draw(g, cx, y + 2, 0, false);
    }

    // Loads the splash model the first time it is needed.
    public final void update() {
        if (showSplash && splashModel == null) {
            ModelFile mf = new ModelFile();
            mf.loadFromPath("/splash.mdl");
            mf.initTextures();
            splashModel = mf;
        }
    }

    // Sets the game phase and closes the screen once progress reaches 100.
    public final void release() {
        GameScreen.phase = 2;
        // Closes only at exactly 100. Phase is set to 2 on every call.
        if (progress == 100) {
            closeScreen();
        }
    }
}
