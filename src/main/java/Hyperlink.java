final class Hyperlink extends IndexedEntry {
    private int id2;
    private String label;

    public Hyperlink(int startIndex, String type, int position2, int length, int id2, String label) {
        super(startIndex, type, position2);
        this.id2 = id2;
        this.label = label;
    }

    public final int getId() { return id2; }
    public final String getLabel() { return label; }
}
