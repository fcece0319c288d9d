/*
 * Plain holder whose values are set only in the constructor and read through getters.
 */
package net.zenroria.todayinthecity.customClass.materialDesignCircle;

/**
 * One entry of the material-design circle menu: its label, icon (drawable id), circle colour
 * (ARGB) and tag. subChildMaker joins title, index and tag with "--", so neither title nor tag may
 * contain "--".
 */
public class materialCircleChild {
    private String title;
    /**
     * A resource id to resolve against the app's resources, not an image itself.
     */
    private int icon;
    /**
     * Alpha sits in the top byte, so an opaque colour has 0xFF there.
     */
    private int color;
    private String tag;

    public materialCircleChild(String title, int icon, int color, String tag) {
        this.title = title;
        this.icon = icon;
        this.color = color;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getColor() {
        return color;
    }

    public String getTag() {
        return tag;
    }
}
