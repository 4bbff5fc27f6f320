/*
 * Converts Gregorian dates through JalaliCalendar and checks both HelperShamsi formats, one with
 * slashes and one with dashes, each with a zero-padded month and day.
 */
package ir.obleren.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ir.huri.jcal.JalaliCalendar;

public class HelperShamsiTest {

    private static JalaliCalendar jalali(int year, int month, int day) {
        // GregorianCalendar counts months from 0, hence the Calendar month constants in the calls
        // below.
        return new JalaliCalendar(new GregorianCalendar(year, month, day));
    }

    @Test
    public void formatsKnownGregorianDatesAsShamsi() {
        // 21 March 2021 is the first day of the year 1400.
        assertEquals("1400/01/01", HelperShamsi.shamsiWithFormat(jalali(2021, Calendar.MARCH, 21)));
        assertEquals("1400-01-01", HelperShamsi.shamsiWithFormatNew(jalali(2021, Calendar.MARCH, 21)));
        // The last day of the leap year 1399 is the 30th of Esfand.
        assertEquals("1399/12/30", HelperShamsi.shamsiWithFormat(jalali(2021, Calendar.MARCH, 20)));
        assertEquals("1397-08-30", HelperShamsi.shamsiWithFormatNew(jalali(2018, Calendar.NOVEMBER, 21)));
    }
}
