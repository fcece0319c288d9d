/*
 * Listener whose single callback, finished, receives a boolean liked state.
 */
package net.zenroria.todayinthecity.interfaces;

import java.util.EventListener;

public interface likeListener extends EventListener{
    public void finished(boolean isLiked);
}
