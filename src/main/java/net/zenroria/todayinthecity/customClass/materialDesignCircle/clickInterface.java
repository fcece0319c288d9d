/*
 * Callback that receives a tapped menu item's index, title, row view, circle, label and data tag.
 */
package net.zenroria.todayinthecity.customClass.materialDesignCircle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.EventListener;

public interface clickInterface extends EventListener {
    public void clicked(int position, String title, View v, ImageView icon, TextView mText, String mTag);
}
