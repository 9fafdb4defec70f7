package unnamed;

/**
 * A row of the nearby-players list (packet 1161): a Character with the list's distance and
 * online state.
 */
public final class CharacterInfo extends Character {

	public byte distance;
	public byte online;

	public final String getStatusLabel() {
		if (online == 0) {
			return "/Y0x78ff00\u5728\u7ebfy/";
		}
		return "/Y0xf5e2a8\u79bb\u7ebfy/";
	}
}
