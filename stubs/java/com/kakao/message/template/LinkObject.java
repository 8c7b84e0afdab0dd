/* Stand-in for the Kakao link SDK, which no registry here serves: hands the feed on through the system share sheet. Not the vendor's code. */
package com.kakao.message.template;

/** Where a feed item or button leads. */
public class LinkObject {
    private final String mMobileWebUrl;

    private LinkObject(Builder builder) {
        mMobileWebUrl = builder.mMobileWebUrl;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getMobileWebUrl() {
        return mMobileWebUrl;
    }

    public static class Builder {
        private String mMobileWebUrl;

        public Builder setMobileWebUrl(String mobileWebUrl) {
            mMobileWebUrl = mobileWebUrl;
            return this;
        }

        public Builder setAndroidExecutionParams(String androidExecutionParams) {
            return this;
        }

        public Builder setIosExecutionParams(String iosExecutionParams) {
            return this;
        }

        public LinkObject build() {
            return new LinkObject(this);
        }
    }
}
