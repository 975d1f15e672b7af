/*
 * Two no-argument hooks: one for when an item is selected, one for when that is cleared.
 */
package callbacks;

public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
