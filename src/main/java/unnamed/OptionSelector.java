/*
 * Combines a small cycling option list with static helpers for string and byte records in an MIDP
 * RecordStore. The list is painted either collapsed, as the selected text only, or open, as one
 * boxed row per option. handleInput opens it on the first up/down press, moves the selection on
 * later presses, and closes it on key 4. The record helpers use the RecordStore's 1-based record
 * ids. The string variants wrap the byte variants with DataOutputStream.writeUTF and
 * DataInputStream.readUTF.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class OptionSelector {

	private String[] items;		// 选项文本

	private int x;		// 绘图位置
	private int y;
	private int itemWidth; // 单项宽度
	public byte selected; // 当前选中项索引
	public boolean open; // 是否处于展开状态


	public OptionSelector(String[] items, int x, int y) {
		open = false;
		this.x = x;
		this.y = y;
		if (items != null) {
			this.items = items;
			int max = 1;
			for (int i = 0; i < items.length; i++) {
				if (items[i].length() > max) {
					max = items[i].length();
				}
			}
			// Width is the longest option's character count (at least 1) times the wide-character
			// width; for example, a 4-character longest option at width 12 gives 48.
			itemWidth = max * GraphicUtil.wideCharWidth;
		}
	}

	public final void paint(Graphics g) {
		if (items == null) {
			return;
		}
		if (open) {
			// Open mode stacks the rows downward from y, one lineHeight each; the selected row
			// gets a white border and yellow text.
			int yy = y;
			for (int i = 0; i < items.length; i++) {
				g.setColor(21,65,85);
				g.fillRect(x-6, yy, itemWidth+5, GraphicUtil.lineHeight);
				g.setColor(43005);
				g.drawRect(x-6, yy, itemWidth+5, GraphicUtil.lineHeight);
				if (i == selected) {
					g.setColor(0xFFFFFF);
					g.drawRect(x-6, yy+0, itemWidth+5, GraphicUtil.lineHeight-1);
					g.setColor(16776960);
				} else {
					g.setColor(10136064);
				}
				g.drawString(items[i], x-2, yy, 20);
				yy += GraphicUtil.lineHeight;
			}
		} else {
			g.setColor(0xFFFF00);
			String str = items == null ? "" : 
				selected >= 0 && selected < items.length ? items[selected] : "";
			g.drawString(str, x-2, y, 20);
		}
	}

	public final void handleInput() {
		// The first up or down press only opens the list; the selection moves only while it is
		// already open.
		if (KeyState.consumeKey(0,true)) {
			if(!open){
				open = true;
			}else{
				selected--;
			}			
		} else if (KeyState.consumeKey(1,true)) {
			if(!open){
				open = true;
			}else{
				selected++;
			}	
		}
		// The selection wraps around: moving up from 0 gives -1, which becomes the last index, and
		// moving past the end returns to 0.
		if (selected < 0) {
			selected = (byte) (items.length - 1);
		} else if (selected >= items.length) {
			selected = 0;
		}
		if (open && KeyState.consumeKey(4,true)) {
			open = false;
		}
	}

	public OptionSelector() {
		
	}

	public static boolean storeExists(String name) {
		RecordStore record = null;
		try {
			// Because createIfNecessary is true, a missing store is created here, so the result
			// shows whether opening succeeded, not whether the store existed before.
			record = RecordStore.openRecordStore(name, true);
			record.closeRecordStore();
			return true;
		} catch (Exception e) {
			try {
				if (record != null) {
					record.closeRecordStore();
				}
			} catch (Exception e2) {
			}
		}
		return false;
	}

	public static RecordStore openStore(String name) {
		RecordStore ret = null;
		try {
			ret = RecordStore.openRecordStore(name, true);			
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	public static boolean closeStore(RecordStore rs) {
		try {
			rs.closeRecordStore();
			return true;
		} catch (Exception re) {
			return false;
		}
	}

	public static int writeStringRecord(RecordStore rs, String str, int i) {
		ByteArrayOutputStream b_out = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b_out);
		try {
			out.writeUTF(str);
			b_out.close();
			out.close();
		} catch (Exception e) {
			return -1;
		}
		return OptionSelector.writeRecord(rs, b_out.toByteArray(), i);
	}

	public static int writeRecord(RecordStore rs, byte[] data, int i) {
		if (data == null) {
			return -1;
		}
		try {
			// Record ids start at 1; past the current count, only the next id can be added. With 3
			// records, i=4 appends, i=5 returns -1, and i=2 overwrites and returns 2.
			if (rs.getNumRecords() < i) {
				if (rs.getNumRecords() == i - 1) {
					return rs.addRecord(data, 0, data.length);
				}
				return -1;
			}
			rs.setRecord(i, data, 0, data.length);
			return i;
		} catch (Exception e) {
			NetworkClient.sendChat("write Record error " + e);
		}
		return -1;
	}

	public static String readStringRecord(RecordStore rs, int i) {
		byte[] data = null;
		data = OptionSelector.readRecord(rs, i);
		if (data == null) {
			return "";
		}
		// writeUTF always writes a 2-byte length prefix, so any shorter record can't hold a string
		// and gives "".
		if (data.length < 2) {
			return "";
		}
		ByteArrayInputStream b = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(b);
		String ret = "";
		try {
			if (in.available() > 0) {
				ret = in.readUTF();
			}
			in.close();
			b.close();
		} catch (Exception e) {

		}
		return ret;
	}

	public static byte[] readRecord(RecordStore rs, int i) {
		byte[] ret;
		try {
			// An id beyond the record count, or any store exception, gives null rather than an
			// exception.
			if (rs.getNumRecords() < i) {
				return null;
			}
			ret = rs.getRecord(i);
		} catch (Exception e) {
			return null;
		}
		return ret;
	}

}
