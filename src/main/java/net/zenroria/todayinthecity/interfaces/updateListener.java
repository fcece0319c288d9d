/*
 * Listener with callbacks for success, an int error code, completion, an array size, an array
 * index and a finished phase number.
 */
package net.zenroria.todayinthecity.interfaces;

import java.util.EventListener;

public interface updateListener extends EventListener{
    public void getSuccessfully();
    public void error(int errorCode);
    public void complete();
    public void arraySize(int size);
    public void arrayIndex(int index);
    public void phaseComplete(int phase);
}
