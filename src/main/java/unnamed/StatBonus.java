/*
 * Stores four signed stat bonuses in a shared singleton and draws them beside the player's values.
 * drawBonuses renders four rows, each 24 pixels below the last, starting at y = 56. Each row shows
 * a label plus a Player value, and then the matching bonus. Each bonus is placed at
 * TextRenderer.lastX, as left by drawing its label, so the label must be drawn first. reset zeroes
 * all four bonuses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatBonus {

	public int strength;
	public int intelligence;
	public int agility;
	public int constitution;
	/**
	 * The single instance that drawBonuses always reads; callers adjust its fields and clear them
	 * with reset.
	 */
	public static StatBonus instance;

	static {
		StatBonus.instance = new StatBonus();
	}

	public StatBonus() {
		super();
		this.strength = 0;
		this.intelligence = 0;
		this.agility = 0;
		this.constitution = 0;
	}

	/**
	 * The y argument is ignored and rows always start at 56. The rows pair strength with
	 * skillPoints, intelligence with experience, agility with health and constitution with shots.
	 * A zero bonus draws nothing after its label.
	 */
	public static void drawBonuses(Graphics g, int x, int unusedY) {
		StatBonus bonus = StatBonus.instance;
		int y = 56;
		// The label text and the Player value are joined with no separator, then drawn in the
		// fixed label colour with width 200.
		String label = new StringBuffer().append("L\u1ef1c").append(Player.instance.skillPoints).toString();
		TextRenderer.drawText(g, label, x + 1, y, 200, 16771584);
		// x + 1 + labelWidth equals TextRenderer.lastX as left by the label draw, so the bonus
		// starts there.
		int labelWidth = 0 + (TextRenderer.lastX - (x + 1));
		if(bonus.strength > 0) {
			// A positive bonus gets an explicit " +" and is drawn in green.
			TextRenderer.drawText(g, new StringBuffer().append(" +").append(bonus.strength).toString(), x + 1 + labelWidth, y, 200, 65280);
		}
		else if(bonus.strength < 0) {
			// A negative bonus already carries its minus sign, so only a space is prepended; for
			// example, -3 is drawn in red as " -3".
			TextRenderer.drawText(g, new StringBuffer().append(" ").append(bonus.strength).toString(), x + 1 + labelWidth, y, 200, 16711680);
		}

		// Each row is 24 pixels below the last, so the rows sit at 56, 80, 104 and 128.
		y += 24;
		label = new StringBuffer().append("Trí").append(Player.instance.experience).toString();
		TextRenderer.drawText(g, label, x + 1, y, 200, 16771584);
		labelWidth = 0 + (TextRenderer.lastX - (x + 1));
		if(bonus.intelligence > 0) {
			TextRenderer.drawText(g, new StringBuffer().append(" +").append(bonus.intelligence).toString(), x + 1 + labelWidth, y, 200, 65280);
		}
		else if(bonus.intelligence < 0) {
			TextRenderer.drawText(g, new StringBuffer().append(" ").append(bonus.intelligence).toString(), x + 1 + labelWidth, y, 200, 16711680);
		}

		y += 24;
		label = new StringBuffer().append("Nhanh").append(Player.instance.health).toString();
		TextRenderer.drawText(g, label, x + 1, y, 200, 16771584);
		labelWidth = 0 + (TextRenderer.lastX - (x + 1));
		if(bonus.agility > 0) {
			TextRenderer.drawText(g, new StringBuffer().append(" +").append(bonus.agility).toString(), x + 1 + labelWidth, y, 200, 65280);
		}
		else if(bonus.agility < 0) {
			TextRenderer.drawText(g, new StringBuffer().append(" ").append(bonus.agility).toString(), x + 1 + labelWidth, y, 200, 16711680);
		}

		y += 24;
		label = new StringBuffer().append("Thể").append(Player.instance.shots).toString();
		TextRenderer.drawText(g, label, x + 1, y, 200, 16771584);
		labelWidth = 0 + (TextRenderer.lastX - (x + 1));
		if(bonus.constitution > 0) {
			TextRenderer.drawText(g, new StringBuffer().append(" +").append(bonus.constitution).toString(), x + 1 + labelWidth, y, 200, 65280);
		}
		else {
			// Zero constitution returns here; this is the last row, so nothing else is skipped.
			if(bonus.constitution >= 0) {
				return;
			}

			TextRenderer.drawText(g, new StringBuffer().append(" ").append(bonus.constitution).toString(), x + 1 + labelWidth, y, 200, 16711680);
		}
	}

	/**
	 * Clears all four bonuses so drawBonuses shows only the labels.
	 */
	public final void reset() {
		this.strength = 0;
		this.intelligence = 0;
		this.agility = 0;
		this.constitution = 0;
	}
}
