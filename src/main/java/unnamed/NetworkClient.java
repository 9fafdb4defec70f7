/*
 * Runs the game's socket link: the constructor picks the address and connects; connect starts a
 * reader thread on run and a PacketSender thread, then opens the streams and writes a handshake.
 * run polls for whole packets, each an int size covering itself and a short opcode, and hands them
 * to MessageBus; opcode 10004 only updates lastErrorCode. send queues packets on
 * PacketSender.current for its thread, reconnecting first only when forced. Connection failures
 * are posted as event -1300 with an error code.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import nox.midlet.JuiceMIDlet;

public final class NetworkClient implements Runnable 
{
  public static NetworkClient instance;
  public SocketConnection socket;
  public DataOutputStream output;
  private DataInputStream input;
  private String host;
  private String port;
  /**
   * Set by disconnect so the reader's IOException from the closed socket is not printed.
   */
  private static boolean closing;
  /**
   * When set, isConnected reports false whatever the socket state.
   */
  public static boolean disabled;

  public static int lastErrorCode = -1;
  private static int totalBytesReceived;
	private static int packetCount;

  public NetworkClient()
  {
    this.socket = null;
    NetworkClient.instance = this;
    NetworkClient.disabled = false;
    this.host = "socket://203.0.113.10";
    this.port = "5001";
    // The MIDlet attributes Server-Host and Server-Port replace the written address when present.
    String value;
    if ((value = JuiceMIDlet.inst.getAppProperty("Server-Host")) != null)
      this.host = "socket://" + value;
    if ((value = JuiceMIDlet.inst.getAppProperty("Server-Port")) != null)
      this.port = value;
	this.connect();
  }


  private void connect() {
    try 
	{
		// Mode 3 is Connector.READ_WRITE, with timeout exceptions requested.
		socket = (SocketConnection)Connector.open(host+":"+port, 3, true);
		if(socket == null)
		{
			// Error codes: 1 null connection, 2 security refusal, 4 I/O failure, 5 other
			// exception, 6 Error.
			reportError(1);
		}
		else 
		{
			// Threads start before the streams open; run only sleeps while input is still null.
			Thread thread = new Thread(this, "network");
			thread.start();
			PacketSender.current = new PacketSender();
			thread = new Thread(PacketSender.current, "pctSender");
			thread.start();
			closing = false;
			output = socket.openDataOutputStream();
			input = socket.openDataInputStream();
			// Handshake: two fixed bytes, then a short of 40 and 40 zero bytes.
			output.write(new byte[]{0x36,0x39});
			output.flush();
			output.writeShort(40);
			output.write(new byte[40]);
			output.flush();
		}
	} 
	catch(SecurityException e) 
	{
		Alert alert = new Alert("提示", "网络连接失败，请检查您的网络设置\n" + e.getClass(), null, AlertType.ALARM);
		if(JuiceMIDlet.dsp != null)
			JuiceMIDlet.dsp.setCurrent(alert);
		reportError(2);
	}
	catch(IOException e)
	{
		e.printStackTrace();
		reportError(4);
	}
	catch(Exception e) 
	{
		e.printStackTrace();
		reportError(5);
	}
	catch(Error e) 
	{
		Alert alert = new Alert("提示", "网络连接失败，请检查您的网络设置\n" + e.getClass(), null, AlertType.ALARM);
		if(JuiceMIDlet.dsp != null)
			JuiceMIDlet.dsp.setCurrent(alert);
		e.printStackTrace();
		reportError(6);
	}
  }
  private static void reportError(int err)
  {
    MessageBus.enqueue((short) -1300, new Integer(err));
  }

  private void closeSocket() {
    SocketConnection s = this.socket;
    this.socket = null;
    if (s != null)
      try { s.close(); } catch (IOException e) { }
  }


  public static void disconnect()
  {
    if((instance == null) || (instance.socket == null))
      return;
    try
    {
      closing = true;
      // Writes two shorts as the closing message; any failure falls back to closeSocket.
      instance.output.writeShort(2);
      instance.output.writeShort(151);
      instance.output.flush();
      instance.socket.close();
      instance.socket = null;
      PacketSender.current = null;
    }
    catch(Exception iOException) {
      instance.closeSocket();
      PacketSender.current = null;
    }
  }


  public final void run()
  {
    while (this.socket != null) {
      try 
	  {
		// available() keeps the thread from blocking in readInt while idle; when nothing is ready
		// it sleeps 80 ms.
		if((this.input != null) && (this.input.available() != 0)) 
		{
			int packetSize = input.readInt();
			short packetId = input.readShort();
			// The size counts its own 4 bytes and the 2-byte opcode: a size of 10 leaves a 4-byte
			// body.
			byte[] body = new byte[packetSize - 6];
			fillBytes(body);
			PacketReader packet = new PacketReader();
			packet.position = 0;
			packet.opcode = packetId;
			packet.data = body;
			totalBytesReceived += packetSize;
			packetCount++;
			dispatchPacket(packet);
			continue;
		}
		try 
		{
			Thread.sleep(80L);
		} 
		catch(InterruptedException localInterruptedException) 
		{
			localInterruptedException.printStackTrace();
		}
      } catch (IOException localIOException) {
        if (!closing)
          localIOException.printStackTrace();
        break;
      }
      catch (Exception localException) {
        System.out.println("IO.run() exception " + localException);
        localException.printStackTrace();
        break;
      } catch (Error e) {
        // Clearing the socket ends the loop at the next check.
        this.socket = null;
        e.printStackTrace();
      }
    }
  }

  private static void dispatchPacket(PacketReader pr){
	  // Opcode 10004 stops here; exceptions from handlers are swallowed so one packet cannot end
	  // the reader loop.
	  if(pr.opcode == 10004) {
          NetworkClient.lastErrorCode = pr.readInt();
          return;
      }
	  try {
		  MessageBus.dispatchPacket(pr);	
	} catch (Exception e) {
	}
  }

  private void fillBytes(byte[] buffer)
  {
    int pos = 0;
    try
    {
      // Reads until the buffer is full, sleeping 50 ms on empty reads; end of stream becomes a
      // RuntimeException, which run catches and leaves its loop.
      while (pos < buffer.length)
      {
        int bytesRead;
        bytesRead = input.read(buffer, pos, buffer.length - pos) ;
        if (bytesRead < 0)
          throw new IOException("end of stream");
        if (bytesRead != 0) {
          pos += bytesRead;
        }
        else {
          try {
            Thread.sleep(50L);
          } catch (InterruptedException localInterruptedException) {
			localInterruptedException.printStackTrace();
		}
        }
      }
    } catch (IOException localIOException) {
      System.out.println("IO.fillBytes()");
      localIOException.printStackTrace();
      throw new RuntimeException("IO.fillBytes() " + localIOException);
    } finally {
      for (int i = pos; i < buffer.length; i++)
        buffer[i] = 0;
    }
  }

  public static void send(Packet op){
	send(op,false);
  }
  public static void send(Packet op,boolean force)
  {
    // Unconnected and unforced, the packet is dropped; a forced send reconnects first and is still
    // dropped if no PacketSender exists.
    if (!isConnected())
    {
      if(force)
    		instance.connect();
      else return;
      if (PacketSender.current == null)
        return;
    }
    PacketSender.current.queue.addElement(op);
  }

  public static boolean isConnected()
  {
    if(disabled) {
		return false;
	}
    return NetworkClient.instance != null && NetworkClient.instance.socket != null;
  }
  public static void sendChat(String s){
	  Packet writer = Packet.obtain((short) 7);
	  // Text goes out as opcode 7 after the prefix "UI:0. ".
	  writer.writeString(("UI:" + 0 + ". ") + s);
	  send(writer);
  }
}
