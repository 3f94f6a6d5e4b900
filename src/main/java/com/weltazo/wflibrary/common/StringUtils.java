/*
 * String helpers for natural name ordering, integer checks, extracting trailing numbers and
 * joining.
 */
package com.weltazo.wflibrary.common;

import android.annotation.SuppressLint;

import com.weltazo.wflibrary.api.Api;

import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Api
public class StringUtils {

    /**
     * The lazy first group lets the second group hold the whole trailing digit run. At least one
     * leading character is required, so "12" splits into "1" and "2".
     */
    private static final String NUMBER_AT_END_PATTER = "^(.+?)(\\d+)$";
    private static final String NUMBER_PATTER = "^(\\+|-)?\\d+$";
    private static final Pattern NUMBERS_AT_THE_END = Pattern.compile(NUMBER_AT_END_PATTER);

    /**
     * The comparison ignores case. Names that share the prefix before their trailing digits
     * compare by number, so "Room2" sorts before "room10", while every other pair compares as
     * plain strings.
     */
    @SuppressLint("DefaultLocale")
    @Api
    public static int compareNames(final String lhs, final String rhs) {
        final String r = rhs.toLowerCase();
        final String l = lhs.toLowerCase();

        final Matcher rMatcher = NUMBERS_AT_THE_END.matcher(r);
        if (!rMatcher.matches()) {
            return l.compareTo(r);
        }
        final Matcher lMatcher = NUMBERS_AT_THE_END.matcher(l);
        if (!lMatcher.matches()) {
            return l.compareTo(r);
        }

        final String rWord = rMatcher.group(1); //group 1 is "(.+?)"
        final String lWord = lMatcher.group(1);
        if (!rWord.equals(lWord)) {
            return l.compareTo(r);
        }

        // A digit run beyond the int range throws NumberFormatException.
        final Integer numberL = Integer.parseInt(lMatcher.group(2));  //group 2 is "(\\d+)"
        final Integer numberR = Integer.parseInt(rMatcher.group(2));

        return numberL.compareTo(numberR);
    }

    /**
     * Accepts an optional sign followed by digits; the range is not checked.
     */
    @Api
    public static boolean isInteger(final String str) {
        return str.matches(NUMBER_PATTER);
    }

    @Api
    public static Integer getNumbersAtEnd(final String str) {
        final Matcher m = NUMBERS_AT_THE_END.matcher(str);
        return m.matches() ? Integer.parseInt(m.group(2)) : null;
    }

    /**
     * A null collection gives an empty string, and the delimiter goes only between elements.
     */
    @Api
    public static String join(final Collection<?> s, final String delimiter) {
        final StringBuilder builder = new StringBuilder();
        if (s != null) {
            final Iterator<?> iter = s.iterator();
            while (iter.hasNext()) {
                builder.append(iter.next());
                if (!iter.hasNext()) {
                    break;
                }
                builder.append(delimiter);
            }
        }
        return builder.toString();
    }
}
