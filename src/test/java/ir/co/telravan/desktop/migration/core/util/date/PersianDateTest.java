package ir.co.telravan.desktop.migration.core.util.date;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The Persian-Gregorian conversion (DateUtils) and the Iran time of day as PersianDate makes them, both ways. */
class PersianDateTest {

    @Test
    void convertsBothWays() {
        // 1403 is a leap year: its Esfand 30 is 20 March 2025, the day before Nowruz 1404.
        Calendar noon = PersianDate.getIranCalendar();
        noon.clear();
        noon.set(2025, Calendar.MARCH, 20, 12, 0, 0);
        assertEquals(new PersianDate(1403, 12, 30, 12, 0, 0), new PersianDate(noon));

        Calendar back = new PersianDate(1403, 12, 30, 12, 0, 0).getCalendar();
        assertEquals(List.of(2025, Calendar.MARCH, 20), List.of(back.get(Calendar.YEAR), back.get(Calendar.MONTH), back.get(Calendar.DATE)));

        // a Tehran time keeps its hour and minute through the calendar: 09:30 (+3:30) is 06:00 UTC
        PersianDate morning = new PersianDate(1392, 7, 12, 9, 30, 0);
        assertEquals(morning, new PersianDate(morning.getCalendar()));
        assertEquals(Instant.parse("2013-10-04T06:00:00Z").getEpochSecond(), morning.getCalendar().getTimeInMillis() / 1000);
    }
}
