/**
 * An IndexedEntry with an added type code; loadOwnObjects passes 1, 3 or 5.
 */
final class TypedLink extends IndexedEntry {

	private int type;

	// Constructor
	public TypedLink(int index, String label, int id, int type) {
		super(index, label, id);
		this.type = type;
	}

	public final int getType() {
		return type;
	}
}
