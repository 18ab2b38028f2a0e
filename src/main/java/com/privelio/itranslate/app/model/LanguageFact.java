/*
 * Gson-mapped fact of up to three text lines plus links, read from the keys "line-0" to "line-2";
 * getText joins the lines.
 */
package com.privelio.itranslate.app.model;

import com.google.gson.annotations.SerializedName;

public class LanguageFact {


    @SerializedName("line-0")
    private Line line0;
    @SerializedName("line-1")
    private Line line1;
    @SerializedName("line-2")
    private Line line2;

    @SuppressWarnings("unused")
    @SerializedName("url")
    public String url;

    @SuppressWarnings("unused")
    @SerializedName("source-url")
    public String sourceUrl;

    /**
     * line0 is always included, and line1 and line2 are appended after a newline only when
     * present, e.g. "A" and "B" give "A\nB". The bold flag is not used here.
     */
    public String getText() {
        String result = this.line0.text;
        if (this.line1 != null) {
            result += "\n" + this.line1.text;
        }
        if (this.line2 != null) {
            result += "\n" + this.line2.text;
        }
        return result;
    }

    @SuppressWarnings("all")
    public static class Line {
        @SerializedName("text")
        private String text;
        @SerializedName("bold")
        private boolean isBold;
    }

}
