/*
 * Background loop that writes queued Packet objects to NetworkClient's output stream while the
 * static current is non-null. Each pass appends a marker object to the queue, sends everything
 * ahead of that marker, and then sleeps 80 ms. On a write failure it either queues a reconnect
 * packet or shuts networking down and returns the UI to the menu with a failure dialog. Clearing
 * current ends the loop after the current sleep.
 */
package unnamed;

import java.util.Vector;

import nox.midlet.JuiceMIDlet;

public final class PacketSender implements Runnable {

	public static PacketSender current;
	/**
	 * Pending packets for this sender; other code appends to it, and run removes from the head.
	 */
	public Vector queue;
	/**
	 * Sentinel object that marks the end of one send pass; it is never written to the stream.
	 */
	private static Object wakeMarker;

	static {
		PacketSender.wakeMarker = new Object();
	}

	public PacketSender() {
		super();
		this.queue = new Vector();
	}

	public final void run() {
		while(PacketSender.current != null) {
			// The marker guarantees that elementAt(0) below has something to return. Packets
			// queued after the marker wait until the next pass.
			this.queue.addElement(PacketSender.wakeMarker);
			while(true) {
				drain: {
					if(PacketSender.current != null) {
						Object next = this.queue.elementAt(0);
						this.queue.removeElementAt(0);
						// Reaching the marker leaves the drain block and falls through to the
						// sleep.
						if(next != PacketSender.wakeMarker) {
							Packet packet = (Packet)next;
							byte[] data = packet.toBytes();
							try {
								// Each packet is framed by a 2-byte length followed by its bytes.
								NetworkClient.instance.output.writeShort(data.length);
								NetworkClient.instance.output.write(data);
								NetworkClient.instance.output.flush();
								Packet.recycle(packet);
								continue;
							}
							catch(Exception e) {
								if(Player.instance != null) {
									NetworkClient.instance.socket = null;
									// Only with a live player, and only when ensureLoaded
									// succeeds, is a 10005 packet carrying the last error code
									// queued. The pass then ends so that this packet goes out on
									// the next one.
									if(GameController.ensureLoaded()) {
										Packet reconnect = Packet.obtain((short)10005);
										reconnect.writeInt(NetworkClient.lastErrorCode);
										NetworkClient.send(reconnect);
										break drain;
									}
								}

								// Fallback for failures that cannot be recovered: networking is
								// disabled, resources are released, and the menu is shown with a
								// failure dialog that lasts 3000. Draining then continues.
								NetworkClient.disabled = true;
								UiScreen.showDisplayable(JuiceMIDlet.coreThread);
								GameController.releaseResources();
								UIManager.showMenuPanel();
								UIManager.createDialog("网络连接失败，请重新登录", 3000).enabled = false;
								e.printStackTrace();
								continue;
							}
						}
					}
				}

				try {
					// Both a normal wake-up and an interrupt end the pass, so the outer loop
					// rechecks current and appends a new marker.
					Thread.sleep(80L);
					break;
				}
				catch(InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}
}
