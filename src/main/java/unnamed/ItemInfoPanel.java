/*
 * Builds and draws a pop-up panel of item details. setItem sizes and positions the panel from the
 * item type, then looks up star data and an attribute table in GameItemManager. It composes a
 * marked-up text (spans written as "/Y0x" plus six hex digits, closed by "y/", and inline "/Z…z/"
 * tokens) into a TextPager and builds a bracketed header label. paint then draws the panel, the
 * icons, the name, the header label and the pager. The fields that setItem fills are read by the
 * private describe methods and by paint, so setItem must run before paint. The static describe*
 * methods build similar strings from any GoodsInfo without touching panel state.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemInfoPanel {
	public GoodsInfo item;
	private StarInfo sockets;
	/**
	 * Attribute id to value map for the current wearable item; null for other items or when no
	 * table is stored under its key.
	 */
	private Hashtable attributeValues;
	private Image[] icons;
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private int cursorX;
	private int cursorY;
	public TextPager textBox;
	/**
	 * Header label such as "(name) "; it is "() " when the item type or sub-value has no matching
	 * case.
	 */
	private String slotText;
	/**
	 * Points at the most recently constructed panel, because each constructor call overwrites it.
	 */
	public static ItemInfoPanel instance;
	/**
	 * Where the item was opened from; it picks the shape of the request in describeEquipment, and
	 * -1 (the default) means no request is sent.
	 */
	private byte source;
	
	/**
	 * Two rows indexed by the same grade 0..3; describeEquipment joins one entry from each row
	 * with a comma.
	 */
	private static String[][] professionNames = {
		{"Khá phù thủy",
			"Wu phương pháp",
			"Ling Wu",
			"Witch Doctor"
		},
		{"Demon ác",
			"Yaofa",
			"Demon cắn",
			"Demon muốn"
		}
	};

	public ItemInfoPanel() {
		slotText = "";
		source = -1;
		ItemInfoPanel.instance = this;
		this.textBox = new TextPager();
		// icons[0] must be loaded before any text is built, because appendSockets reads its width.
		this.icons = new Image[2];
		SpriteSheet uiSprites = GameResources.sheets[15];
		this.icons[0] = uiSprites.getFrame(2);
		this.icons[1] = uiSprites.getFrame(3);
	}

	/**
	 * Source 3 makes a missing set descriptor be requested by item type and item id.
	 */
	public ItemInfoPanel(final GoodsInfo item) {
		this();
		this.setItem(item, (byte) 3);
	}

	public final void setItem(final GoodsInfo item, final byte source) {
		this.item = item;
		this.source = source;
		if (item == null) {
			return;
		}
		// Item types other than 0..2 keep the size left by the previous call, or zero on a new
		// panel.
		switch (this.item.itemType) {
		case 0:
			panelWidth = GameScreen.designWidth - 50;
			panelHeight = GameScreen.designHeight >> 1;
			break;
		case 1:
			panelWidth = GameScreen.designWidth - 50;
			panelHeight = GameScreen.designHeight - 100;
			break;
		case 2:
			panelWidth = GameScreen.designWidth - 50;
			panelHeight = GameScreen.designHeight - 100;
			break;
		}

		
		// Subtraction binds tighter than the shift, so this centers the panel: designWidth 240
		// gives width 190 and x (240-190)/2 = 25.
		panelX = GameScreen.designWidth - panelWidth >> 1;
		// Puts the top a quarter of the way down, raised by one eighth of the panel height;
		// designHeight 320 with type 0 gives 80 - 20 = 60.
		panelY = (GameScreen.designHeight >> 2) - (panelHeight >> 3);
		
		cursorX = panelX;
		cursorY = panelY;

		if (this.item.isWearable()) {
			int seed = this.item.extraValue;
			// Only a positive extraValue is used as a key; zero or below means no star data.
			if (seed > 0) {
				sockets = (StarInfo) GameItemManager.bonusByItemId.get(new Integer(seed));
			} else {
				sockets = null;
			}
			attributeValues = (Hashtable) GameItemManager.attributeTables.get(GameItemManager.makeKey(this.item.itemType, this.item.itemId, this.item.extraValue));
			if (this.item.isCharm()) {
				this.textBox.setText(describeWeaponEnhance());
			} else {
				this.textBox.setText(describeEquipment());
			}
		} else {
			// These are cleared so that values from a previously shown wearable item are not
			// carried over.
			this.sockets = null;
			this.attributeValues = null;
			String info;
			if (this.item.stackable) {
				info = "/Y0xff0000绑定物品y/\n";
			} else {
				info = "";
			}
			// description is wrapped in a colored span; a null description is appended as the text
			// "null".
			info = String.valueOf(info) + "/Y0xffff00";
			info = String.valueOf(info) + this.item.description + " ";
			info = String.valueOf(info) + "y/";
			info = String.valueOf(info) + "\n";
			// Kind 7 takes priority over the bound flag; only the bound branch shows the weight
			// after the inline token.
			if (this.item.kind == 7) {
				info = String.valueOf(info) + "/Y0xff0000";
				info = String.valueOf(info) + "Quest khoản";
				info = String.valueOf(info) + "y/";
			} else if (this.item.bound) {
				info = String.valueOf(info) + "/Z2010z/" + this.item.weight;
			} else {
				info = String.valueOf(info) + "/Y0x00ffff";
				info = String.valueOf(info) + "Có thể không được bán";
				info = String.valueOf(info) + "y/";
			}
			
			
			
			this.textBox.setText(info);
		}
		
		// Resets cursorX, which appendSockets moves while building the text, so paint starts from
		// the left edge.
		cursorX = panelX;
		// Pager sits one wide char in from each side and two lines below the top, which leaves
		// room for the name row; it is three lines shorter than the panel.
		this.textBox.x = (short) (panelX + GraphicUtil.wideCharWidth);
		this.textBox.y = (short) (panelY + (GraphicUtil.lineHeight << 1));
		this.textBox.width = (short) (panelWidth - (GraphicUtil.wideCharWidth << 1));
		this.textBox.height = (short) (panelHeight - GraphicUtil.lineHeight * 3);
		String slotSpec = "(";
		// name of the equipment part or weapon kind shown in the header
		String slotName = "";
		if (this.item.isWearable()) {
			// Type 2 labels come from subType 0..15, while type 1 labels come from enhanceLevel
			// 0..7; any other value leaves the label empty.
			if (this.item.itemType == 2) {
				switch (this.item.subType) {
				case 0:
					slotName = "Lá chắn";
					break;
				case 1:
					slotName = "Mũ bảo hiểm";
					break;
				case 2:
					slotName = "T\u00e2\u0341m gia\u0341p che ng\u01b0\u0323c";
					break;
				case 3:
					slotName = "Vai";
					break;
				case 4:
					slotName = "Quần";
					break;
				case 5:
					slotName = "Giày dép";
					break;
				case 6:
					slotName = "Cổ tay";
					break;
				case 7:
					slotName = "Cloak";
					break;
				case 8:
					slotName = "Vòng cổ";
					break;
				case 9:
					slotName = "Vòng";
					break;
				case 10:
					slotName = "Ma thuật vũ khí";
					break;
				case 11:
					slotName = "Cái mũ";
					break;
				case 12:
					slotName = "Cổ";
					break;
				case 13:
					slotName = "Feet";
					break;
				case 14:
					slotName = "Ti\u00ea\u0323m ba\u0341n y\u00ean ng\u01b0\u0323a";
					break;
				case 15:
					slotName = "Strap";
					break;
				}
			} else if (this.item.itemType == 1) {
				switch (this.item.enhanceLevel) {
				case 0:
					slotName = "Long-cán dao";
					break;
				case 1:
					slotName = "Claw lưỡi";
					break;
				case 2:
					slotName = "Orb";
					break;
				case 3:
					slotName = "Pháp vòng";
					break;
				case 4:
					slotName = "Ki\u0341ch";
					break;
				case 5:
					slotName = "Hook";
					break;
				case 6:
					slotName = "Gươm";
					break;
				case 7:
					slotName = "Fan";
					break;
				}
			}
		}
		slotSpec = String.valueOf(slotSpec) + slotName;
		this.slotText = String.valueOf(slotSpec) + ") ";
	}

	/**
	 * Lists a set: its name, level and levelCount split by a "/Z2615z/" token, levelCount
	 * attribute lines, then every info line; attributeLines must hold at least levelCount entries.
	 */
	private static String describeSetEffect(final ItemDescriptor descriptor) {
		final StringBuffer buf = new StringBuffer();
		buf.append("Thiết lập:");
		buf.append(descriptor.name);
		// The two int appends give "2615", which is the same token that describeEquipment builds
		// with string concatenation.
		buf.append("(").append(descriptor.level)
			.append("/Z").append(26).append(15)
			.append("z/").append(descriptor.levelCount)
			.append(")");
		buf.append("\n");
		final byte levels = descriptor.levelCount;
		for (int i = 0; i < levels; ++i) {
			buf.append("\u3000").append(descriptor.attributeLines[i]).append("\n");
		}
		final int effectLines = descriptor.infoLines.length;
		buf.append("Tác dụng: ");
		for (int i = 0; i < effectLines; ++i) {
			buf.append(descriptor.infoLines[i]).append("\n");
		}
		final String text = buf.toString();
		return text;
	}

	/**
	 * Lists the charm's stats from ownerRef, then the star and gem part; with a null ownerRef only
	 * the star and gem part is written.
	 */
	private String describeWeaponEnhance() {
		final StringBuffer buf = new StringBuffer();
		final StatBlock charm = this.item.ownerRef;
		
		if (charm != null) {
			buf.append("Kinh nghiệm vũ khí kỳ diệu:").append(charm.maxLevel).append("\n");
			buf.append("Điều kiện cần thiết để nâng cấp:").append(charm.cost).append("\n");
			buf.append("Magic vũ khí giai đoạn:").append(charm.name);
			final int[] ids = charm.values;
			if (ids != null) {
				int count = 0;
				// values and weights are paired by index, so weights must be at least as long as
				// values. Zero weights are skipped, and a newline opens each pair, so weights 5,
				// 0, 7, 9 give two lines: "A 5 B 7" and "C 9".
				for (int i = 0; i < ids.length; ++i) {
					final int value = charm.weights[i];
					if (value != 0) {
						if (count % 2 == 0) {
							buf.append("\n");
						}
						++count;
						// The value is left-padded with '\b' characters to six chars, which keeps
						// the columns aligned.
						buf.append(AttrNames.nameOf(ids[i]))
							.append(StringUtil.padLeft(String.valueOf(value), 6, '\b')).append("   ");
					}
				}
			}
		}
		
		this.appendSockets(buf);
		return buf.toString();
	}

	/**
	 * Builds the text for gear in a fixed order: durability, binding, profession, level, damage,
	 * attributes, stars and gems, set info, ratings and price line. It also sends a request when
	 * the set descriptor is not yet known.
	 */
	private String describeEquipment() {
		final StringBuffer buf = new StringBuffer();

		if (item.description != null && !item.description.equals("")) {
			buf.append(String.valueOf(item.description) + "\n");
		}

		buf.append("Độ bền:");
		// A durability limit of zero or below shows the fixed label; otherwise it shows current
		// and limit around a token.
		if (item.bonusLuck <= 0) {
			buf.append("Không");
		} else {
			buf.append(String.valueOf(item.bonusSpeed) + "/Z" + 26 + 15 + "z/" + item.bonusLuck
					+ "       ");
		}

		String binding;
		// stackable is checked first, so it wins over slotIndex 2 and 1.
		if (item.stackable) {
			binding = "/Y0xff0000绑定y/";
		} else if (item.slotIndex == 2) {
			binding = "/Y0xff0000装绑y/";
		} else if (item.slotIndex == 1) {
			binding = "/Y0xff0000拾绑y/";
		} else {
			binding = "";
		}
		// The cyan span opened here stays open across the profession, level and damage lines and
		// is closed by the "y/" below.
		buf.append(binding + "/Y0x00ffff" + "\n");

		if (this.item.grade >= 0 && this.item.grade <= 3) {
			buf.append("Nghề Nghiệp:" + ItemInfoPanel.professionNames[0][this.item.grade] + ","
					+ ItemInfoPanel.professionNames[1][this.item.grade]);
		} else if (this.item.grade == 4) {
			buf.append("Nghề Nghiệp: đầy đủ");
		} else {
			buf.append("Nghề Nghiệp: cấu hình lỗi");
		}
		
		buf.append("\u00a0\u00a0\u00a0Level:" + this.item.rarity);
		
		// A damage range is shown only when its upper bound (defense or bonusMp) is positive.
		if (this.item.defense > 0) {
			buf.append("\n");
			buf.append("Vũ khí sát thương:" + this.item.attack + " ~ " + this.item.defense);
		}
		
		if (this.item.bonusMp > 0) {
			buf.append("\n");
			buf.append("Chính tả Thiệt hại:" + this.item.bonusHp + " ~ " + this.item.bonusMp);
		}
		
		buf.append("y/");
		
		// When tradable is set, a fixed label replaces the real attribute table.
		if (item.tradable) {
			buf.append("\n/Y0x00ff30" + "随机属性y/");
		} else {
			if (attributeValues != null) {
				buf.append("/Y0x00ff30");
				int count = 0;
				// Walks the fixed attributeIds order, so the lines come out the same each time.
				// Zero or absent values are skipped, and two entries share a line: three values
				// give "\nA:1      B:2\nC:3".
				for (int i = 0; i < GameItemManager.attributeIds.length; ++i) {
					int id = GameItemManager.attributeIds[i];
					Integer value = (Integer) attributeValues.get(new Integer(id));
					if (value != null && value.intValue() != 0) {
						if (count % 2 == 0) {
							buf.append("\n");
						} else {
							buf.append("      ");
						}
						buf.append(String.valueOf(AttrNames.nameOf(id)) + ":" + value);
						++count;
					}
				}
				buf.append("y/");
			}

			if (item.level > 0) {
				buf.append(" Armor:" + item.level);
			}
		}

		appendSockets(buf);

		// A missing descriptor triggers a request with opcode 1360 on every call. Sources 1 and 2
		// send equipSlot, 3 sends itemType and itemId, and 4 sends the session id and equipSlot.
		// Any other non-negative source sends only the source byte, and a negative source or
		// non-wearable item sends nothing.
		if (item.descriptor == null) {
			// send request:
			GoodsInfo item = this.item;
			Packet out = Packet.obtain((short) 1360);
			if (source >= 0 && item.isWearable()) {
				out.writeByte(source);
				switch (source) {
				case 1:
					out.writeShort(item.equipSlot);
					break;
				case 2:
					out.writeShort(item.equipSlot);
					break;
				case 3:
					out.writeByte(item.itemType);
					out.writeInt(this.item.itemId);
					break;
				case 4:
					out.writeInt(EquipmentScreen.sessionId);
					out.writeShort(item.equipSlot);
					break;
				}
				NetworkClient.send(out);
			}
			buf.append("Thiết lập thông tin: Loading ... ");
		} else if (!item.descriptor.noData) {
			buf.append(describeSetEffect(item.descriptor));
		}
		buf.append("Xếp hạng sao:" + item.strength);
		buf.append("\n");
		buf.append("Văn bằng số điểm:" + item.agility);
		buf.append("\n");
		buf.append("Gem Rating:" + item.intelligence);
		buf.append("\n");
		if (item.bound) {
			buf.append("/Z2010z/" + item.weight);
		} else {
			buf.append("/Y0x00ffff");
			buf.append("Không phải để bán");
			buf.append("y/");
		}
		// The descriptor is used once and then cleared, so the next build of this item asks for it
		// again.
		item.descriptor = null;
		final String text = buf.toString();
		return text;
	}

	/**
	 * Adds star status, qualification status, gem sockets and effect lines when star data exists;
	 * in every case it ends with a newline.
	 */
	private void appendSockets(final StringBuffer buf) {
		if (sockets != null) {
			buf.append("\n");
			if (!item.usable) {
				buf.append("/Y0x00ff00");
				buf.append("Không sao xác định");
				buf.append("y/");
			} else if (sockets.stars > 0) {
				buf.append("Sao xác định:");
				// Always eight star tokens: the first stars are "/Z2512z/" and the rest
				// "/Z2513z/", so 3 stars give 3 then 5.
				for (int i = 0; i < 8; ++i) {
					if (i < sockets.stars) {
						buf.append("/Z2512z/");
					} else {
						buf.append("/Z2513z/");
					}
					cursorX += this.icons[0].getWidth() + 2;
				}
			} else {
				buf.append("/Y0x00ff00");
				buf.append("Chưa được xác định sao");
				buf.append("y/");
			}
			
			if (!item.unique) {
				buf.append("\n");
				buf.append("/Y0x00ff00");
				buf.append("Có thể không đủ điều kiện xác định");
				buf.append("y/");
			} else if (sockets.extras != null) {
				buf.append("/Y0x00ff00");
				ItemInfoPanel.appendLines(buf, sockets.extras);
				buf.append("y/");				
			} else {
				buf.append("\n");
				buf.append("/Y0x00ff00");
				buf.append("Chưa đủ điều kiện xác định");
				buf.append("y/");
			}
			
			ItemInfoPanel.appendGemSockets(buf, sockets);
			
			if(sockets.effects != null)
				ItemInfoPanel.appendLines(buf, sockets.effects);
		}
		buf.append("\n");
	}

	/**
	 * Skips null, empty and "null" strings (case ignored); each kept entry gets its own line.
	 */
	private static void appendLines(final StringBuffer buf, final Vector lines) {
		for (final Enumeration effects = lines.elements(); effects.hasMoreElements();) {
			final String text = (String) effects.nextElement();
			if (text != null && text.length() != 0 && !text.equalsIgnoreCase("null")) {
				buf.append("\n");
				buf.append(text);
			}
		}
	}

	/**
	 * Builds a tooltip: the name in the quality color, every attribute, then star, qualification
	 * and gem status. Hashtable key order is not defined, so the order of attributes can vary,
	 * unlike describeEquipment.
	 */
	public static String describeItemDetail(final GoodsInfo item) {
		final StringBuffer buf = new StringBuffer();
		final int color = GoodsInfo.getQualityColor(item.quality);
		buf.append("/Y0x" + StringUtil.toHexPadded(color, 6));
		buf.append(item.itemName);
		buf.append("y/");
		// Unlike setItem, this looks up any extraValue, including zero or negative, so info may be
		// null.
		final StarInfo info = (StarInfo) GameItemManager.bonusByItemId.get(new Integer(
				item.extraValue));
		
		Hashtable attributes;
		if ((attributes = (Hashtable) GameItemManager.attributeTables.get(GameItemManager.makeKey(item.itemType,
				item.itemId, item.extraValue))) != null) {
			int count = 0;
			for (Enumeration keys = attributes.keys(); keys.hasMoreElements();) {
				Integer key = (Integer) keys.nextElement();
				if (count % 2 == 0) {
					buf.append("\n");
				} else {
					buf.append("      ");
				}
				buf.append("/Y0xfc9b02");
				buf.append(AttrNames.nameOf(key.intValue()) + ":");
				buf.append("y/");
				
				buf.append("/Y0xffff00");
				buf.append(attributes.get(key));
				buf.append("y/");
				++count;
			}
		}
		
		
		// The usable and unique flags each add their own negative line first, and only usable
		// items get the detailed status below.
		if (!item.usable) {
			buf.append("/Y0x00ff00");
			buf.append("\n");
			buf.append("Không sao xác định");
			buf.append("y/");
		}
		if (!item.unique) {
			buf.append("/Y0x00ff00");
			buf.append("\n");
			buf.append("\u00a0Có thể không đủ điều kiện xác định");
			buf.append("y/");
		}
		if (item.usable) {
			if (info == null) {
				buf.append("/Y0x00ff00");
				buf.append("\n");
				buf.append("Không sao xác định");
				if (item.unique) {
					buf.append("\u00a0Không đủ điều kiện xác định");
				}
				buf.append("\n");
				buf.append("Chưa lắp, đá quý");
				buf.append("y/");
			} else {
				buf.append("/Y0x00ff00");
				if (info.stars > 0) {
					buf.append("\n");
					buf.append("Có sao xác định");
				} else {
					buf.append("\n");
					buf.append("Không sao xác định");
				}
				if (item.unique) {
					if (info.extras != null) {
						buf.append("\u00a0Có đánh giá trình độ chuyên môn");
					} else {
						buf.append("\u00a0Không đủ điều kiện xác định");
					}
				}
				buf.append("y/");
				ItemInfoPanel.appendGemSockets(buf, info);
			}
		}

		final String text = buf.toString();
		return text;
	}

	/**
	 * Draws one token per non-null socket entry, built from its state ("/Z22" + (state+10); state
	 * 2 gives "/Z2212z/"). Then it adds holes - count "/Z2511z/" tokens and maxHoles - holes
	 * "/Z2510z/" tokens. With holes 3, maxHoles 5 and two entries the result is 2, 1 and 2 tokens,
	 * and a negative difference adds nothing.
	 */
	private static void appendGemSockets(final StringBuffer buf, final StarInfo info) {
		if (info.descriptions != null) {
			buf.append("\n");
			buf.append("/Y0x00aadd");
			buf.append("Gem Không:");
			buf.append("y/");
			int count = 0;
			if (info.descriptions.size() > 0) {
				for (final Enumeration e = info.descriptions.elements(); e.hasMoreElements();) {
					final ListEntry holeInfo = (ListEntry) e.nextElement();
					if (holeInfo != null) {
						++count;
						buf.append("/Z22" + (holeInfo.state + 10) + "z/");
					}
				}
			}
			final int ownedHoles = info.holes - count;
			for (int i = 0; i < ownedHoles; ++i) {
				buf.append("/Z2511z/");
			}
			final int lockedHoles = info.maxHoles - info.holes;
			for (int j = 0; j < lockedHoles; ++j) {
				buf.append("/Z2510z/");
			}
		} else {
			buf.append("\n");
			buf.append("/Y0x00aadd");
			buf.append("Không phải đồ trang sức");
			buf.append("y/");
		}
	}

	/**
	 * Only the name in the quality color and the description in green; describeItemTitle differs
	 * only by a leading space before the description.
	 */
	public static String describeItemBrief(final GoodsInfo item) {
		final StringBuffer buf = new StringBuffer();
		final int color = GoodsInfo.getQualityColor(item.quality);
		buf.append("/Y0x" + StringUtil.toHexPadded(color, 6));
		buf.append(item.itemName);
		buf.append("y/");
		buf.append("\n");
		buf.append("/Y0x00ff00");
		buf.append(item.description);
		buf.append("y/");
		final String text = buf.toString();
		return text;
	}

	public static String describeItemTitle(final GoodsInfo item) {
		final StringBuffer buf = new StringBuffer();
		final int color = GoodsInfo.getQualityColor(item.quality);
		buf.append("/Y0x" + StringUtil.toHexPadded(color, 6));
		buf.append(item.itemName);
		buf.append("y/");
		buf.append("\n");
		buf.append("/Y0x00ff00");
		buf.append(" " + item.description);
		buf.append("y/");
		final String text = buf.toString();
		return text;
	}

	/**
	 * description must not be null. The iconId value is shown after the label only when it is
	 * positive.
	 */
	public static String describeTimedItem(final GoodsInfo item) {
		final StringBuffer buf = new StringBuffer();
		final int color = GoodsInfo.getQualityColor(item.quality);
		buf.append("/Y0x" + StringUtil.toHexPadded(color, 6));
		buf.append(item.itemName);
		buf.append("y/");
		buf.append("\n");
		if (!item.description.equals("")) {
			buf.append("/Y0x00ff00");
			buf.append(item.description);
			buf.append("y/");
		}
		if (item.iconId > 0) {
			buf.append("\n");
			buf.append("/Y0x00ff00");
			buf.append("Làm mát thời gian:" + item.iconId);
			buf.append("y/");
		}
		final String text = buf.toString();
		return text;
	}

	/**
	 * Uses cursorX/cursorY as a moving pen and resets them at the end, so each frame starts again
	 * at the panel origin instead of drifting.
	 */
	public final void paint(final Graphics g) {
		GraphicUtil.drawShadowPanel(g, panelX, panelY, panelWidth, panelHeight);
		cursorX += GraphicUtil.wideCharWidth;
		cursorY += 4;
		if (item != null) {
			// Both sprites are drawn at the same point, so the item icon lies over the quality
			// sprite.
			SpriteDrawer.drawSprite((byte) 3, g, cursorX, cursorY, -1, 20,
					GoodsInfo.mapPetSlot(item.quality), true);
			SpriteDrawer.drawSprite(item.getCategoryCode(), g, cursorX, cursorY, -1,
					20, item.sortKey, true);
			cursorX = panelX + panelWidth / 2;
			cursorY += 2;
			// The last argument is 17 at the center x and 24 at the right-edge x, which match the
			// MIDP Graphics values HCENTER|TOP and RIGHT|TOP.
			GraphicUtil.drawShadowText(g, item.itemName, cursorX, cursorY, GoodsInfo.getQualityColor(item.quality), 0, 17);
			// Charms show a rating built from ownerRef's level, other wearables show slotText, and
			// other items show no right-hand label.
			if (this.item.isCharm()) {
				final StatBlock descriptor = this.item.ownerRef;
				if (descriptor != null) {
					cursorX = panelX + panelWidth;
					GraphicUtil.drawShadowText(g, "Đánh giá" + descriptor.level, cursorX, cursorY,
							65535, 0, 24);
				}
			} else if (this.item.isWearable()) {
				cursorX = panelX + panelWidth;
				GraphicUtil.drawShadowText(g, this.slotText, cursorX, cursorY, 65535, 0, 24);
			}
			cursorX = panelX;
			cursorY += GraphicUtil.lineHeight;
		}
		textBox.paint(g);
		cursorX = panelX;
		cursorY = panelY;
	}

	/**
	 * Forwards to the pager's advance and changes no panel state.
	 */
	public final void clear() {
		textBox.advance();
	}
}
