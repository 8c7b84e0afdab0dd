/* Stand-in for the Kakao link SDK, which no registry here serves: hands the feed on through the system share sheet. Not the vendor's code. */
package com.kakao.message.template;

/** A button under a feed item. */
public class ButtonObject {
    private final String mTitle;
    private final LinkObject mLink;

    public ButtonObject(String title, LinkObject link) {
        mTitle = title;
        mLink = link;
    }

    public String getTitle() {
        return mTitle;
    }

    public LinkObject getLink() {
        return mLink;
    }
}
