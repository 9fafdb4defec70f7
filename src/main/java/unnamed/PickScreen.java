/*
 * Lets the player pick a team entry for the owner's skill. update centers a 200-wide list built
 * from TeamManager entries and disables input, which tick restores. Confirming with 10000 or 11000
 * ends the owner's current skill use, restarts its active skill with the chosen entry's id and
 * closes the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PickScreen extends UiScreen {
	private BuffEntry owner;

	private PagedMenu list;

	private int x;
	private int y;
	private int width;
	private int height;

	public PickScreen(BuffEntry owner) {
		this.owner = owner;
	}

	public final void tick() {
		Player.instance.enableInput();
	}

	public final void setMode(int mode) {
		switch (mode) {
			case 11000 :
			case 10000 :
				int itemId = list.items[list.selected].selected;
				SkillHandler.endSkillUse(owner);
				SkillHandler.startSkill(SkillHandler.findActiveSkill(owner.id),
						owner, itemId);
				closeScreen();
				return;
		}
	}

	public final void paint(Graphics g) {
		GraphicUtil.fillColorBandFramed(g, x, y, width, height, 0x80000000,
				0xFFFFFF);
		GraphicUtil.drawShadowPanel(g, x, y, width, height);
		g.setColor(0);

		if (list != null)
			list.paint(g);
	}

	public final void update() {
		Player.instance.disableInput();
		StringSlots[] entries;
		int count = (entries = TeamManager.buildTeamSelectEntries()).length;
		width = 200;
		// Each entry gets 32 pixels of height; subtraction binds tighter than the shift, so 3
		// entries on a 320-high screen give height 96 and y 112.
		height = count << 5;
		x = GameScreen.screenWidth - width >> 1;
		y = GameScreen.screenHeight - height >> 1;

		byte[] icons = {
				1, 0, 0
		};

		int[] sizes = {
				20, 80, 90
		};

		int[] colors = {
				0, 0, 0
		};

		int[] positions = {
				x + 10, x + 30, x + 110
		};

		list = new PagedMenu(x + 6, y + 8, width - 12, height, width - 12, 20,
				entries, this);
		list.setColumnData(positions, colors, sizes, icons);
	}

	public final void release() {
		if (null != list)
			list.handleInput();

		if (KeyState.consumeKey(10, true)) closeScreen();

		KeyState.clearKeys();
	}
}
