package net.zenroria.todayinthecity.customClass.rrScrollView;

import java.util.EventListener;

/**
 * Receives callbacks from ixveVikScrollView on every scroll change. The distance passed to
 * positionFromEnd is in pixels.
 */
public interface ixveVikScrollListener extends EventListener {
    void reachEnd();
    void reachBegin();
    void position(int currentPos);
    void positionFromEnd(int fromEnd,boolean isUp);
}
