package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
    /**
     * @return la date au format "yyyy-MM-dd"
     */
    public static String stringJpFromDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * @return la date lue au format "yyyy-MM-dd", ou aujourd'hui si elle est illisible
     */
    public static Date dateFromStringJp(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * @return la date au format "dd/MM/yyyy"
     */
    public static String stringFrFromDate(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }
}
