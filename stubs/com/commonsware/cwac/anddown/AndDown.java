package com.commonsware.cwac.anddown;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Stand-in for CWAC AndDown (markdown to HTML through a native library, not served): hands the
 * markdown on to the served commonmark package.
 */
public class AndDown {

    public String markdownToHtml(String raw) {
        return HtmlRenderer.builder().build().render(Parser.builder().build().parse(raw));
    }
}
