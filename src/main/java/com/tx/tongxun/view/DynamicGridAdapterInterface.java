/*
 * Lets a grid adapter report its columns, which items may move, and reorders.
 */
package com.tx.tongxun.view;

public interface DynamicGridAdapterInterface {
    public int getColumnCount();
    public boolean canReorder(int position);
    public void reorderItems(int originalPosition, int newPosition);
}
