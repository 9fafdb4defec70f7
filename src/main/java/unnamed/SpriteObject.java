/*
 * Base for map objects that carry a model, a selection frame and a panel of labels. loadModel
 * takes a model from GameResources.modelCache or, throttled, from ResourceLoader. drawModel draws
 * that model or, when panel is set, panel.spriteSet. updateState rebuilds the panel's labels, and
 * the field direction picks the case: 1 treats this object as a Character, 2 as a TaskNode, and 8
 * also calls Player.instance.sendSkill.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SpriteObject extends Drawable2 {

	/**
	 * x is stored in posY and y in width. drawSelector adds these same two fields to its px and
	 * py.
	 */
	public void setPosition(short x, short y) {
		posY=x;
		width=y;
	}

	public void setLayer(int value) {
		layer=value;
	}

	protected int level;

	public final int getLevel() {
		return level;
	}

	public void setLevel(int value ) {
		level= value;
	}
	
	/**
	 * Static, so the 18-frame gap applies across all objects: at most one uncached load per gap.
	 */
	private static int lastLoadTime = 0;

	/**
	 * 加载模型，未缓存时移动中不加载，并限制加载间隔
	 */
	public final void loadModel() {
        // Channel 0 always uses huoModel and leaves modelLoaded false, so this branch runs on
        // every call.
        if (Player.channel==0 ) {
        	model=ResourceLoader.huoModel;
            return;
        }
        // A negative posX or an earlier completed load skips the work.
        if ((posX < 0) || modelLoaded) {
            return;
        }
        final String name = modelId + ".mdl";
        Object ms;
        if ((ms = GameResources.modelCache.get(name)) != null) {
        	model = (ModelFile) ms;
        } else {
            // While the player moves, the timer is pushed forward, so loading waits 18 frames
            // after movement stops. For example, a last moving frame of 100 allows loading from
            // frame 118.
            if (Player.moving || MoveController.isMoving()) {
                lastLoadTime = GameScreen.frameCount;
                return;
            }
            if (GameScreen.frameCount - lastLoadTime < 18) {
                return;
            }
            lastLoadTime = GameScreen.frameCount;
            model = new ModelFile();
            model.rootBone=posX;
            model.parentBone=modelId;
            String mapName=model.parentBone+".mdl";
            byte[] data2 = ResourceLoader.loadResource(model, mapName,
                new Integer(modelId));
            // When data2 is null, the empty ModelFile is still cached under name below, so later
            // calls take the cache path.
            if (data2 != null) {
            	model.loadStream("/", new ByteArrayInputStream(data2));
            	GameResources.pendingKeys.addElement(mapName);
            	GameResources.modelCache.put(mapName, model);
            }
			GameResources.modelCache.put(name, model);
			GameResources.pendingKeys.addElement(name);
        }
        // Both the cache path and the load path mark the object loaded. The throttled early
        // returns do not.
        modelLoaded = true;
    }
	private boolean modelLoaded = false;
    
    /**
	 * 绘制模型
	 * 
	 * @param g
	 * @param screenX
	 * @param screenY
	 */
	public final void drawModel(Graphics g, int screenX, int screenY) {
		// The panel's spriteSet takes precedence over this object's own model.
		ModelFile mods = (panel == null) ? model : panel.spriteSet;
		if (mods == null) {
			return;
		}
		if (mods.bones == null || mods.bones.length <= 0) {
			return;
		}
		// For direction 8, and for direction 1 below, panel is read without a null check, so panel
		// must be set for these directions.
		if (direction == 8) {
			Image d = mods.textures[0].getFrame(0)
					;
			g.drawImage(d, screenX,
					screenY, 0);
			if (panel.layer != null) {
				panel.layer.draw(g, (byte) 0, 0, screenX
						+ 4 + 2, screenY + 2, false);
			}
			return;
		}
		if (direction == 1) {
			Image d = mods.textures[0].getFrame(0)
					;
			// Direction 1 draws 8 pixels left and 10 up from the given point.
			screenX -= 8;
			screenY -= 10;
			g.drawImage(d, screenX,
					screenY, 0);
			if (panel.layer != null) {
				panel.layer.draw(g, (byte) 0, 0, screenX
						+ 4 + 2, screenY + 2, false);
			}
			return;
		}
		// All other directions draw the model's first bone.
		MapLayer ml = mods.bones[0];
		ml.draw(g, screenX, screenY, 0, false);
	}

	/**
	 * 绘制选中框
	 */
	protected final void drawSelector(Graphics g, int px, int py) {
		if (Player.target == this) {
			Sprite s = null;
			// Frame 1 is the default selector, frame 0 marks an acceptable target, and frame 9 is
			// chosen below.
			int modeId = 1;
			if (Player.isAcceptableTarget(Player.target.team)) {
				modeId = 0;
			}
			if (direction == 2) {
				// Direction 2 assumes this object is a TaskNode; the cast fails otherwise.
				TaskNode m = (TaskNode) this;
				// 敌对目标且不属于自己和任何队伍时使用另一种选中框
				if (!Player.isAcceptableTarget(team) && m.level3 > 0
						&& m.level3 != Player.instance.slot
						&& TeamManager.findTeamByPlayer(m.level3) == null) {
					modeId = 9;
				}
			}
			s = GameResources.getFrame(modeId);
			s.drawFrame(g, px + posY, py + width, 0, false);
			// advance steps the selector animation once per draw, so the frame changes each time
			// the target is drawn.
			s.advance();
		}
	}
	
	public int color=0xeeeeee;
	
	public int scaleX=1;
	public int scaleY=1;
	
	/**
	 * An empty or null tooltip adds no name label.
	 */
	public String tooltip = "";
	public int targetId=-1;
	public byte flags;

	public ModelFile model;
	
	public short modelId;
	public int slot;
	public int team;
	public int extraValue;
	public int layer;
	// character level
	public int extraX;
	public AnimatedNode panel;

	/**
	 * 刷新状态
	 */
	public void updateState() {
		if (panel==null) return;

		// Labels are rebuilt from scratch on each call.
		panel.clearLabels();

		// For a direction-1 team member, the marker is 18 for the captain and 19 for other
		// members. The name is added there only when this object is not the target, because the
		// target gets it at the next step, so it appears once.
		if (direction==1) {
			if(TeamManager.teams != null ){
				if(TeamManager.captainId==slot){
					sendAction((byte) 18);
					if (Player.target != this) {
						sendTooltip();
					}
				}else
				if(TeamManager.findTeamByPlayer(slot)!=null){
					sendAction((byte) 19);
					if (Player.target != this) {
						sendTooltip();
					}
				}
			}
			if (Player.target == this) {
				sendTooltip();
			}

			// The chat label appears only for the target with non-empty text. chatType 1 gives
			// quality 16, 2 gives 17, other positive values keep kind 10 with default quality, and
			// zero or negative values wrap the text in angle brackets.
			String chatText= ((Character)this).chatText;
			if (Player.target == this) {
				if ((chatText!=null
						&&!chatText.equals("")
							)
					)
				{
					ItemInfo icon = new ItemInfo();
					icon.count = 33;
					if(((Character) this).chatType>0){
						icon.kind = 10;
						if(((Character) this).chatType==1){
							icon.quality = 16;
						}else
						if(((Character) this).chatType==2){
							icon.quality = 17;
						}
						icon.itemName = chatText;
					}else{
						icon.itemName ="< "+ chatText+" >";
					}
					panel.addLabel(icon);
				}
			}
			// The tag label is always added last, after any marker, name and chat.
			if (Player.target == this) {
				sendLabel();
			}
		}

		if (direction==8) {
			Player.instance.sendSkill();
			sendLabel();
		}
	}

	private void sendLabel() {
		// Casts to Character, so it only works on Character instances.
		String icon = ((Character)this).tag;
		ItemInfo text = new ItemInfo();
		text.count = 33;
		text.itemName = icon;
		panel.addLabel(text);
	}

	private void sendAction(byte quality) {
		ItemInfo icon = new ItemInfo();
		icon.count = 33;
		icon.kind = 10;
		icon.quality = quality;
		panel.addLabel(icon);
	}

	/**
	 * 显示名称，非友方时为红色
	 */
	public final void sendTooltip() {
		// A direction-1 name takes its quality from flagByte. Any object whose team is not
		// acceptable is shown in red.
		if (tooltip == null || tooltip.equals("")) {
			return;
		}
		ItemInfo text = new ItemInfo();
		text.count = 33;
		if(direction==1){
			text.kind = 10;
			text.quality = ((Character)this).flagByte;
		}
		if (!Player.isAcceptableTarget(team)) {
			text.color = 0xff0000;
		}
		text.itemName = tooltip;
		panel.addLabel(text);
	}
	
}
