package unnamed;

/**
 * Told by ConfirmBox whether its text was confirmed (true) or cancelled (false).
 */
public interface ActionHandler {
	void onResult(boolean confirmed);
}
