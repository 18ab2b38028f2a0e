/*
 * Parses a store price string such as "$1,234.56" or "12,99 €" into a currency symbol and a
 * numeric amount, and keeps enough layout to print it back the same way. parse finds the digit run
 * and takes the text before or after it as the currency. It then builds a format pattern that
 * places the currency on the correct side, with any space between. normalizeAmount picks the
 * separators, stores a matching DecimalFormat, and returns text that Double.parseDouble accepts;
 * toString combines the pattern and that format.
 */
package com.privelio.itranslate.app.purchase;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Price {

    public String currency;
    public double amount;

    private DecimalFormat decimalFormat;
    private String formatPattern;

    private Price() {
    }

    /**
     * Sets price.decimalFormat to reproduce the input's separators and returns the amount
     * rewritten for Double.parseDouble. A comma two or three places from the end counts as the
     * decimal separator and becomes a dot. Remaining commas, spaces or no-break spaces count as
     * grouping and are removed. Example: "12,99" gives "12.99" with decimal ',' and no grouping,
     * while "1,234.56" gives "1234.56" with grouping ','.
     */
    private static String normalizeAmount(String dirtyAmount, Price price) {
        String result = dirtyAmount;

        char commaDecimalSeparator = ',';
        char dotDecimalSeparator = '.';

        char groupingSeparator = commaDecimalSeparator;
        char decimalDelimiter = dotDecimalSeparator;
        char decimalSeparator = dotDecimalSeparator;

        if (dirtyAmount.length() >= 3) {
            char[] chars = dirtyAmount.toCharArray();
            if (chars[chars.length - 2] == ',') {
                decimalSeparator = ',';
                decimalDelimiter = '.';
                chars[chars.length - 2] = decimalDelimiter;
            } else if (chars[chars.length - 3] == ',') {
                decimalSeparator = ',';
                decimalDelimiter = '.';
                chars[chars.length - 3] = decimalDelimiter;
            }

            dirtyAmount = new String(chars);
        }

        if (dirtyAmount.contains(",")) {
            groupingSeparator = ',';
            dirtyAmount = dirtyAmount.replaceAll(",", "");
        } else if (dirtyAmount.contains(" ")) {
            groupingSeparator = ' ';
            dirtyAmount = dirtyAmount.replaceAll(" ", "");
        } else if (dirtyAmount.contains("\u00A0")) {
            groupingSeparator = '\u00A0';
            dirtyAmount = dirtyAmount.replaceAll("\u00A0", "");
        } else {
            // Zero means no grouping separator was found, and it selects the pattern without
            // grouping below.
            groupingSeparator = 0;
        }

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if (groupingSeparator != 0) {
            price.decimalFormat = new DecimalFormat("###,###.00");
            symbols.setGroupingSeparator(groupingSeparator);
        } else {
            price.decimalFormat = new DecimalFormat("######.00");
        }
        symbols.setDecimalSeparator(decimalSeparator);
        price.decimalFormat.setDecimalFormatSymbols(symbols);

        result = dirtyAmount.replaceAll(",", "");

        return result;
    }

    public static Price parse(String rawPrice) {

        Price price = new Price();

        StringBuilder formatPatternBuilder = new StringBuilder();
        // Needs one to three digits followed by at least one more digit, comma, dot or whitespace,
        // so the match can end with the space before a suffix currency. A lone digit such as "$5"
        // finds no match, and group() then throws IllegalStateException.
        Pattern p_amount = Pattern.compile("(?:[0-9]{1,3})(?:[0-9,.\\s\u00A0]+)");
        Matcher m_amount = p_amount.matcher(rawPrice);
        m_amount.find();
        String amount = m_amount.group();
        if (rawPrice.indexOf(amount) == 0) {
            if (rawPrice.length() != amount.length()) {
                price.currency = rawPrice.substring(amount.length());
            } else {
                price.currency = "";
            }
        } else {
            price.currency = rawPrice.substring(0, rawPrice.indexOf(amount));
        }
        price.currency = price.currency.trim();
        // A leading currency gives "%1s%2$s", with a space added when the raw text has one, so
        // "$1,234.56" prints back unchanged. A trailing currency gives "%2$s %1s" for "12,99 €".
        // %1s takes the currency and %2$s the formatted amount.
        if (rawPrice.startsWith(price.currency)) {
            formatPatternBuilder.append("%1s");
            if (rawPrice.charAt(price.currency.length()) == ' ' ||
                    rawPrice.charAt(price.currency.length()) == '\u00A0') {
                formatPatternBuilder.append(' ');
            }
            formatPatternBuilder.append("%2$s");
        } else {
            formatPatternBuilder.append("%2$s");
            if (rawPrice.charAt(rawPrice.indexOf(price.currency) - 1) == ' ' ||
                    rawPrice.charAt(rawPrice.indexOf(price.currency) - 1) == '\u00A0') {
                formatPatternBuilder.append(' ');
            }
            formatPatternBuilder.append("%1s");
        }
        price.formatPattern = formatPatternBuilder.toString();

        // Drops the trailing space the regex may have captured, so it is not mistaken for a
        // grouping separator.
        amount = trimWhitespace(amount);

        amount = normalizeAmount(amount, price);

        price.amount = Double.parseDouble(amount);

        return price;
    }

    @Override
    public String toString() {
        String result = "";

        if (formatPattern != null) {
            result = String.format(formatPattern, currency, decimalFormat.format(amount));
        }

        return result;
    }

    /**
     * Works like String.trim but also strips U+00A0, which trim keeps because it is above ' '.
     * Returns str itself when nothing is removed.
     */
    private static String trimWhitespace(String str) {

        int len = str.length() - 1;
        int st = 0;
        while ((st <= len) &&
                ((str.charAt(st) <= ' ') || (str.charAt(st) == '\u00A0'))) {
            st++;
        }
        while ((st <= len) &&
                ((str.charAt(len) <= ' ') || (str.charAt(len) == '\u00A0'))) {
            len--;
        }
        return ((st > 0) || (len < str.length() - 1)) ? str.substring(st, len + 1) : str;
    }
}
