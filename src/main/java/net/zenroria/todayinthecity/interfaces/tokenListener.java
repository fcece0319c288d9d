/*
 * Listener with two callbacks: error receives a Throwable and newToken receives a token string.
 */
package net.zenroria.todayinthecity.interfaces;

import java.util.EventListener;

public interface tokenListener extends EventListener{
    public void error(Throwable throwable);
    public void newToken(String token);
}
