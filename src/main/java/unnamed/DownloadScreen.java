/*
 * Shows a small centred box while an image is downloaded. The constructor sends a request packet
 * carrying downloadId and stores this box in current. paint shows a waiting message until
 * imageLoader has a sprite set, then plays its animation. release swallows keys 2 and 3, and
 * closeScreen clears current.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DownloadScreen extends ChatChannel {
	public static DownloadScreen current;

	public int downloadId;

	/**
	 * 30 while waiting for imageLoader.spriteSet and 40 once it is set; no other value is used
	 * here.
	 */
	public byte state;

	public AnimatedNode imageLoader;

	public DownloadScreen(int downloadId) {
		super("", -1);
		this.downloadId = downloadId;
		style = 0;
		width = 102;
		height = 88;
		x = (GameScreen.screenWidth - width) / 2;
		// The shift halves the spare height, so a 320-pixel screen gives y = (320 - 88) >> 1 =
		// 116.
		y = GameScreen.screenHeight - height >> 1;
		imageLoader = new AnimatedNode();
		imageLoader.ensureLayer();
		state = 30;
		Packet pkt;
		(pkt = Packet.obtain((short) 435)).writeInt(downloadId);
		NetworkClient.send(pkt);
		current = this;
	}

	@Override
	public final void paint(Graphics graphics) {
		paintFrame(graphics);
		switch (state) {
			case 30:
			{
				if (imageLoader.spriteSet != null) {
					state = 40;
				}
				String text = "正在下载形象";
				graphics.setColor(16776960);
				graphics.drawString(text, GameScreen.centerX, this.y + this.height / 2, 17);
			return;
			}
			case 40:
			{
				short centerX = GameScreen.centerX;
				int barY = this.y + height - 20;
				imageLoader.draw(graphics, centerX, barY, false);
				imageLoader.update();
				// Every 24 frames the animation state steps through 0..5 and wraps, so 5 goes back
				// to 0.
				if (GameScreen.frameCount % 24 == 0) {
					int stateIndex = imageLoader.state;
					if (++stateIndex > 5) {
						stateIndex = 0;
					}
					imageLoader.setState(stateIndex);
				}
			break;
			}
		}
	}

	@Override
	public final void release() {
		boolean consumeUp = true;
		int keyUp = 2;
		KeyState.consumeKey(2, consumeUp);
		boolean consumeDown = true;
		int keyDown = 3;
		KeyState.consumeKey(3, consumeDown);
		super.release();
	}

	@Override
	public final void closeScreen() {
		super.closeScreen();
		current = null;
	}
}
