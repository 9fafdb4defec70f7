/*
 * Paged list of the entries in Player.instance.buffs, each a PlayerRecord, with a countdown, a
 * detail popup and a small icon strip for the main HUD. update sets the layout and page size and
 * registers this screen for events -1400 and 1183, which tick unregisters; release moves the
 * selection and opens details. A detail comes from the record's cached title or from a request
 * with opcode 1182, whose 1183 reply fills that title. drawBuffIcons counts down timed records and
 * posts -1400 when one expires, and onEvent then recomputes the page count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GuildListCanvas extends UiScreen implements TaskHandler
{
	private FrameWindow header;
  private int listX;	//列表绘制起点
  private int listY;	//列表绘制起点
  private int listWidth;//列表选中框框绘长
  private int listHeight;//列表高度
  private int selectedIndex;//选中项槽位
  private ScrollBar scrollBar;
  private byte pageIndex;//当前页
  /**
   * Static, so the page size set in update is shared by all instances; update must run before
   * paint or clampSelection divide by it.
   */
  private static byte rowsPerPage=1;//每页多少条
  private static byte visibleRows=3;//buff最大显示数量
  /**
   * Call counter for drawBuffIcons; countdowns step once every 14 calls.
   */
  private static int frameCounter;
  private int nameWidth;//选中长文本跑马灯长度
  private ScrollLabel buffBar;
  private boolean barDirty;
	
  public final void tick()
  {
    MessageBus.unregisterHandler((short)-1400, this);
    MessageBus.unregisterHandler((short) 1183, this);
  }

  public final void setMode(int type) {
	switch(type){
	case 29000:
		openSelectedDetail();
		break;
	}
  }

  //显示UI
  public final void paint(Graphics g)
  {
	  header.paint(g);
	  // Example: rowsPerPage 5, pageIndex 1 and 7 records give rows 5 and 6, since end is clamped
	  // from 10 to 7.
	  int start=pageIndex * rowsPerPage;
	  int end=start+rowsPerPage;
	  int buffCnt = Player.instance.buffs.size();
	  if(buffCnt==0){
		  g.drawString("Không có nhà nước bổ sung", GameScreen.designWidth>>1, GameScreen.designHeight>>1, 17);
		  return;
	  }
	  if(buffCnt<end) end = buffCnt;
	  boolean hasNext = false;
	  // More records than one page means a scrollbar is drawn, so the countdown sits 15 pixels
	  // left of the list edge; with a single page it sits 15 right and the selection box widens to
	  // listWidth + 30.
	  if(Player.instance.buffs.size() > rowsPerPage)hasNext = true;
	  int gap=listWidth;
	  int ySpace;
	  for(int i=rowsPerPage * pageIndex; i < end; i++)
	  {
		  ySpace = listY + (i-rowsPerPage*pageIndex) * GraphicUtil.lineHeight;//行间
		  PlayerRecord record = null;
		  if((record = (PlayerRecord) Player.instance.buffs.elementAt(i)) != null)
		  {
	        SpriteDrawer.drawSprite((byte) 20, g, listX, ySpace + 5, -1, 20, record.rank, true);
	        SpriteDrawer.drawLabelAt(g, listX + 17, ySpace + 17, record.job);
	        int color = 0xFFFFFF;
	        color = (record.race == 1) ?  0xff0000: 0x00ff00;
	        g.setColor(color);
	        // Only the selected row with a name wider than nameWidth scrolls; barDirty forces a
	        // new ScrollLabel after the selection moves.
	        if(i == selectedIndex && TextRenderer.measureWidth(record.guildName) > nameWidth)
	        {
	            if(barDirty || buffBar == null)
	            {
	            	buffBar = new ScrollLabel(record.guildName, listX + 10 + 20, ySpace, nameWidth, color);
	            	barDirty = false;
	            } 
	            buffBar.paint(g);
	          } else {
	            g.setClip(listX + 10 + 20, ySpace, nameWidth, GraphicUtil.lineHeight);
	            drawString(g, record.guildName, listX + 10 + 20, ySpace, 20);
	          }
	        // Restores the full clip that was narrowed for the name.
	        g.setClip(0, 0, GameScreen.designWidth, GameScreen.designHeight);
	        if(hasNext){
	        	// Online records show no countdown; the others show id with an s suffix.
	        	drawString(g, record.online ? "" : record.id+"s", listX+this.listWidth-15, ySpace, Graphics.RIGHT|Graphics.TOP);
	        }else{
	        	drawString(g, record.online ? "" : record.id+"s", listX+this.listWidth+15, ySpace, Graphics.RIGHT|Graphics.TOP);
	        	gap = this.listWidth + 30;
	        }
	        if(selectedIndex == i){
	        	//画选择框
	        	GraphicUtil.drawBorderBox(g, (listX - 5), (ySpace - 2), gap, GraphicUtil.lineHeight);
	        }
	      }
	  }
	  if(hasNext)
	  scrollBar.drawScrollBar(g, pageIndex, this.listWidth+listX, listY, listHeight);
  }
	
  public final void update() 
  {
	//功能标题"状态列表
	header=new FrameWindow((byte) 38, "Trạng thái danh sách");
	//按指定高度计算每页(列表)数量
	rowsPerPage = (byte) ((GraphicUtil.contentHeight-30)/ GraphicUtil.lineHeight);
	listWidth=170;
	listHeight=240;
	nameWidth=80;
	scrollBar=new ScrollBar();
	// Page count rounded up: 25 records at 12 rows give 3 pages.
	scrollBar.taskMax = (int) Math.ceil((double) Player.instance.buffs.size() / rowsPerPage);
	// tick removes both registrations, so the two calls stay paired with it.
	MessageBus.registerHandler((short)-1400, this);
	MessageBus.registerHandler((short) 1183, this);
	listX = GraphicUtil.margin;
	listY = GraphicUtil.bottomInset;
	Player.instance.enableInput();
  }

  public final void release() 
  {
	    // Keys 9 and 4 open details, 10 closes, 0 and 1 move the selection; the key state is
	    // cleared afterwards whichever branch ran.
	    if(KeyState.consumeKey(9, true)) {
			  openSelectedDetail();
		  }
		  else if(KeyState.consumeKey(4, true)) {
			  openSelectedDetail();
		  }
		  else if(KeyState.consumeKey(10, true)) {
		      closeScreen();
		  }
		  else if(KeyState.consumeKey(0, true)) {
			  selectedIndex--;//上
			  clampSelection();//修正选中状态
		  }
		  else if(KeyState.consumeKey(1, true)) {
			  selectedIndex++;//下
			  clampSelection();
		  }
		  KeyState.clearKeys();
  }

  private void openSelectedDetail() {
		// An index outside the list, such as -1 on an empty list, closes the screen instead.
		if(selectedIndex < 0 || selectedIndex >= Player.instance.buffs.size()) {closeScreen();return;}
		PlayerRecord record = (PlayerRecord) Player.instance.buffs.elementAt(selectedIndex);
		if(record == null) {UIManager.createDialogWithoutId("Không tìm thấy bạn muốn xem các buff");return;}
		// A cached title avoids a request; otherwise record.level is sent as the lookup key, and
		// the waiting dialog is kept in view so the 1183 reply can remove it.
		if(record.title != null && !record.title.equals("")) {
			UIManager.createDialogWithoutId(record.title);
			return;
		}else{
			int skillId = record.level;
			Packet out = Packet.obtain((short) 1182);
			out.writeInt(skillId);
			NetworkClient.send( out );
			this.view = UIManager.createDialogWithoutId("Đang tải dữ liệu, xin vui lòng chờ đợi"); 
		}
  }
  private void clampSelection()
  {
    // Wraps around: moving past the last row goes to 0 and above the first goes to the last; on an
    // empty list, moving up leaves -1.
    if(selectedIndex >= Player.instance.buffs.size())selectedIndex = 0;
    if(selectedIndex < 0)selectedIndex = Player.instance.buffs.size()-1;
    barDirty = true;
    // Example: index 13 with 12 rows per page is page 1.
    pageIndex = (byte) (selectedIndex / rowsPerPage);
  }

  public static void drawBuffIcons(Graphics g, int localx, int localy)
  {
	  // Runs once per HUD paint; every 14th call drops each non-online record's id by 1 and
	  // removes records reaching 0.
	  frameCounter++;
	  if(frameCounter>13){
		  frameCounter = 0;
		  for (int i = 0; i < Player.instance.buffs.size(); i++) {
			PlayerRecord buff = (PlayerRecord) Player.instance.buffs.elementAt(i);
			if(buff != null && !buff.online){
				buff.id--;
				if(buff.id<=0){
					Player.instance.buffs.removeElementAt(i);
					// Steps back so the element shifted into slot i is not skipped.
					i--;
					MessageBus.enqueue((short) -1400, null);
				}
			}
		  }
	  }
	  if(Player.instance.buffs != null)
	  for (int i = 0; i < visibleRows && i<Player.instance.buffs.size(); i++) {
		PlayerRecord buff = (PlayerRecord) Player.instance.buffs.elementAt(i);
		if(buff != null)
	        SpriteDrawer.drawSprite((byte) 20, g, 38 + i*12, 30, -1, 20, buff.rank, true);
	  }
  }
  public final void handlePacket(PacketReader d)
  {
	switch(d.opcode) 
	{
		case 1183:
			// A non-negative id names the record whose level matches, and its text is cached in
			// title; if none matches, the string is not read and an empty dialog is shown. A
			// negative id is followed by a plain message.
			int id = d.readInt();
			UIManager.removeScreen(this.view);
			String s = "";
			if(id >= 0) {
				for(int i = 0; i < Player.instance.buffs.size(); i++) {
					PlayerRecord record = (PlayerRecord)Player.instance.buffs.elementAt(i);
					if(id == record.level) {
						s = record.title = d.readString();
						break;
					}
				}
			}
			else {
				s = d.readString();
			}
			UIManager.createDialogWithoutId(s);
			break;
	}
  }
  public final void onEvent(int type, Object obj) 
  {
	switch(type) 
	{
		case -1400:
		{
			//自动扩展页
			this.scrollBar.taskMax = (int) Math.ceil((double) Player.instance.buffs.size() / rowsPerPage);
			// Clamping also recomputes pageIndex, so the page follows the selection after records
			// are removed.
			clampSelection();
			break;
		}
	}
  }
}
