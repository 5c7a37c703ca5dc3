package com.evririo.lockscreen.treasurebox;

import android.content.Intent;
import android.net.Uri;

import com.evririo.lockscreen.ui.OverlayImage;
import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.google.gson.JsonSyntaxException;

/**
 * Represents a Gift.
 * Used to show dynamic gift pictures on the lockscreen.
 */
public class Gift implements KeepClass {
    /**
     * Scheme name for drawer links; nothing in this class reads it.
     */
    public static final String DRAWER_SCHEME = "startdrawer";
    public static final int IMAGES_DENSITY = 320;

    String name;
    String title;
    String giftIconInactive;
    String giftIconActive;
    long giftAppearAt;
    int giftTimerInactive;
    int giftTimerActive;
    String promotionImage;
    String clickUrl;
    State state;
    long timestamp;
    Integer onscreenX;
    Integer onscreenY;
    String defaultPosition;
    String rightToDrawer;

    private boolean mChanged;

    Gift() {
        // For reflection and creation through factory method
    }

    /**
     * Create a gift from a setter
     * @return gift
     */
    public static Gift fromSetter(com.google.gson.Gson gson, GeneralSetter setter) throws JsonSyntaxException {
        // Gson fills the fields by field name from the setter data. Name, title, state and
        // timestamp are then overwritten whatever the JSON held.
        Gift gift = gson.fromJson(setter.getData(), Gift.class);
        gift.name = setter.getName();
        gift.title = setter.getTitle();

        // Enabled gifts start at PENDING. Disabled ones are kept as DISABLED, and the layer never
        // gives them a view.
        if (setter.isEnable()) {
            gift.state = State.PENDING;
        } else {
            gift.state = State.DISABLED;
        }

        // The layer measures the inactive and active timers from this timestamp.
        gift.timestamp = System.currentTimeMillis();
        return gift;
    }

    /**
     * The ordinal is what gets persisted (toInt/fromInt), and the DB column defaults to 0, which
     * is PENDING. Reordering or inserting constants changes the meaning of stored rows, so add new
     * ones only at the end.
     */
    public enum State implements KeepClass {
        /**
         *  Initial state.
         */
        PENDING,
        /**
         * Shows the INACTIVE gift to the user, while showing a
         * timer until it becomes active.
         */
        INACTIVE,
        /**
         * Shows a counter while the gift is active. If the timer
         * expires while the gift is ACTIVE, the gift becomes OBSOLETE.
         */
        ACTIVE,
        /**
         * The gift is no longer shown.
         */
        OBSOLETE,
        /**
         * The user clicked the ACTIVE gift or dropped the gift
         * on the trash can.
         */
        SEEN,
        /**
         * Gift is explicitly disabled by the server.
         */
        DISABLED;

        public String toIntString() {
            return String.valueOf(toInt());
        }

        public static State fromInt(int value) {
            // Any value outside 0..5 throws ArrayIndexOutOfBoundsException.
            return values()[value];
        }

        public int toInt() {
            return ordinal();
        }
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getGiftIconInactive() {
        return giftIconInactive;
    }

    public String getGiftIconActive() {
        return giftIconActive;
    }

    public long getGiftAppearAt() {
        return giftAppearAt;
    }

    public int getGiftTimerInactive() {
        return giftTimerInactive;
    }

    public int getGiftTimerActive() {
        return giftTimerActive;
    }

    public String getPromotionImage() {
        return promotionImage;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public State getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Integer getOnscreenX() {
        return onscreenX;
    }

    public Integer getOnscreenY() {
        return onscreenY;
    }

    public OverlayImage.ImagePosition getDefaultPosition() {
        OverlayImage.ImagePosition position = OverlayImage.ImagePosition.getImagePosition(defaultPosition);
        // An unrecognised or missing position name falls back to CENTER_RIGHT, so callers never
        // get null.
        if (position == null) {
            return OverlayImage.ImagePosition.CENTER_RIGHT;
        } else {
            return position;
        }
    }

    /**
     * @return drawer id or null
     */
    public String getDrawerId() {
        return rightToDrawer;
    }

    public void setState(State state) {
        // The timestamp and change flag are touched only on a real transition. Re-applying the
        // same state keeps the timers counting from the original moment.
        if (this.state != state) {
            this.state = state;
            timestamp = System.currentTimeMillis();
            mChanged = true;
        }
    }

    public void setPosition(int onscreenX, int onscreenY) {
        // Comparing Integer with int unboxes, so the coordinates compare by value. Unset
        // coordinates always count as a change.
        if (this.onscreenX == null || this.onscreenY == null || (this.onscreenX != onscreenX || this.onscreenY!= onscreenY)) {
            this.onscreenX = Integer.valueOf(onscreenX);
            this.onscreenY = Integer.valueOf(onscreenY);
            mChanged = true;
        }
    }

    public boolean isChanged() {
        return mChanged;
    }

    public Intent getClickIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(getClickUrl()));
    }

    @Override
    public int hashCode() {
        // Identity is the gift name alone. The layer's reload diff relies on this to match
        // reloaded gifts with entries already on screen. Name must be non-null before hashing.
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Gift other = (Gift) obj;
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }
}
