/*
 * Checks that YouTubeEmbedProcessor.process, reading a page from a stream, swaps YouTube embeds
 * for linked thumbnails and keeps all other markup and text unchanged.
 */
package com.wellario.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class YouTubeEmbedProcessorTest {

    /**
     * The page is encoded as UTF-8, so the "ümlaut" case checks that the processor decodes with
     * the same charset.
     */
    private static String process(String page) throws Exception {
        return YouTubeEmbedProcessor.process(new ByteArrayInputStream(page.getBytes("UTF-8")));
    }

    private static String thumb(String id) {
        return "<a href=\"http://www.youtube.com/watch?v=" + id + "\"><img src=\"http://i.ytimg.com/vi/" + id + "/0.jpg\"></a>";
    }

    @Test
    public void embedsBecomeThumbnailsAndTheRestStays() throws Exception {
        // An object holding both a param and an embed for one video gives a single thumbnail, and
        // "&hl=en" is cut from the id.
        assertEquals("<p>" + thumb("a_1") + "</p>", process("<p><object><param name='movie' value='http://www.youtube.com/v/a_1&hl=en'>"
            + "</param><embed src='http://www.youtube.com/v/a_1&hl=en'></embed></object></p>"));
        // Upper-case tags, https, and iframe "/embed/" URLs with "?rel=0" all give the same http
        // thumbnail, and the iframe's inner newline disappears.
        assertEquals(thumb("b-2") + " and " + thumb("c3"), process("<EMBED src='http://www.youtube.com/v/b-2'></EMBED> and "
            + "<iframe src='https://www.youtube.com/embed/c3?rel=0'>\n</iframe>"));
        String other = "<object data='clock.swf'></object><iframe src='http://maps.example/'></iframe> ümlaut";
        assertEquals(other + thumb("d4"), process(other + "<embed src='http://youtube.com/v/d4'>"));
    }
}
