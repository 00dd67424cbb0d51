package com.LorreLio.potobase.postcard2.model;

/**
 * The server's answer for one downloaded template id: deleted is "0" while the template is still
 * offered.
 */
public class PostCardDownloadEntity {

    public String id;
    public String deleted;
}
