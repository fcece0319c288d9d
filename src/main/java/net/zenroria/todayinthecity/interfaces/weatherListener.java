/*
 * Listener with two callbacks, complete and error, neither of which takes arguments.
 */
package net.zenroria.todayinthecity.interfaces;

import java.util.EventListener;

public interface weatherListener extends EventListener {
    public void complete();
    public void error();
}
