package ir.co.telravan.desktop.migration.core.util.date;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The Persian-Gregorian conversion (DateUtils) as PersianDate makes it, both ways. */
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
    }
}
