/* Stand-in for the Kakao link SDK, which no registry here serves: hands the feed on through the system share sheet. Not the vendor's code. */
package com.kakao.message.template;

/** The main item of a feed: title, image, description and link. */
public class ContentObject {
    private final String mTitle;
    private final String mImageUrl;
    private final LinkObject mLink;
    private final String mDescription;

    private ContentObject(Builder builder) {
        mTitle = builder.mTitle;
        mImageUrl = builder.mImageUrl;
        mLink = builder.mLink;
        mDescription = builder.mDescription;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, imageUrl, link);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public LinkObject getLink() {
        return mLink;
    }

    public String getDescription() {
        return mDescription;
    }

    public static class Builder {
        private final String mTitle;
        private final String mImageUrl;
        private final LinkObject mLink;
        private String mDescription;

        private Builder(String title, String imageUrl, LinkObject link) {
            mTitle = title;
            mImageUrl = imageUrl;
            mLink = link;
        }

        /** Spelled as the app calls it. */
        public Builder setDescrption(String description) {
            mDescription = description;
            return this;
        }

        public ContentObject build() {
            return new ContentObject(this);
        }
    }
}
