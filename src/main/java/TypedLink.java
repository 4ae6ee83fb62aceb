/**
 * An IndexedEntry with an added type code; loadOwnObjects passes 1, 3 or 5.
 */
final class TypedLink extends IndexedEntry {

	private int type;

	// Constructor
	public TypedLink(int id, String value, int objectId, int type) {
		super(id, value, objectId);
		this.type = type;
	}

	public final int getType() {
		return type;
	}
}
