/* Stand-in for the Braze (Appboy) SDK, which no registry here serves: keeps what the app tells it locally. Not the vendor's code. */
package com.appboy.configuration;

/** The settings the app gives at configure time. */
public class AppboyConfig {
    private final String mApiKey;
    private final String mCustomEndpoint;
    private final boolean mFirebaseMessagingRegistrationEnabled;
    private final String mFirebaseSenderIdKey;
    private final boolean mPushHtmlRenderingEnabled;
    private final boolean mLocationCollectionEnabled;
    private final boolean mHandlePushDeepLinksAutomatically;
    private final Integer mDefaultNotificationAccentColor;
    private final String mSmallNotificationIcon;
    private final String mLargeNotificationIcon;
    private final String mDefaultNotificationChannelName;

    private AppboyConfig(Builder builder) {
        mApiKey = builder.mApiKey;
        mCustomEndpoint = builder.mCustomEndpoint;
        mFirebaseMessagingRegistrationEnabled = builder.mFirebaseMessagingRegistrationEnabled;
        mFirebaseSenderIdKey = builder.mFirebaseSenderIdKey;
        mPushHtmlRenderingEnabled = builder.mPushHtmlRenderingEnabled;
        mLocationCollectionEnabled = builder.mLocationCollectionEnabled;
        mHandlePushDeepLinksAutomatically = builder.mHandlePushDeepLinksAutomatically;
        mDefaultNotificationAccentColor = builder.mDefaultNotificationAccentColor;
        mSmallNotificationIcon = builder.mSmallNotificationIcon;
        mLargeNotificationIcon = builder.mLargeNotificationIcon;
        mDefaultNotificationChannelName = builder.mDefaultNotificationChannelName;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getCustomEndpoint() {
        return mCustomEndpoint;
    }

    public boolean getPushHtmlRenderingEnabled() {
        return mPushHtmlRenderingEnabled;
    }

    /** Null when the app set none. */
    public Integer getDefaultNotificationAccentColor() {
        return mDefaultNotificationAccentColor;
    }

    /** A drawable resource name, or null. */
    public String getSmallNotificationIcon() {
        return mSmallNotificationIcon;
    }

    public String getDefaultNotificationChannelName() {
        return mDefaultNotificationChannelName;
    }

    public static class Builder {
        private String mApiKey;
        private String mCustomEndpoint;
        private boolean mFirebaseMessagingRegistrationEnabled;
        private String mFirebaseSenderIdKey;
        private boolean mPushHtmlRenderingEnabled;
        private boolean mLocationCollectionEnabled;
        private boolean mHandlePushDeepLinksAutomatically;
        private Integer mDefaultNotificationAccentColor;
        private String mSmallNotificationIcon;
        private String mLargeNotificationIcon;
        private String mDefaultNotificationChannelName;

        public Builder setApiKey(String apiKey) {
            mApiKey = apiKey;
            return this;
        }

        public Builder setCustomEndpoint(String customEndpoint) {
            mCustomEndpoint = customEndpoint;
            return this;
        }

        public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
            mFirebaseMessagingRegistrationEnabled = enabled;
            return this;
        }

        public Builder setFirebaseCloudMessagingSenderIdKey(String senderIdKey) {
            mFirebaseSenderIdKey = senderIdKey;
            return this;
        }

        public Builder setPushHtmlRenderingEnabled(boolean enabled) {
            mPushHtmlRenderingEnabled = enabled;
            return this;
        }

        public Builder setIsLocationCollectionEnabled(boolean enabled) {
            mLocationCollectionEnabled = enabled;
            return this;
        }

        public Builder setHandlePushDeepLinksAutomatically(boolean enabled) {
            mHandlePushDeepLinksAutomatically = enabled;
            return this;
        }

        public Builder setDefaultNotificationAccentColor(int color) {
            mDefaultNotificationAccentColor = color;
            return this;
        }

        public Builder setSmallNotificationIcon(String drawableName) {
            mSmallNotificationIcon = drawableName;
            return this;
        }

        public Builder setLargeNotificationIcon(String drawableName) {
            mLargeNotificationIcon = drawableName;
            return this;
        }

        public Builder setDefaultNotificationChannelName(String channelName) {
            mDefaultNotificationChannelName = channelName;
            return this;
        }

        public AppboyConfig build() {
            return new AppboyConfig(this);
        }
    }
}
