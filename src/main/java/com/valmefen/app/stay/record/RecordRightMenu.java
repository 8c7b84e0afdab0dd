/*
 * Describes one right-side menu entry; every constructor sets style, each overload fills a
 * different subset of fields, and fields it doesn't set stay null.
 */
package com.valmefen.app.stay.record;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class RecordRightMenu implements Serializable {
    private int style;
    private String tag;
    private String url;
    private String title;
    private String count;
    private RecordMyPage myPage;

    public RecordRightMenu(int style){
        this.style = style;
    }

    public RecordRightMenu(int style, String title){
        this.style = style;
        this.title = title;
    }

    /**
     * Argument order is tag, title, url; swapping title and url still compiles, since both are
     * String.
     */
    public RecordRightMenu(int style, String tag, String title , String url){
        this.style = style;
        this.tag = tag;
        this.title = title;
        this.url = url;
    }

    public RecordRightMenu(int style, String tag, RecordMyPage myPage){
        this.style = style;
        this.tag = tag;
        this.myPage = myPage;
    }
}
