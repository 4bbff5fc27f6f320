package ir.obleren.app.utils;

import java.util.GregorianCalendar;
import java.util.Locale;

import ir.huri.jcal.JalaliCalendar;

/**
 * Today's date in the Shamsi (Jalali) calendar, with Latin digits.
 */
public class HelperShamsi {

    public static JalaliCalendar shamsi() {
        return new JalaliCalendar(new GregorianCalendar());
    }

    /**
     * Display form, year/month/day, e.g. 1400/01/01.
     */
    public static String shamsiWithFormat(JalaliCalendar date) {
        return String.format(Locale.US, "%04d/%02d/%02d", date.getYear(), date.getMonth(), date.getDay());
    }

    /**
     * Form sent to the server, year-month-day, e.g. 1400-01-01.
     */
    public static String shamsiWithFormatNew(JalaliCalendar date) {
        return String.format(Locale.US, "%04d-%02d-%02d", date.getYear(), date.getMonth(), date.getDay());
    }
}
