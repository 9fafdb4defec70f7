package unnamed;

/**
 * Receives server packets and numbered bus events with optional data.
 */
public interface TaskHandler {
    void handlePacket(PacketReader packet);

    void onEvent(int eventId, Object eventData);
}
