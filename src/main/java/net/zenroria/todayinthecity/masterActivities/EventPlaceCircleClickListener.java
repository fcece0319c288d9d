/*
 * Forwards taps on the circular action menu to the owning masterEventPlaceActivity, choosing the
 * handler by the tapped item's tag, and closes the menu afterwards.
 */
package net.zenroria.todayinthecity.masterActivities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.zenroria.todayinthecity.customClass.materialDesignCircle.clickInterface;

class EventPlaceCircleClickListener implements clickInterface {
    /**
     * The activity holds all the state read here: userLike, userFollow, mEvent, mPlace and
     * mCircle.
     */
    final  masterEventPlaceActivity eventPlaceActivity;
    EventPlaceCircleClickListener(masterEventPlaceActivity eventPlaceActivity) {
        this.eventPlaceActivity = eventPlaceActivity;
    }

    @Override
    public void clicked(int id, String title, View clickedCircle, ImageView icon, TextView txt, String tag) {
        if (tag.equals("like")) {
            // The label is chosen from userLike before like() changes it, so it names the action
            // the next tap will perform.
            txt.setText(eventPlaceActivity.userLike ? "افزودن به علاقه مندی ها" : "حذف از علاقه مندی ها");
            eventPlaceActivity.like(icon);
        } else if (tag.equals("follow")) {
            txt.setText(eventPlaceActivity.userFollow ? "افزودن به لیست مکان های دنبال شده" : "حذف از لیست مکان های دنبال شده");
            eventPlaceActivity.follow(icon);
        } else if (tag.equals("share")) {
            // A null view makes the activity skip its press animation.
            eventPlaceActivity.Share(null);
        } else if (tag.equals("callEvent")) {
            eventPlaceActivity.call(eventPlaceActivity.mEvent.getEventTel());
        } else if (tag.equals("callPlace")) {
            eventPlaceActivity.call(eventPlaceActivity.mPlace.getPlacesPhone());
        } else if (tag.equals("submitComment")) {
            eventPlaceActivity.newComment(null);
        } else if (tag.equals("showComments")) {
            eventPlaceActivity.ShowAllCommentsDialog(null);
        }
        // This runs for every tag, including unknown ones that trigger nothing else.
        eventPlaceActivity.mCircle.close();
    }
}
