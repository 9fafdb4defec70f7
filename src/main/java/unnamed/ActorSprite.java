/*
 * Draws an actor: when highlighted, a shadowed tooltip above it and its second action sequence;
 * otherwise the first sequence, or a shared fallback part after loadModel when the model has no
 * actions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** 角色精灵（构造时方向=3，layer=level=100） */
public final class ActorSprite extends SpriteObject {
	public int level2;
	public int[] offsets;
	// 为真时绘制提示文字并使用第二个动作
	public boolean highlighted;

	public ActorSprite() {
		scaleX = 100;
		scaleY = 100;
		setLayer(100);
		setLevel(100);
		direction = 3;
	}

	public final void draw(Graphics g, int x, int y) {
		if (highlighted) {
			GraphicUtil.drawShadowText(g, tooltip, x + posY, y + width - 70, 0xffff00, 0, 17);
		}
		drawSelector(g, x, y);
		if (model != null && model.actions != null) {
			Sprite[] sequences = model.actions;
			int index = 0;
			// Index 1 needs at least two sequences, so a model with a single sequence stays on
			// sequence 0 even when highlighted.
			if (highlighted && sequences.length > 1) index = 1;
			sequences[index].drawFrame(g, x + posY, y + width, 0, false);
			sequences[index].advance();
		} else {
			loadModel();
			ResourceLoader.huoModelPart.drawFrame(g, x + posY, y + width, 0, false);
		}
	}

	public final void reset() {
	}
}
