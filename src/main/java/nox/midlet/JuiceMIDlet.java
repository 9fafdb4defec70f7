/*
 * Starts the game: startApp keeps the instance, binds the Display, shows a new GameScreen and runs
 * it and a StartupTask on their own threads. destroyApp saves the NPC cache, closes the network
 * and asks the platform to open a web page. The static helpers send the version string as opcode
 * 33 and show alerts.
 */
package nox.midlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.NetworkClient;
import unnamed.ResourceLoader;
import unnamed.StartupTask;
import unnamed.KeyState;
import unnamed.Packet;
import unnamed.GameScreen;

/**
 * 程序入口
 */
public class JuiceMIDlet extends MIDlet {
	public static Display dsp;
	public static GameScreen coreThread;
	public static JuiceMIDlet inst;

	/**
	 * Saves the NPC cache before the network is closed; the page request goes last, through
	 * openURL.
	 */
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		ResourceLoader.saveNpcCache();
		//关闭网络连接及未发数据
		NetworkClient.disconnect();
		String url="http://3g.d.cn/bbs/wml/fcs.jw?act=listall&forumId=7789&djca=1";
		openURL(url);
	}

	/**
	 * Needs inst to have been set by startApp; a ConnectionNotFoundException from the platform is
	 * dropped, so the call then does nothing.
	 */
	public static void openURL(String url){
		if(url==null)return;
		try {
			JuiceMIDlet.inst.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
		}
	}
	protected void pauseApp() {
		KeyState.clearKeys();
		return;
	}

	protected void startApp() {
		
		// A resume after pauseApp calls startApp again; while GameScreen.running is set, the
		// screen and threads are not rebuilt.
		if(GameScreen.running) {
			return;
		}
		JuiceMIDlet.inst = this;
		dsp = Display.getDisplay(this);
		coreThread = new GameScreen();
		dsp.setCurrent(coreThread);
		coreThread.repaint();
		new Thread(coreThread).start();
		Thread thread = new Thread(new StartupTask(this));
		thread.start();
	}

	public static String getVersion() {
		String ver = "版本:1.1.2";
		return ver;
	}
	
	public static void sendVersion()
	{
		Packet out = Packet.obtain((short) 33);
		out.writeString(getVersion());
		NetworkClient.send(out, true);
	}
	
	public static void showAlert(Alert obj) {
		// Looks the Display up again from inst instead of using dsp, and stores it back before
		// showing the alert.
		if((JuiceMIDlet.dsp = Display.getDisplay(JuiceMIDlet.inst)) != null) {
			JuiceMIDlet.dsp.setCurrent(obj);
		}
	}
	
}
