package unnamed;

/**
 * Receives packet selections and numbered bus events with optional data.
 */
public interface TaskHandler {
    void onSelect(PacketReader packet);

    void onEvent(int eventId, Object eventData);
}
