package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A time of day (hour and minute). Stored and sent as "HH:mm"; DAP forms keep it as minutes since
 * midnight. Shown in the device's short time format.
 */
public class TimeValue implements Parcelable, Comparable<TimeValue> {
    private final int hour;
    private final int minute;

    public TimeValue(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    /** From minutes since midnight. */
    public TimeValue(int totalMinutes) {
        this(totalMinutes / 60 % 24, totalMinutes % 60);
    }

    /** The time of day of the given moment, in the device time zone. */
    public TimeValue(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
    }

    /**
     * Parses "HH:mm", "HH:mm:ss" or "HH-mm", optionally followed by AM/PM. Throws
     * IllegalArgumentException (or NumberFormatException) for any other text.
     */
    public TimeValue(String text) {
        String s = text.trim().toUpperCase(Locale.US);
        boolean pm = s.endsWith("PM");
        boolean am = s.endsWith("AM");
        if (pm || am) {
            s = s.substring(0, s.length() - 2).trim();
        }
        String[] parts = s.split("[:\\-]");
        if (parts.length < 2) {
            throw new IllegalArgumentException("Not a time: " + text);
        }
        int h = Integer.parseInt(parts[0].trim());
        int m = Integer.parseInt(parts[1].trim());
        if (pm && h < 12) {
            h += 12;
        } else if (am && h == 12) {
            h = 0;
        }
        if (h < 0 || h > 23 || m < 0 || m > 59) {
            throw new IllegalArgumentException("Not a time: " + text);
        }
        this.hour = h;
        this.minute = m;
    }

    protected TimeValue(Parcel in) {
        this.hour = in.readInt();
        this.minute = in.readInt();
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int totalMinutes() {
        return hour * 60 + minute;
    }

    /** The time in the device's short time format (e.g. "2:30 PM" or "14:30"). */
    public String format() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(calendar.getTime());
    }

    public String toDisplayString() {
        return format();
    }

    /** The time as 12-hour text with AM/PM (e.g. "2:30 PM"), which the String constructor reads back. */
    public String toAmPmString() {
        int h = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.US, "%d:%02d %s", h, minute, hour < 12 ? "AM" : "PM");
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /** Earlier times come first; a missing time counts as different (1). */
    @Override
    public int compareTo(TimeValue other) {
        if (other == null) {
            return 1;
        }
        return Integer.compare(totalMinutes(), other.totalMinutes());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimeValue && ((TimeValue) o).totalMinutes() == totalMinutes();
    }

    @Override
    public int hashCode() {
        return totalMinutes();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hour);
        dest.writeInt(minute);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TimeValue> CREATOR = new Creator<TimeValue>() {
        @Override
        public TimeValue createFromParcel(Parcel in) {
            return new TimeValue(in);
        }

        @Override
        public TimeValue[] newArray(int size) {
            return new TimeValue[size];
        }
    };
}
