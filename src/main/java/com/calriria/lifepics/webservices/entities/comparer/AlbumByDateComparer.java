/*
 * Orders albums newest first by parsing each album's Date text as month/day/year with a 12-hour
 * time and an AM/PM marker.
 */
package com.calriria.lifepics.webservices.entities.comparer;

import com.calriria.lifepics.webservices.entities.Album;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class AlbumByDateComparer implements Comparator<Album> {
    @Override
    public int compare(Album x, Album y) {

        try {
            // A new formatter is built on each call, so no formatter instance is shared between
            // comparisons.
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");

            Date outputdate1 = null;
            Date outputDate2 = null;

            try {
                outputdate1 = df.parse(x.Date);
                outputDate2 = df.parse(y.Date);

            } catch (ParseException e) {
                e.printStackTrace();
                // If either date fails to parse, the two albums count as equal, so a stable sort
                // keeps their existing order.
                return 0;

            }
            int result = compare(outputdate1, outputDate2);

            return (result != 0) ? result : compare(outputdate1, outputDate2);
        } catch (Exception ex) {
            // Any other exception is printed, and the pair is treated as equal.
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns 1 when a is earlier, so later dates sort first; for example, a of Jan 1 and b of Feb
     * 1 gives 1, which places b ahead of a.
     */
    private static int compare(Date a, Date b) {
        if (a.before(b))
            return 1;

        if (b.before(a))
            return -1;

        return 0;
    }
}
