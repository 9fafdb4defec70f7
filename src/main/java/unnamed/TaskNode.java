/*
 * A map marker that holds the task id lists and the status number TaskManager computes for it.
 * Each reset advances it along its path and picks an animation state; draw renders the body or a
 * default model and puts a status icon above it; updateState rebuilds the hint label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TaskNode extends MapMarker {
    /**
     * Replaced by new arrays, never edited in place; null when empty.
     */
    public int[] prereqIds;
    public int[] unlockIds;
    /**
     * -1 means no icon; draw shows an icon only for positive values, using the value as a frame
     * index.
     */
    public int status;
    public byte statusIcon;
	public String title;
    public int level3;
    public int[] rewardIds;
    public int[] targetIds;
    public boolean visible;
    public boolean selected2;
    public String hint;
 
	public final void setLayer(int value) {
		super.setLayer(value);
	}
	
	public final void setLevel(int value) {
		super.setLevel(value);
	}

    public TaskNode() {
		prereqIds = null;
		unlockIds = null;
		status = -1;
    	statusIcon = -1;
    	hint = "";

		// Direction 2 is the tag that updateNodeLinks and updateState check for.
		this.direction = 2;
        this.spacing = 2;
    }

    public final void reset() {
        super.reset();
		// Without hp (layer), or with both coordinates at or below 0, the animation state is left
		// alone.
		if (layer <= 0 || (x <= 0 && y <= 0)) {
			return;
		}
        boolean isMoving = MoveController.advancePath(this);
		int newState = this.panel.state;
        // With spacing 4 the state is left unchanged. While moving, the state is dirUp, plus 1
        // when y is below width, and the facing follows x against posY.
        if (this.spacing != 4) {
            if (isMoving) {
				newState = AnimatedNode.dirUp;
                
                if (y < this.width) {
					newState++;
                }

                if (x != this.posY) {
					this.selected = (x < this.posY);
                }
            } else {
                // Not moving, the state folds to 0 or 1.
                newState = this.panel.state % 2;
            }
        }
        this.panel.setState(newState);

    }
	public final void draw(Graphics g, int x, int y) {
		if (this.layer > 0) {
	        super.draw(g, x, y);
	        drawSelector(g, x, y);
	        int iconY = y;
	        Sprite imgobj = null;
	        if(this.status > 0){
	        	imgobj = GameResources.getFrame(this.status);
	        }
	        if(imgobj != null){
		        if(this.panel.currentSprite != null){
					iconY += this.panel.currentSprite.speed;
		        }
		        // The icon is raised one line height per label and lowered by the current sprite's
		        // speed.
		        if (this.panel.labels != null) {
					int size = this.panel.labels.size();
		            iconY -= GraphicUtil.lineHeight * size;
		        }
		        imgobj.drawFrame(g, x + this.posY - 4, iconY + this.width, 0x14, false);
		        imgobj.advance();
	        }
		}
		if (this.model != null && this.model.actions != null) {
			if (this.panel.spriteSet == null) {
				this.panel.setSpriteSet(this.model);
			}
			this.panel.draw(g, x + this.posY, y + this.width, this.selected);
		} else {
			// Without a model, loads it, then draws labels 40 pixels up and the default part.
			if (this.layer > 0) {
		        loadModel();
				this.panel.drawLabels(g, x + this.posY, (y + this.width) - 40);
				ResourceLoader.huoModelPart.drawFrame(g, x + this.posY, y + this.width, 0, false);
			}
		}
	}

	public final void updateState() {
		AnimatedNode s = this.panel;
		if (s == null) {
			return;
		}
		if (this.direction == 2) {
			s.clearLabels();
			// A node whose team is not acceptable still gets its tooltip and hint while it is the
			// player's target.
			if (!Player.isAcceptableTarget(this.team)) {
				if (Player.target != this) {
					return;
				}
			}

			sendTooltip();
	        if (this.hint != null && !this.hint.equals("")) {
				ItemInfo labeldata = new ItemInfo();
				labeldata.count = 0x21;
				labeldata.itemName = this.hint;
				labeldata.color = 0xf6ff;
                s.addLabel(labeldata);
            }
		}
	}
}
