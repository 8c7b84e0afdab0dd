/* Stand-in for the Kakao link SDK, which no registry here serves: hands the feed on through the system share sheet. Not the vendor's code. */
package com.kakao.message.template;

/** Where a feed item or button leads. */
public class LinkObject {
    private final String mMobileWebUrl;
    private final String mAndroidExecutionParams;
    private final String mIosExecutionParams;

    private LinkObject(Builder builder) {
        mMobileWebUrl = builder.mMobileWebUrl;
        mAndroidExecutionParams = builder.mAndroidExecutionParams;
        mIosExecutionParams = builder.mIosExecutionParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getMobileWebUrl() {
        return mMobileWebUrl;
    }

    public String getAndroidExecutionParams() {
        return mAndroidExecutionParams;
    }

    public String getIosExecutionParams() {
        return mIosExecutionParams;
    }

    public static class Builder {
        private String mMobileWebUrl;
        private String mAndroidExecutionParams;
        private String mIosExecutionParams;

        public Builder setMobileWebUrl(String mobileWebUrl) {
            mMobileWebUrl = mobileWebUrl;
            return this;
        }

        public Builder setAndroidExecutionParams(String androidExecutionParams) {
            mAndroidExecutionParams = androidExecutionParams;
            return this;
        }

        public Builder setIosExecutionParams(String iosExecutionParams) {
            mIosExecutionParams = iosExecutionParams;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(this);
        }
    }
}
