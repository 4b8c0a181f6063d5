/*
 * A single-method callback that reports a click on the item at the given position.
 */
package zalvara.progressus.si;

public interface RecycleViewInterface {
    void onItemClick(int position);
}
