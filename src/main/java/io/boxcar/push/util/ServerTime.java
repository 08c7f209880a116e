package io.boxcar.push.util;

import java.util.Date;

public final class ServerTime
{
    public static Date getServerDate(){
        // Current time plus 30 seconds. An epoch time is the same in every zone, so no offset
        // applies.
        long millis = System.currentTimeMillis() + 30000L;
        return new Date(millis);
    }
}
