/*
 * Carries one notification's content (code, ticker and context text, icon, title, text and action
 * resource ids, channel and event) as immutable public fields and moves it across a Parcel.
 * writeToParcel and ParcelCreator.createFromParcel must handle the nine fields in the same order
 * and with the same types; reordering either side alone shifts every later read. A round trip
 * keeps the ints, the channel and a null event as they were, but turns a null ticker or context
 * text into an empty string.
 */
package com.rallerex.vyprvpn.apr.service.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallerex.vyprvpn.apr.common.AppConstants;

public final class VyprNotification implements Parcelable {
    public final int code;
    public final String ticker;
    public final String contextText;
    public final int iconRes;
    public final int titleRes;
    public final int textRes;
    public final int actionRes;
    public final String channel;
    public final AppConstants.NotificationEvent event;

    public VyprNotification(int code, String ticker, String contextText, int iconRes,
                            int titleRes, int textRes, int actionRes, String channel,
                            AppConstants.NotificationEvent event) {
        this.code = code;
        this.ticker = ticker;
        this.contextText = contextText;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.textRes = textRes;
        this.actionRes = actionRes;
        this.channel = channel;
        this.event = event;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(ticker);
        dest.writeString(contextText);
        dest.writeInt(iconRes);
        dest.writeInt(titleRes);
        dest.writeInt(textRes);
        dest.writeInt(actionRes);
        dest.writeString(channel);
        // The enum goes across by its constant name, and null is written for a missing event so
        // the reader can tell the two cases apart.
        dest.writeString(event != null ? event.name() : null);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator<VyprNotification> {
        @Override
        public VyprNotification createFromParcel(Parcel parcel) {
            int code = parcel.readInt();
            String ticker = parcel.readString();
            String contextText = parcel.readString();
            int iconRes = parcel.readInt();
            int titleRes = parcel.readInt();
            int textRes = parcel.readInt();
            int actionRes = parcel.readInt();
            String channel = parcel.readString();
            String eventName = parcel.readString();
            // valueOf throws IllegalArgumentException if the name read is not one of the
            // NotificationEvent constants; a null name gives a null event instead.
            return new VyprNotification(
                    code,
                    ticker != null ? ticker : "",
                    contextText != null ? contextText : "",
                    iconRes,
                    titleRes,
                    textRes,
                    actionRes,
                    channel,
                    eventName != null ? AppConstants.NotificationEvent.valueOf(eventName) : null
            );
        }

        @Override
        public VyprNotification[] newArray(int i) {
            // Returns an array of nulls of the requested size, as the Parcelable.Creator contract
            // expects.
            return new VyprNotification[i];
        }
    }


}
