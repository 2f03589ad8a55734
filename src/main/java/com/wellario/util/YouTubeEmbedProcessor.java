/*
 * Reads a whole HTML page and replaces each embedded video player with a link to the video's watch
 * page wrapped around its thumbnail image.
 */
package com.wellario.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Turns YouTube embeds into linked thumbnails
public class YouTubeEmbedProcessor
{
    // <object> or <embed> of youtube.com/v/ID, or <iframe> of youtube.com/embed/ID
    private static final Pattern EMBED = Pattern.compile(
        "<object\\b(?:(?!</object>).)*?youtube\\.com/v/([\\w-]+).*?</object>"
        + "|<embed\\b[^>]*?youtube\\.com/v/([\\w-]+)[^>]*>(?:\\s*</embed>)?"
        + "|<iframe\\b[^>]*?youtube\\.com/embed/([\\w-]+)[^>]*>.*?</iframe>",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public static String process( InputStream in ) throws IOException {
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            // The stream is read to its end and is closed even when reading fails.
            for ( int n; (n = in.read(buffer)) > 0; ) page.write(buffer, 0, n);
        } finally {
            in.close();
        }
        // The bytes are decoded as UTF-8 whatever the page declares.
        Matcher m = EMBED.matcher(page.toString("UTF-8"));
        StringBuffer result = new StringBuffer();
        while ( m.find() ) {
            // Only one of the three groups is set in a match, one per embed form; an iframe of
            // embed/abc yields abc from group 3.
            String id = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
            // The id holds only word characters and hyphens, so the replacement has no dollar sign
            // or backslash for appendReplacement to interpret.
            m.appendReplacement(result, "<a href=\"http://www.youtube.com/watch?v=" + id
                + "\"><img src=\"http://i.ytimg.com/vi/" + id + "/0.jpg\"></a>");
        }
        m.appendTail(result);
        return result.toString();
    }
}
