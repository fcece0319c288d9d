/*
 * Hands each saved index number to a databaseSavingListener if one is set; sendToClass does
 * nothing while the listener is null.
 */
package net.zenroria.todayinthecity.masterActivities;

import net.zenroria.todayinthecity.interfaces.databaseSavingListener;

public class masterUpdateDatabase {
    databaseSavingListener mListener;


    public void sendToClass(int number) {
        if (mListener != null) mListener.savedIndex(number);

    }

    public databaseSavingListener getListener() {
        return mListener;
    }

    public void setListener(databaseSavingListener mListener) {
        this.mListener = mListener;
    }
}
