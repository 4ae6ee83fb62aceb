/**
 * List entry with an extra index.
 */
class IndexedEntry extends Item2 {

    public int index;

    public IndexedEntry(int id, String text, int index) {
        // The index is stored alongside the id and text held by Item2.
        super(id, text);
        this.index = index;
    }
}
