/*
 * Draws one cell of a paged bar of up to seven entries per page and picks which page to show.
 * Cells 0–6 show the entry at slot+page*7 in the slots field, with a cooldown mask and a usable or
 * blocked box frame. Cell 9 tiles a proportional bar along the screen bottom, and cell 10 shows
 * the 1-based page number. findPage scans SlotManager.slots, not the slots field. The slots field
 * must be assigned before draw runs for any cell other than 9.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActionBar extends Widget {

	/**
	 * findPage only returns 0, 1 or 2, and draw turns the value into an offset of page*7 into
	 * slots.
	 */
	public byte page=0;

	/**
	 * Field initializers run at construction, so GameResources.skillBoxModel must already hold
	 * bones when an ActionBar is created.
	 */
	public MapLayer frame = GameResources.skillBoxModel.bones[0];

	public BuffEntry[] slots;

	/**
	 * 构造
	 */
	public ActionBar() {
		// Starts at page 0 and moves to the first page holding any entry; it stays 0 when all
		// three pages are empty.
		page=findPage(page);
	}

	public final void draw(Graphics g, byte clip, int slot, int rx, int ry, boolean drawIcon) {
		// Cell 9 clips its width to coins/armor of the tiled strip's 218-pixel scale. For example,
		// coins 500 and armor 1000 give 500*218/1000 = 109 pixels.
		if (slot==9) {
			// 按比例裁剪后平铺进度条
			int ox=rx;
			Image frame=GameResources.skillBoxModel.textures[0].getFrame(4);
			int _skillBoxWidth = frame.getWidth();
			int lingyu=Player.instance.coins;
			int stamina=Player.instance.armor;
			// Above 10000 both values are divided by 1000 before the multiplication by 218, which
			// keeps the product smaller.
			if (lingyu > 10000) {
				lingyu /= 1000;
				stamina /=1000;
			}
			int winWidth=lingyu * 218;
			// When armor is 0 no clip is set, and the strip is drawn across the full run.
			if (Player.instance.armor!=0) {
				g.setClip(ox,0,winWidth/stamina,GameScreen.screenHeight);
			}
			for (int i=ox; i <GameScreen.screenWidth-30; i+=_skillBoxWidth) {
				// Anchor 4|32 is LEFT|BOTTOM, so each tile sits on the bottom edge of the screen.
				g.drawImage(frame, i, GameScreen.screenHeight, 4 | 32);
			}
			// Restores the full design-area clip so that drawing after this cell is not cut to the
			// bar width.
			g.setClip(0,0,GameScreen.designWidth,GameScreen.designHeight);
			return;
		}
		
		BuffEntry item = null;
		
		// For example, cell 3 on page 2 reads index 17. An index past slots.length leaves item
		// null, and only the empty box is drawn.
		byte index=(byte) (slot+page*7);
		if (index < slots.length) {
			item = slots[index];
		}
		if (slot < 7) {
			int modeId=2;
			if (item != null) {
				GameResources.sheets[item.state].getFrame(item.iconId);
				SpriteDrawer.drawSprite(item.state, g, rx + 6, ry + 6
						, -1, 20
						, item.iconId
						, item.visible
					);
				
				int x2 = rx + 6;
				int y2 = ry + 5;
				int progress=0;
				boolean usable;
				// 冷却中的遮罩
				if (item.curValue > 0 ) {
					// A positive curValue means cooling down: percent() gives the mask height,
					// filled upward from y2+20 as an 18-wide half-transparent black band.
					progress = item.percent();
					GraphicUtil.fillColorBand(g, x2, y2-progress+20,18,progress, 0x7F000000);
					usable=false;
				} else 
					if ((item.type==0) && (SkillHandler.skillEnergyScale>0)
							&&(item.id!=Player.instance.lastSyncId) 
							) {
						// Type-0 entries other than lastSyncId share one mask height from
						// getScaledSpeed while skillEnergyScale is positive.
						progress = SkillHandler.getScaledSpeed();
						GraphicUtil.fillColorBand(g, x2, y2-progress+20, 18, progress, 0x7F000000);
						usable=false;
					} else {
						usable=true;
					}
				// Frame 2 marks a usable entry and frame 3 a masked one. An empty cell keeps frame
				// 2.
				modeId = usable ? 2 : 3;
				
				x2=rx + 7;
				y2=ry + 7;
				// The marker is centered on the icon cell, and only for the type-0 entry whose id
				// equals lastSyncId while lockMode is 1.
				if (Player.instance!=null
					&& Player.instance.lockMode==1
					&&(item.type==0)  
					&&(item.id==Player.instance.lastSyncId)
					) {
					GraphicUtil.drawSprite13(g, x2
							+SpriteDrawer.cellWidth/2, y2
							+SpriteDrawer.cellHeight/2, 20);
				}
			}
			Image img = GameResources.skillBoxModel.textures[0].getFrame(modeId
					);
			// The same frame is drawn with anchors TOP|LEFT and TOP|RIGHT, so the two copies meet
			// at x = rx+17.
			g.drawImage(img, rx + 17, ry + 1, 20);
			g.drawImage(img, rx + 17, ry + 1, 24);
			
			// Stack counts appear only on type-1 entries with a non-negative stacks value.
			if (item != null && item.stacks >= 0 && item.type == 1) {
				GraphicUtil.drawNumberIcons(g, rx + 20, ry + 24, item.stacks);
			}
		} else if (slot==10){
			int x=rx + 5;
			int y=ry + 10;
			x++;
			y+=3;
			int num=page+1;
			GraphicUtil.drawNumberIcons(g, x, y, num);
		}
		
		// Cells 0–8 get a digit frame from sheet 8 over a black backing, 5 pixels wide for cells
		// 0–7 and 7 wide for cell 8.
		if (slot  < 9) {
			final Image img2num = GameResources.sheets[8].getFrame(slot)
					;
			g.setColor(0);
			if (slot<8) {
				g.fillRect(rx+4, ry, 5, 9);
			} else {
				g.fillRect(rx+4, ry, 7, 9);
			}
			g.drawImage(img2num, rx+4, ry,  20);
		}
	}

	  /**
	   * 从指定页开始查找第一个有内容的页
	   *
	   * @param refPage byte
	   * @return byte
	   */
	  public  byte findPage(byte refPage) {
		  
			byte page=refPage;
	        // Starting pages above 2 fall back to 0.
	        if (page > 2) {
	        	page = 0;
	        }
	        
	        // Three passes wrap through the pages. Starting at 2, the order checked is 2, 0, 1.
	        for (byte i = 0; i < 3; i++) {
	        	final BuffEntry[] slots = SlotManager.slots;
	         	byte start=(byte) (page*7);
				boolean hasSt = false;
	        	for (int j = 0; j < 7; j++) {
	        		// Reads indices up to page*7+6, so SlotManager.slots needs at least 21
	        		// elements.
	        		if (slots[start+j] != null) {
	        			hasSt = true;
	        			break;
	        		}
				}
				if (hasSt) {
                    return page;
				}
				page++;

	        	if (page >= 3) {
	        		page = 0;
	        	}
			}
			return 0;
	    }

}
