package com.c4m.sdk.parsers.datamodels;

/**
 * A content page: text/html content, or an application/callback URI.
 */
public class Page {

    public int id;
    public int position;
    /**
     * content_type decides whether content is read as markup or as a URI.
     */
    public String title, slug, content_type, content;

}
