/*
 * Runs a paged quick-slot bar: each page holds 7 slots from SlotManager.slots, and keys 13 to 19
 * trigger the slot at that position on the current page. update creates the ActionBar panel, so it
 * must run before paint or release use it. paint draws the panel centred on screen while a player
 * exists. On each release call, the page is cycled or the style screen opened, every slot cooldown
 * and the shared skill cooldown drop by one tick, and a pressed slot key casts a skill, uses an
 * item or mounts/dismounts a horse, depending on the slot type.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemBar extends UiScreen {
	/**
	 * Created only in update, so paint or release before update would dereference null.
	 */
	private ActionBar state;

	private int[] positions; // 格子位置


	public ItemBar(boolean push) {
		super();
		visible = true;
	}

	public final void tick() {
	}

	public final void setMode(int slotIndex) {
	}

	public final void paint(final Graphics g) {
		ActionBar panel = state;
		Graphics g0 = g;
		ActionBar panel0 = panel;
		if (Player.instance != null) {
			// The panel gets the current slot array each frame, and it is set as MapLayer.tileSet
			// only while the frame draws, then reset to null.
			panel0.slots = SlotManager.slots;
			MapLayer.tileSet = panel0;
			g0.setClip(0, 0, GameScreen.designWidth, GameScreen.designHeight);
			panel0.frame.draw(g0, GameScreen.centerX, GameScreen.designHeight >> 1, 20, false);
			if(Player.instance.lockMode==1){
				Sprite seq=GameResources.getFrame(13);
				seq.advance();
			}
			MapLayer.tileSet = null;
		}
		
	}

	public final void update() {
		int i;
		this.state = new ActionBar();
		// Nine x positions 23 apart starting at 19: 19, 42, 65, up to 203.
		this.positions = new int[9];
		for (i = 0; i < 9; i++) {
			this.positions[i] = 19 + (i * 23);
		}
	}

	public final void release() {
		ActionBar panel = state;
		 if(KeyState.consumeKey(20, true)){
			 panel.page++;
				panel.page = panel.findPage(panel.page);
				
		 }else   if (KeyState.consumeKey(21, true)) {
				MainHud.clearEffects();
		       UIManager.openUI("StyleBox");
		 }
		// Wraps the page to 0 once it passes the last full page of 7; with 14 slots, pages 0 and 1
		// are valid and page 2 resets to 0.
		if(SlotManager.slots==null)
		{
			panel.page=0;
		}else if(panel.page>=SlotManager.slots.length/7)
		{
			panel.page=0;
		}
		// Each call ticks every slot's remaining cooldown down by one and stops at 0.
		if (SlotManager.slots != null) {
			for (int i = 0; i < SlotManager.slots.length; i++) {
				BuffEntry entry =SlotManager.slots[i];
				if(entry==null)continue;
				if(entry.curValue>0)entry.curValue--;
			}
		}
		// The shared skill cooldown that SkillHandler.endSkill sets counts down the same way.
		if(SkillHandler.skillEnergyScale>0)SkillHandler.skillEnergyScale--;
		ItemBar itemBarPanel = this;
			BuffEntry[] entries =SlotManager.slots;
		
		if (entries!= null) {
			// 按键 13~19 对应当前页的 7 个快捷格
			for (int i = 2; i < 9; i++) {
				if (KeyState.consumeKey(i + 11, false)) {
					if (entries.length <= i - 2)
						continue;
					BuffEntry ue=entries[i - 2+itemBarPanel.state.page*7];
					if (ue == null)
						continue;
					if(i!=5)KeyState.consumeKey(i + 11, true);
					
					byte keyCode=(byte) (i + 11);
					if (ue != null) {
						SlotManager.updateAvailability();
						switch (ue.type) {
						case 0:
							if (!ProgressBar.isActive()) {
								Player.questState = 2;
								// A skill is refused while either the shared skill cooldown or
								// this slot's own cooldown is still running.
								if (SkillHandler.skillEnergyScale > 0||ue.curValue>0)
									break;
								// A slot whose maxValue is 0 has not been filled from skill data
								// yet, so it is loaded from the matching active skill first.
								if (ue.maxValue == 0) {
									SkillInfo css = SkillHandler.findActiveSkill(ue.id);
									if (css != null)
										ue.loadFromCt(css);
								}
							
								// If the skill can't be used, the slot's cooldown is cleared and
								// the slots are refreshed, so it isn't left waiting.
								if (SkillHandler.canUseSkill(ue, ue.id,keyCode)) {
									SkillHandler.sendSkillTarget(ue.id);
								}else{
									ue.curValue=0;
									SlotManager.refreshSlots(ue);
								}
							}
							break;
						case 1:
							if (ue.curValue>0)
								break;
							// Items need a positive stack count and an owned item matching source
							// and id; otherwise the same out-of-items message is shown.
							if(ue.stacks<=0){
								Player.instance.panel.spawnDefaultEffect("物品用完了");
								break;
							}
							GoodsInfo item=GameItemManager.findItem(ue.source, ue.id);
							if(item==null){
								Player.instance.panel.spawnDefaultEffect("物品用完了");
								break;
							}
							if(ue.maxValue==0){
								ue.loadFromFd((Object) item);
							}
							GameItemManager.useOwnedItem(item.equipSlot);
							break;
						case 2:
							Bag horse=HorseManager.findHorseById(ue.id);
							if (horse==null) {
								UIManager.createDialog("坐骑已放生",3000);
								break;
							}
							// Choosing the horse already ridden dismounts instead of mounting it.
							if(HorseManager.isRidingHorse(horse.count)){
								HorseManager.dismount();
								break;
							}
							HorseManager.mountHorse(horse);
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}

}
