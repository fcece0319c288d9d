/*
 * Asks the input method service to toggle the soft keyboard, which flips whatever state the
 * keyboard is currently in.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class ixvevikKeyboard {

    public static void hideKeyboard(Context activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
}
