package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Its constructor sets direction 2. TaskManager relies on that value to cast sprites to this
 * class.
 */
public final class TaskNode extends MapMarker {
    /**
     * TaskManager replaces these arrays whole. Null means no ids.
     */
    public int[] prereqIds;
    public int[] unlockIds;
    /**
     * -1 means no icon. draw fetches a frame only when status is above 0.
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

		this.direction = 2;
        this.spacing = 2;
    }

    public final void reset() {
        super.reset();
		// Without count, or with both coordinates at or below 0, the animation state is left
		// alone.
		if (count <= 0 || (x <= 0 && y <= 0)) {
			return;
		}
        boolean isMoving = MoveController.isAtTarget(this);
		int newState = this.animation.state;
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
                // Not at the target, the state folds to 0 or 1.
                newState = this.animation.state % 2;
            }
        }
        this.animation.setState(newState);

    }
	public final void draw(Graphics g, int x, int y) {
		if (this.count > 0) {
	        super.draw(g, x, y);
	        drawMarker(g, x, y);
	        int iconY = y;
	        FrameSequence imgobj = null;
	        if(this.status > 0){
	        	imgobj = GameResources.getFrame(this.status);
	        }
	        if(imgobj != null){
		        if(this.animation.currentSprite != null){
					iconY += this.animation.currentSprite.offsets;
		        }
		        if (this.animation.labels != null) {
					int size = this.animation.labels.size();
		            iconY -= GraphicUtil.lineHeight * size;
		        }
		        imgobj.drawFrame(g, x + this.posY - 4, iconY + this.width, 0x14, false);
		        imgobj.advance();
	        }
		}
		if (this.spriteSet != null && this.spriteSet.sprite != null) {
			if (this.animation.spriteSet == null) {
				this.animation.setSpriteSet(this.spriteSet);
			}
			this.animation.draw(g, x + this.posY, y + this.width, this.selected);
		} else {
			if (this.count > 0) {
		        loadIcon();
				this.animation.drawLabels(g, x + this.posY, (y + this.width) - 40);
				ResourceLoader.defaultModel.draw(g, x + this.posY, y + this.width, 0, false);
			}
		}
	}

	public final void updateState() {
		AnimatedNode s = this.animation;
		if (s == null) {
			return;
		}
		if (this.direction == 2) {
			// Labels are cleared first, so a node that is unacceptable and not targeted shows
			// none.
			s.clearLabels();
			if (!Player.isAcceptableTarget(this.teamId)) {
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
