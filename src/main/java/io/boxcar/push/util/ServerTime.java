package io.boxcar.push.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class ServerTime
{
    public static Date getServerDate(){
        // Current time plus 30 seconds.
        long millis = System.currentTimeMillis() + 30000L;
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.set(1970, 0, 1, 0, 0, 0);
        long remaining;
        // Calendar.add takes an int, so advance in steps of at most Integer.MAX_VALUE
        for (remaining = millis; remaining > 2147483647L; remaining -= 2147483647L)
            calendar.add(14, 2147483647);

        calendar.add(14, (int) remaining);
        // Milliseconds since local midnight. Example: 01:02:03.004 gives 3,723,004.
        int millisOfDay = calendar.get(14) + 1000 * calendar.get(13) + 60 * (1000 * calendar.get(12)) + 60 * (60 * (1000 * calendar.get(11)));
        // The zone offset, DST included, at that local moment is subtracted from the shifted time.
        int offset = timeZone.getOffset(calendar.get(0), calendar.get(1), calendar.get(2), calendar.get(5), calendar.get(7), millisOfDay);
        return new Date(millis - offset);
    }
}
