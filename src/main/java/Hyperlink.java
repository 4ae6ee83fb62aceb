/**
 * Index entry that adds a brand id and a label to the id, name and category id it passes to
 * IndexedEntry; neither can be changed after construction.
 */
final class Hyperlink extends IndexedEntry {
    private int brandId;
    private String label;

    public Hyperlink(int id, String name, int categoryId, int cityId, int brandId, String label) {
        super(id, name, categoryId);
        this.brandId = brandId;
        this.label = label;
    }

    public final int getBrandId() { return brandId; }
    public final String getLabel() { return label; }
}
