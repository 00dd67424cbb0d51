package com.LorreLio.potobase.postcard2.model;

import java.util.List;

/**
 * One page of the server's poster template list: {"list":[...], "lastPage":n}.
 */
public class PostCardInfoListEntity {

    public List<PostCardInfoEntity> list;
    public int lastPage;
}
