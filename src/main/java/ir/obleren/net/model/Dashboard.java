/*
 * Holds the text, drawables and routing values for one home-screen tile. The getters and setters
 * pass values straight through without checking them, so a tile is only as complete as the setters
 * its builder called.
 */
package ir.obleren.net.model;

import android.graphics.drawable.Drawable;

/**
 * A home-screen tile. An intent tile opens destinationActivity; any other tile opens the screen
 * that fragmentName names.
 */
public class Dashboard {
    private String title;
    private String desc;
    /**
     * Drawables are kept by reference, so one Drawable set on two tiles is the same object in
     * both.
     */
    private Drawable icone;
    private Drawable background;
    /**
     * Reads false until setVisible(true) is called, as Java starts boolean fields at false.
     */
    private boolean visible;
    private boolean intent;
    private String fragmentName;
    /**
     * Holds a Class object rather than an instance, so no activity is created until the tile is
     * opened.
     */
    private Class<?> destinationActivity;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Drawable getIcone() {
        return icone;
    }

    public void setIcone(Drawable icone) {
        this.icone = icone;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isIntent() {
        return intent;
    }

    public void setIntent(boolean intent) {
        this.intent = intent;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public Class<?> getDestinationActivity() {
        return destinationActivity;
    }
}
