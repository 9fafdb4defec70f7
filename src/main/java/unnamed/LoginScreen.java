/*
 * Drives account login and registration against a list of game servers. The first paint starts a
 * StartupChecker thread. The list reply (opcode 10000) fills the menu, and choosing a server sends
 * 10001. The connect reply (10002) then logs in at once with the saved account, shows the login
 * form, or builds the registration form. Login (170) and registration (203) replies arrive as 202
 * and 206, and success sets state 3 so release opens RoleList. The state byte, the static flags
 * CharacterSelectScreen.awaitingReply and registerStep, and GameController's saved account are
 * shared by all these paths.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import nox.midlet.JuiceMIDlet;

/**
 * Login screen that fetches the server list, connects to a chosen server and then logs in or
 * registers; release and paint both branch on state.
 */
public final class LoginScreen
           extends UiScreen
           implements Callback, TaskHandler, CommandListener {
  /**
   * Screen phase: -10 before the first paint, 0 and 8 while the startup check runs, 2 idle with
   * the list, 5 connecting to a server, 6 logging in, 7 registering, 3 logged in and 4 closing.
   */
  byte state;

  /**
   * serverList.selected indexes into servers; both follow each 10000 reply, the menu only having
   * its items replaced after the first one.
   */
  private PagedMenu serverList;
  private ServerEntry[] servers;
  /**
   * Entry whose name equals GameController.session, found while the list is read; paint shows its
   * display name after the login label.
   */
  private ServerEntry selectedServer;

  /** 登录表单 */
  private CustomForm loginForm;
  /** 注册表单 */
  private CustomForm registerForm;

  /**
   * Read by the connect reply: 0 shows the login form, 1 builds and shows the registration form,
   * and other values show neither.
   */
  public static byte registerStep;

  private FrameWindow banner;

  /**
   * Line under the list that shows the highlighted server's address; updateSelectedInfo sets its
   * text and pixel width.
   */
  private ScrollLabel statusLabel;

  /**
   * -10 makes the first paint start the startup check.
   */
  public LoginScreen() {
    state = -10;
  }

  /**
   * Every handler registered here must also be unregistered in tick, or the bus keeps calling
   * this screen after it closes.
   */
  public final void update() {
    // The ids 10000, 10002, 202 and 206 match the opcodes handlePacket switches on, and the
    // negative ids match the cases of onEvent(int, Object).
    MessageBus.registerHandler((short) 10000, this);
    MessageBus.registerHandler((short) 10002, this);

    MessageBus.registerHandler((short) 202, this);
    MessageBus.registerHandler((short) 206, this);

    MessageBus.registerHandler((short) -610, this);
    MessageBus.registerHandler((short) -620, this);
    MessageBus.registerHandler((short) -630, this);
    MessageBus.registerHandler((short) -640, this);
    MessageBus.registerHandler((short) -650, this);
    MessageBus.registerHandler((short) -660, this);
    MessageBus.registerHandler((short) -670, this);
    MessageBus.registerHandler((short) -680, this);
    MessageBus.registerHandler((short) -692, this);
    MessageBus.registerHandler((short) -693, this);
    MessageBus.registerHandler((short) -694, this);

    MessageBus.registerHandler((short) -1300, this);

    // Runs before the form is built, because the fields below read GameController.account,
    // password and extra.
    GameController.loadAccount();
    loginForm = new CustomForm("登  录");
    loginForm.addConfirmCommand();
    loginForm.addBackCommand();

    loginForm.appendTextField("Tài khoản", GameController.account,
                               25, TextField.ANY);
    loginForm.appendTextField("Mật khẩu",
                              GameController.password, 25,
                              TextField.PASSWORD);

    loginForm.getChoiceGroup("Chọn tài khoản", Choice.EXCLUSIVE);
    loginForm.appendChoice("Bơi số");
    loginForm.appendChoice("Khi số lượng âm nhạc");
    // extra must hold the choice index as decimal text, which commandAction writes as ""+index; a
    // non-numeric value makes parseInt throw.
    int n = Integer.parseInt(GameController.extra);
    loginForm.selectChoice(n);
    loginForm.appendStringItem("",
                               "Nếu bạn quên mật khẩu của bạn, điện thoại bảo mật ràng buộc bí mật và có tài khoản có thể được tự do để nhập mật khẩu trong trường Mật khẩu, thay đổi mật khẩu nhắc nhở bởi các hoạt động tiếp theo.");

    loginForm.setCommandListener(this);
    this.banner = new FrameWindow((byte) 47, "Máy chủ Đăng nhập");
    this.statusLabel = new ScrollLabel("", 24, 270, 192, 0x00ffff00);
  }

  /**
   * State 8 is set before the thread starts, so paint shows the connecting text and release
   * ignores input until a reply changes state.
   */
  private void startConnect() {
    state = 8;
    (new Thread(new StartupChecker(this))).start();
  }

  /**
   * Called per frame for input. Key 10 is checked before the switch: it sets state 4 and pushes
   * MainMenuScreen, and the case 4 branch then closes this screen in the same call.
   */
  public final void release() {
    if (KeyState.consumeKey(10, true)){
      this.state = 4;
      UIManager.addScreen(new MainMenuScreen(false));
    }

    switch (state) {
      case 0:
        return;
      case 1:
        return;
      case -10:
      case 8:
        return;
      case 4:
        closeScreen();
        return;
      case 2:
        if (this.serverList != null) {
          // Quick login: while the flag is set, the saved session name goes straight to
          // connectServer, skipping the list's maintenance check; the list only gets input when
          // the flag is clear.
          if (CharacterSelectScreen.awaitingReply) {
            state = 5;
            connectServer(GameController.session);
            return;
          }
          this.serverList.handleInput();
        }
        else if (KeyState.consumeKey(9, true)){
          //重新请求服务器列表
          startConnect();
          return;
        }
        return;

      case 5: //正在连接服务器
        return;
      case 6: //正在登录
      case 7: //正在注册
        return;
      case 3:
        UIManager.openUI("RoleList");
        this.state = 4; // 关闭界面
        return;
    }
  }

  /**
   * Draws the banner, account line, chosen server and list every frame, then a centred line of
   * status text for the transitional states.
   */
  public final void paint(Graphics panelGraphics) {
    Graphics g = panelGraphics;
    this.banner.paint(g);
    TextRenderer.drawText(panelGraphics,
                      "账户名称：/Y0x00ff00" + GameController.account + " y/",
                      30, 39, 200);

    if (selectedServer != null) {
      TextRenderer.drawText(panelGraphics, "Đăng nhập:", 30, 75, 100);
      TextRenderer.drawText(panelGraphics, selectedServer.displayName, TextRenderer.lastX,
                        75, 130, 0xfc9b02);
    }

    if (this.serverList != null) {
      this.serverList.paint(panelGraphics);
      // Arrows are drawn only when the list spans more than one page, reaching from 10 px above
      // the list top to 30 px below its bottom (top - 10 plus height + 40).
      if (this.serverList.pageCount > 1) {
        GraphicUtil.drawArrowMark(panelGraphics, (byte)1, 120
                    , this.serverList.top - 10, this.serverList.height + 40);
      }
      this.statusLabel.paint(panelGraphics);
    }
    else if(state==2) {
      TextRenderer.drawText(panelGraphics, "Lấy danh sách các máy chủ thất bại, xin vui lòng nhấn vào phím mềm trái để thử lại.",
                        20,
                        80,
                        200,
                        0xff0000);
    }

    // Resets the clip to the full screen before the centred status text is drawn.
    panelGraphics.setClip(0, 0, GameScreen.screenWidth,
                          GameScreen.screenHeight);
    switch (state) {
      // Connection starts from the first paint, not from update; state 0 is set first, and
      // startConnect replaces it with 8 at once.
      case -10:
        this.state = 0;
        // Anchor 17 equals Graphics.HCENTER | Graphics.TOP.
        drawString(g, "Kết nối", 120, 160, 17);
        startConnect();
        return;
      case 0:
      case 8:
        drawString(g, "portal.example ...", 120, 160, 17);
        return;
      case 1:
        drawString(g, "Được đề nghị danh sách máy chủ", 120, 160, 17);
        return;
      case 5:
        drawString(g, "Kết nối một máy chủ trò chơi", 120, 160, 17);
        return;
      case 6:
        drawString(g, "Là đăng nhập", 120, 160, 17);
        return;
      case 7:
        drawString(g, "Đăng ký", 120, 160, 17);
        return;

    }
  }

 
  /**
   * Does nothing without a list or with a negative selection; otherwise it copies the address and
   * measures its width with the shared font.
   */
  private void updateSelectedInfo() {
    if (this.serverList == null)
      return;
    int i = serverList.selected;
    if (i < 0)
      return;
    ServerEntry entry = this.servers[i];
    if (entry != null){
      this.statusLabel.text = entry.address;
      this.statusLabel.textWidth = GraphicUtil.font.stringWidth(entry.address);
    }
  }

 
  /**
   * Removes the same 16 registrations that update adds, one for one.
   */
  public final void tick() {
    MessageBus.unregisterHandler((short) 10000, this);
    MessageBus.unregisterHandler((short) 10002, this);

    MessageBus.unregisterHandler((short) 202, this);
    MessageBus.unregisterHandler((short) 206, this);

    MessageBus.unregisterHandler((short) -610, this);
    MessageBus.unregisterHandler((short) -620, this);
    MessageBus.unregisterHandler((short) -630, this);
    MessageBus.unregisterHandler((short) -640, this);
    MessageBus.unregisterHandler((short) -650, this);
    MessageBus.unregisterHandler((short) -660, this);
    MessageBus.unregisterHandler((short) -670, this);
    MessageBus.unregisterHandler((short) -680, this);
    MessageBus.unregisterHandler((short) -692, this);
    MessageBus.unregisterHandler((short) -693, this);
    MessageBus.unregisterHandler((short) -694, this);

    MessageBus.unregisterHandler((short) -1300, this);
  }

  /**
   * The menu is created with this screen as its listener. Ids 10000 and 11000 connect to the
   * highlighted server, 11500 refreshes the address label, and other ids are ignored.
   */
  public final void setMode(int eventId) {
    switch (eventId) {
      case 10000:
      case 11000:
        connectServer(null);
        break;
      case 11500:
        updateSelectedInfo();
        break;
    }
  }

  /**
   * Each case reads its fields one after another from the packet, so the read order within a case
   * must match what the packet holds.
   */
  public final void handlePacket(PacketReader packet) {
    switch (packet.opcode) {
      case 10000: {
        // Server list: a count byte, then for each server a display name, name, address and status
        // byte; a count of 2 fills servers[0] and then servers[1].
        int i = packet.readByte();
        System.out.println("UIServers.listServers() server cnt " + i);
        servers = new ServerEntry[i];
        for (int j = 0; j < i; j++) {
          ServerEntry serverItem = new ServerEntry();
          serverItem.displayName = packet.readString();
          serverItem.name = packet.readString();
          serverItem.address = packet.readString();
          serverItem.status = packet.readByte();
          servers[j] = serverItem;
          // Compares name, not display name, with the saved session to pick the server to
          // preselect and paint.
          if (serverItem.name.equals(GameController.session))
            selectedServer = serverItem;
        }
        // With no matching server, quick login is dropped so release waits for the user to pick one.
        if (selectedServer == null)
          CharacterSelectScreen.awaitingReply = false;
        // The menu is built before the label update, because updateSelectedInfo returns early
        // while serverList is null.
        refreshServerList();
        updateSelectedInfo();
        break;
      }
      case 10002: {
        // Connect result: 1 means connected; any other byte clears quick login and returns to the
        // list with a dialog.
        if (packet.readByte() == 1) {
          if (CharacterSelectScreen.awaitingReply) {
            // Quick login reuses the stored account and password with the form's current server
            // code.
            login(GameController.account, GameController.password, currentServerCode());
          } else if (LoginScreen.registerStep == 0) {
            showDisplayable(loginForm);
          } else if (LoginScreen.registerStep == 1){
            // Rebuilt on every successful connect while registerStep is 1, so its fields always
            // start empty.
            registerForm = new CustomForm("Đăng ký");
            registerForm.addConfirmCommand();
            registerForm.addBackCommand();
            registerForm.appendTextField("Tài khoản (2-16 ký tự, hỗ trợ cho tiếng Anh, con số và '_' và không phải là trường hợp nhạy cảm)", "", 16, TextField.ANY);
            registerForm.appendTextField("Mật khẩu (16 ký tự hỗ trợ tiếng Anh, con số và '_', trường hợp nhạy cảm)", "", 16, TextField.PASSWORD);
            registerForm.appendTextField("Xác nhận mật khẩu", "", 16, TextField.PASSWORD);
            registerForm.setCommandListener(this);
            showDisplayable(registerForm);
          }
        }
        else {
          CharacterSelectScreen.awaitingReply = false;
          UIManager.createDialogWithoutId("Không thể kết nối đến máy chủ, vui lòng thử lại");
          state = 2;
        }
        break;
      }
      // Login result: a result byte, then a message string. Only 10 means success, and state 3
      // makes release open RoleList.
      case 202: {
        byte result = packet.readByte();
        String msg = packet.readString();
        switch (result) {
            // These results reopen the login form, and the message read above is then shown over
            // it.
            case 7:
            case 8:
            case 9:
            case 11:
              showDisplayable(loginForm);
              break;
            case 10:
              // Success returns before the alert and before the reset to state 2, so state 3 lasts
              // until release opens RoleList.
              state = 3;
              showDisplayable(JuiceMIDlet.coreThread);
              if (loginForm != null) {
                try {
                  // Saves whatever the form fields hold; after a quick login they still hold the
                  // values update prefilled from GameController. An exception while saving is
                  // printed, and the method returns either way.
                  String s = "";
                  if (servers != null)
                    s = this.servers[this.serverList.selected].name;
                  GameController.saveAccount(loginForm.getFieldText(0),
                      loginForm.getFieldText(1), s);
                  return;
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
              return;
            case 12:
            case 13:
            case 14:
            case 15:
              // These results go back to the game display without reopening the form.
              showDisplayable(JuiceMIDlet.coreThread);
              break;
            default:
              showDisplayable(loginForm);
              break;
        }
        // An empty message shows no alert. Every path that reaches here drops quick login and
        // returns to state 2.
        if (!msg.equals(""))
          showAlert(msg);

        CharacterSelectScreen.awaitingReply = false;
        state = 2;
        return;
      }

      case 206: {
        
        switch (packet.readByte()) {
            case 1:
              // Mirrors login success: state 3, then the account and first password field are
              // saved with the selected server's name.
              state = 3;
              showDisplayable(JuiceMIDlet.coreThread);
              if (registerForm != null) {
                String s = "";
                if (servers != null)
                  s = servers[this.serverList.selected].name;
                GameController.saveAccount(registerForm.getFieldText(0),
                                  registerForm.getFieldText(1), s);
              }
              return;
            case -1:
              // Failures reopen the form with an alert and leave state at 7; confirming again
              // sends another 203, and back resets to 2.
              showDisplayable(registerForm);
              showAlert("Đăng ký không thành công!");
              break;
            case 0:
              showDisplayable(registerForm);
              showAlert("Tên tài khoản không thể để trống");
              break;

            case 2:
              showDisplayable(registerForm);
              showAlert("Tên tài khoản đã được sử dụng");
              break;
            case 3:
              showDisplayable(registerForm);
              showAlert(
                  "Tên tài khoản không thể chứa các ký tự bất hợp pháp");
              break;
            case 4:
              showDisplayable(registerForm);
              showAlert(
                  "Tên tài khoản không thể chứa các từ nhạy cảm");
              break;
            case 5:
              showDisplayable(registerForm);
              showAlert("Mật khẩu là trống");
              break;
            case 6:
              showDisplayable(registerForm);
              showAlert("Mật khẩu không khớp");
              break;
            case 7:
              showAlert("Đăng ký chưa mở.");
              state = 2;
              // Simulates key 10, which release handles by opening MainMenuScreen and closing this
              // screen.
              KeyState.pressKey(10);
              return;
            default:
              showDisplayable(registerForm);
              showAlert("Đăng ký không thành công!");
              break;
        }
      }
    }
  }

 
  /**
   * Sends opcode 10001 for a server. A null or empty name means the list's highlighted entry,
   * which must exist and must not have status 0; a given name is sent as it is, with no status
   * check. For example, selection 1 with status 4 sends servers[1].name.
   */
  private void connectServer(String serverName) {
    int selectedIndex = -1;
    ServerEntry selectedItem = null;
    if (serverName == null || serverName.equals("")) {
      // Without a list, nothing is sent and the state is left unchanged.
      if (serverList == null)
        return;

      selectedIndex = serverList.selected;
      selectedItem = servers[selectedIndex];
      if (selectedItem == null) {
        UIManager.createDialogWithoutId("Vui lòng chọn máy chủ đăng nhập.");
        return;
      }
      if (selectedItem.status == 0) {
        UIManager.createDialogWithoutId("Các máy chủ để bảo trì, xin vui lòng đăng nhập vào sau đó.");
        state = 2;
        return;
      }
    }
    // The state is not changed here: release sets 5 before its call, and setMode leaves the state
    // as it is.
    Packet p = Packet.obtain((short) 10001);
    if (serverName == null || serverName.equals(""))
      p.writeString(selectedItem.name);
    else
      p.writeString(serverName);
    p.writeBytes(new byte[40]);
    NetworkClient.send(p);
    System.out.println("UIServers.conn2Server() 正在连接服务器");
  }

  /**
   * Creates the menu for the first list and preselects the session's server; later lists only
   * replace the items and reattach this screen as listener. Either way state becomes 2, which lets
   * release pass input to the list.
   */
  private void refreshServerList() {
    if (this.serverList == null) {
      // Three columns for the three slots from buildServerItems: name at x 32 (width 130), an
      // empty slot at 152 (width 20), and status at 170 (width 40).
      int[] colX = new int[] {
          32, 152, 170};
      byte[] colA = new byte[] {
          0, 0, 0};
      int[] colW = new int[] {
          130, 20, 40};
      int[] colF = new int[] {
          0xfc9b02, 0xfc9b02, 0xff0000};

      this.serverList = new PagedMenu(GraphicUtil.margin - 2, 100, 194, 140,
                                      200, 22, buildServerItems(), this);
      serverList.setColumnData(colX, colF, colW, colA);
      serverList.showMarker = true;
      if (GameController.session != null) {
        for (int i = 0; i < servers.length; i++) {
          if (servers[i].name.equals(GameController.session)) {
            serverList.setSelected(i);
            break;
          }
        }
      }
    }
    else {
      serverList.setItems(buildServerItems());
      serverList.listener = this;
    }
    state = 2;
  }

  /**
   * Builds one three-slot row per server, or returns null when no list has been read.
   */
  private StringSlots[] buildServerItems() {
    if (servers == null)
      return null;
    StringSlots[] menuList = new StringSlots[servers.length];
    for (int z = 0; z < servers.length; z++) {
      ServerEntry serverItem = servers[z];
      StringSlots menuItem = new StringSlots();
      menuItem.allocSlots(3);
      menuItem.setSlot(0, serverItem.displayName);
      menuItem.setSlot(1, "");
      // Statuses 1 and 5 share a label, and 0 shares the default label used for any unlisted code
      // such as 3.
      String status = "/Y0x7F7F7F维护y/";
      switch (serverItem.status) {
        case 1:
          status = "/Y0xB5E61D良好y/";
          break;
        case 0:
          status = "/Y0x7F7F7F维护y/";
          break;
        case 2:
          status = "Kiểm tra";
          break;
        case 4:
          status = "/Y0xED1C24爆满y/";
          break;
        case 6:
          status = "/Y0x22B14C推荐y/";
          break;
        case 5:
          status = "/Y0xB5E61D良好y/";
      }
      menuItem.setSlot(2, status);
      menuList[z] = menuItem;
    }
    return menuList;
  }

 
  /**
   * Each branch checks both the command and the displayable, so a command from the other form
   * falls through to the next block.
   */
  public final void commandAction(Command c, Displayable d) {
    if (loginForm != null) {
      if (loginForm.isConfirmCommand(c) && d == loginForm) {
      //登录
        GameController.extra=""+loginForm.getSelectedChoice();
        login(loginForm.getFieldText(0), loginForm.getFieldText(1),
              currentServerCode());
        return;
      }
      if (loginForm.isBackCommand(c) && d == loginForm) {
        //取消登录
        showDisplayable(JuiceMIDlet.coreThread);
        state = 2;
        return;
      }
    }

    if (registerForm != null) {
      if (registerForm.isConfirmCommand(c) && d == registerForm) {
        //注册
        String regAcc = registerForm.getFieldText(0);
        String regPw1 = registerForm.getFieldText(1);
        String regPw2 = registerForm.getFieldText(2);

        if (eitherBlank(regAcc, regPw1)) {
          showAlert("Tài khoản hoặc mật khẩu không thể có sản phẩm nào!");
          return;
        }
        if (!regPw1.equals(regPw2)) {
          showAlert("Hai lần nhập mật khẩu là không phù hợp");
          return;
        }

        showDisplayable(JuiceMIDlet.coreThread);
        state = 7;
        Packet p = Packet.obtain((short) 203);
        p.writeString(regAcc);
        p.writeString(regPw1);
        p.writeString(regPw2);
        p.writeByte((int) GameFlags.mode);
        NetworkClient.send(p);
        System.out.println("UIServers.regist()正在注册");
        return;
      }
      if (registerForm.isBackCommand(c) && d == registerForm) {//取消注册
        showDisplayable(JuiceMIDlet.coreThread);
        state = 2;
        return;
      }
    }
  }

 
  /**
   * Maps the login form's choice to a code: index 0 gives "SH", 1 gives "DL", and no form or any
   * other index gives "SH".
   */
  private String currentServerCode() {
   if (loginForm != null) {
     switch(loginForm.getSelectedChoice()){
       case 0:
         return "SH";
       case 1:
         return "DL";
     }
    }
    return "SH";
  }

  /**
   * A blank name or password never reaches the network. During quick login the flag is cleared and
   * the form is shown, so a missing saved password falls back to manual entry.
   */
  private void login(String name, String pwd,String serverCode) {
    if (eitherBlank(name, pwd)) {
      if (CharacterSelectScreen.awaitingReply) {
        CharacterSelectScreen.awaitingReply = false;
        showAlert("Đăng nhập nhanh thất bại, không được lưu trữ mật khẩu tài khoản đăng nhập thông tin, xin vui lòng đăng nhập lại!");
        showDisplayable(loginForm);
        return;
      }
      showAlert("Tài khoản hoặc mật khẩu không thể có sản phẩm nào!");
      return;
    }

    showDisplayable(JuiceMIDlet.coreThread);
    state = 6;

    // Opcode 170 carries, in order: name, password, mode byte, the device platform (empty when the
    // property is absent), a fixed screen size string and the server code.
    Packet p = Packet.obtain((short) 170);
    p.writeString(name);
    p.writeString(pwd);
    p.writeByte((int) GameFlags.mode);
    String platform = System.getProperty("microedition.platform");
    if (platform == null)
      platform = "";
    p.writeString(platform);
    p.writeString("240X320");
    p.writeString(serverCode);
    NetworkClient.send(p);
    System.out.println("UIServers.login()正在登录");
  }

  /**
   * True when either string counts as blank by StringUtil.isBlank.
   */
  private static boolean eitherBlank(String s, String t) {
    return StringUtil.isBlank(s) || StringUtil.isBlank(t);
  }

  /**
   * Validation and network error events. Each handled id shows its alert, then drops quick login
   * and returns to state 2; unknown ids change nothing. -1300 expects an Integer error code in
   * paras.
   */
  public final void onEvent(int eventId, Object paras) {
    boolean flag = true;
    switch (eventId) {
      case -610:
        showAlert("Tên tài khoản hoặc mật khẩu không thể chứa các ký tự bất hợp pháp");
        break;
      case -620:
        showAlert("Tên tài khoản hoặc mật khẩu không thể chứa các từ nhạy cảm");
        break;
      case -630:
        showAlert("Tên tài khoản không thể để trống");
        break;
      case -640:
        showAlert("Tên tài khoản là quá dài, không nhiều hơn 16 từ");
        break;
      case -650:
        showAlert("Tên tài khoản là quá ngắn, không ít hơn hai");
        break;
      case -660:
        showAlert("Mật khẩu là trống");
        break;
      case -670:
        showAlert("Mật khẩu là quá dài, không nhiều hơn 16 từ");
        break;
      case -680:
        showAlert("Mật khẩu là quá ngắn, không ít hơn hai");
        break;
      case -692:
        showAlert("Tên tài khoản không thể là việc sử dụng của Trung Quốc");
        break;
      case -693:
        showAlert("Các mật khẩu tài khoản không thể sử dụng Trung Quốc");
        break;
      case -694:
        showAlert("Hai lần nhập mật khẩu là không phù hợp");
        break;
      case -1300:
        Integer errNum = (Integer)paras;
        UIManager.createDialogWithoutId("Kết nối với máy chủ thất bại, xin vui lòng kiểm tra các thiết lập mạng của bạn và thử lại. Mã ERROR:"+errNum.intValue());
        break;
      default:
        flag = false;
    }
    if (flag) {
      CharacterSelectScreen.awaitingReply = false;
      state = 2;
    }

  }

  /**
   * Acts only when sideButtonA is true: dialog 1985 opens a web page and then shuts the game down.
   */
  public final void onEvent(boolean sideButtonA, int dialogId, Object result) {
    if (!sideButtonA)
      return; 
    switch (dialogId) {

        case 1985:
          JuiceMIDlet.openURL("http://wap.example/wap");
          GameScreen.shutdown();
          break;
    }
  }
}
