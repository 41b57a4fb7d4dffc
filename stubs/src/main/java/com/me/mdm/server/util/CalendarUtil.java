// Stand-in for the maker's MDM CalendarUtil (not the real framework): start and end of the day of a time, in the server's time zone.
package com.me.mdm.server.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class CalendarUtil {
    private static final CalendarUtil INSTANCE = new CalendarUtil();

    public static CalendarUtil getInstance() { return INSTANCE; }

    public Date getStartTimeOfTheDay(Long timeMillis) {
        return Date.from(day(timeMillis).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public Date getEndTimeOfTheDay(Long timeMillis) {
        return new Date(Date.from(day(timeMillis).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant()).getTime() - 1);
    }

    private static LocalDate day(Long timeMillis) { return Instant.ofEpochMilli(timeMillis).atZone(ZoneId.systemDefault()).toLocalDate(); }
}
