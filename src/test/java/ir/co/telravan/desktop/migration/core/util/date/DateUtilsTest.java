package ir.co.telravan.desktop.migration.core.util.date;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

    @Test
    void convertsBothWays() {
        // 1403 is a leap year: its Esfand 30 is 20 March 2025, the day before Nowruz 1404.
        assertArrayEquals(new int[] {1403, 12, 30}, DateUtils.gregorianToPersian(2025, 3, 20));
        assertArrayEquals(new int[] {2025, 3, 20}, DateUtils.persianToGregorian(1403, 12, 30));
        assertArrayEquals(new int[] {1392, 7, 12}, DateUtils.gregorianToPersian(2013, 10, 4));
        assertArrayEquals(new int[] {2013, 10, 4}, DateUtils.persianToGregorian(1392, 7, 12));
    }
}
