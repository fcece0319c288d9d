/*
 * Listener with a single callback, savedIndex, which receives an int index.
 */
package net.zenroria.todayinthecity.interfaces;

import java.util.EventListener;

public interface databaseSavingListener extends EventListener {
    public void savedIndex(int index);
}
