/*
 * Orders posts by publish date, putting posts without a date first and leaving the order of dated
 * posts to PersianDate.compareDate.
 */
package ir.co.telravan.desktop.migration.core.uploader;

import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;

import java.util.Comparator;

public class PostDateComparator implements Comparator<Post> {
    @Override
    public int compare(Post first, Post second) {
        PersianDate date1 = first.getPublishDate();
        PersianDate date2 = second.getPublishDate();

        // The identity check returns 0 when both dates are null or are the same object, before any
        // null ordering applies.
        if (date1 == date2) return 0;
        else if (date1 == null) return -1;
        else if (date2 == null) return 1;

        return date1.compareDate(date2);
    }
}
