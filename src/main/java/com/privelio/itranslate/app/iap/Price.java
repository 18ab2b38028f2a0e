/*
 * Splits a localized price string such as "$1,234.56" or "12,99 €" into currency text, numeric
 * value and a format that puts them back together. parsePrice finds the numeric run with a regex
 * and takes the text before or after it as the currency. It records in pattern which side the
 * currency was on and whether a space separated it. currencyToDecimalFormat then works out the
 * decimal and grouping separators, sets decimalFormat and returns plain digits for
 * Double.parseDouble. toString formats value with decimalFormat and fills it into pattern together
 * with currency.
 */
package com.privelio.itranslate.app.iap;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Price {
    /**
     * Instances come only from parsePrice, which sets every field.
     */
    private Price() {

    }

    private DecimalFormat decimalFormat;
    /**
     * Built in parsePrice: "%1s" is a width-1 %s that takes the first argument (currency), and
     * "%2$s" takes the formatted number. Their order and an optional space mirror the input.
     */
    private String pattern;
    public String currency;
    public double value;

    @Override
    public String toString() {

        // Example: "12,99 €" gives pattern "%2$s %1s", value 12.99 and decimal separator ',', so
        // the result is "12,99 €" again.
        return pattern != null ? String.format(pattern, currency, decimalFormat.format(value)) : "";
    }

    /**
     * Takes the numeric text (the parameter is named currency) and returns it with only '.' as
     * decimal point. A comma in the second- or third-last position is taken as the decimal
     * separator and turned into '.'. Any other comma, space or NBSP is treated as grouping and
     * removed. Example: "1,234.56" keeps '.', and its comma makes ',' the grouping separator,
     * giving "1234.56".
     */
    private static String currencyToDecimalFormat(String currency, Price instance) {
        final char NBSP = (char) 160;
        char decimalSeparator = '.';
        char groupingSeparator = 0;

        // Fewer than three characters skips the decimal check, so such input keeps '.' as decimal
        // separator.
        if (currency.length() >= 3) {
            char[] currencyCharArray = currency.toCharArray();
            if (currencyCharArray[currencyCharArray.length - 2] == ',') {
                decimalSeparator = ',';
                currencyCharArray[currencyCharArray.length - 2] = '.';
            } else if (currencyCharArray[currencyCharArray.length - 3] == ',') {
                decimalSeparator = ',';
                currencyCharArray[currencyCharArray.length - 3] = '.';
            }
            currency = new String(currencyCharArray);
        }

        // Only the first separator kind found is recorded and removed; commas, spaces and NBSP are
        // checked in that order.
        if (currency.contains(",")) {
            currency = currency.replaceAll(",", "");

            groupingSeparator = ',';
        } else if (currency.contains(" ")) {
            currency = currency.replaceAll(" ", "");

            groupingSeparator = ' ';
        } else if (currency.contains(String.valueOf(NBSP))) {
            currency = currency.replaceAll(String.valueOf(NBSP), "");
            groupingSeparator = NBSP;
        }

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();

        // 0 means no grouping separator was found, so the format uses no grouping.
        if (groupingSeparator != 0) {
            instance.decimalFormat = new DecimalFormat("###,###.00");
            decimalFormatSymbols.setGroupingSeparator(groupingSeparator);
        } else {
            instance.decimalFormat = new DecimalFormat("######.00");
        }

        decimalFormatSymbols.setDecimalSeparator(decimalSeparator);
        instance.decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

        // Removes any comma left over so the string can go to Double.parseDouble.
        return currency.replaceAll(",", "");
    }

    public static Price parsePrice(String priceInDollars) {
        Price price = new Price();

        // One to three digits followed by at least one more digit, comma, dot, whitespace or NBSP;
        // trailing spaces are included, e.g. "12,99 €" gives "12,99 ".
        String regex = "(?:[0-9]{1,3})(?:[0-9,.\\s\u00A0]+)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(priceInDollars);
        matcher.find();
        // group() throws IllegalStateException when find() matched nothing, so input without such
        // a digit run fails here.
        String sum = matcher.group();

        StringBuilder patternString = new StringBuilder();

        // A match at index 0 means the currency follows the number; otherwise it is everything
        // before the number.
        if (priceInDollars.indexOf(sum) == 0) {
            if (priceInDollars.length() != sum.length()) {
                price.currency = priceInDollars.substring(sum.length());
            } else {
                // A string that is only a number gets empty currency; startsWith("") below is then
                // true, giving pattern "%1s%2$s".
                price.currency = "";
            }
        } else {
            price.currency = priceInDollars.substring(0, priceInDollars.indexOf(sum));
        }

        price.currency = price.currency.trim();

        if (priceInDollars.startsWith(price.currency)) {
            patternString.append("%1s");
            // The character right after the currency decides whether the pattern keeps a space
            // between currency and number, e.g. "$ 5.00" keeps it.
            char currencyDelimiter = priceInDollars.charAt(price.currency.length());
            if (currencyDelimiter == ' ' || currencyDelimiter == '\u00A0') {
                patternString.append(' ');
            }
            patternString.append("%2$s");
        } else {
            patternString.append("%2$s");
            // The character right before the currency is checked, e.g. the space in "12,99 €".
            char currencyDelimiter = priceInDollars.charAt(priceInDollars.indexOf(price.currency) - 1);
            if (currencyDelimiter == ' ' || currencyDelimiter == '\u00A0') {
                patternString.append(' ');
            }
            patternString.append("%1s");
        }

        price.pattern = patternString.toString();
        // The numeric run is trimmed of spaces and NBSP first; this call also sets decimalFormat
        // as a side effect.
        price.value = Double.parseDouble(currencyToDecimalFormat(trim(sum), price));
        return price;
    }

    // Like String.trim(), but also strips non-breaking spaces
    private static String trim(String s) {
        int last = s.length() - 1;
        int start = 0;
        while ((start <= last) && ((s.charAt(start) <= ' ') || s.charAt(start) == '\u00A0')) {
            start++;
        }
        int end = last;
        while ((end >= start) && ((s.charAt(end) <= ' ') || s.charAt(end) == '\u00A0')) {
            end--;
        }
        // Returns s itself when nothing was stripped; an empty string comes back unchanged, and
        // all-blank input gives an empty substring.
        return ((start != 0) || (end != last)) ? s.substring(start, end + 1) : s;
    }

}
