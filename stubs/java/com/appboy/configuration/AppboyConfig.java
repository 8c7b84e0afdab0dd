/* Stand-in for the Braze (Appboy) SDK, which no registry here serves: keeps what the app tells it locally. Not the vendor's code. */
package com.appboy.configuration;

/** The settings the app gives at configure time. */
public class AppboyConfig {
    private final String mApiKey;
    private final boolean mPushHtmlRenderingEnabled;
    private final Integer mDefaultNotificationAccentColor;
    private final String mSmallNotificationIcon;
    private final String mDefaultNotificationChannelName;

    private AppboyConfig(Builder builder) {
        mApiKey = builder.mApiKey;
        mPushHtmlRenderingEnabled = builder.mPushHtmlRenderingEnabled;
        mDefaultNotificationAccentColor = builder.mDefaultNotificationAccentColor;
        mSmallNotificationIcon = builder.mSmallNotificationIcon;
        mDefaultNotificationChannelName = builder.mDefaultNotificationChannelName;
    }

    public String getApiKey() {
        return mApiKey;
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
        private boolean mPushHtmlRenderingEnabled;
        private Integer mDefaultNotificationAccentColor;
        private String mSmallNotificationIcon;
        private String mDefaultNotificationChannelName;

        public Builder setApiKey(String apiKey) {
            mApiKey = apiKey;
            return this;
        }

        /**
         * This stub drops the endpoint, and further down it also drops the Firebase registration,
         * sender id, location, deep-link and large-icon settings. Braze's builder keeps each of
         * these in the config it builds.
         */
        public Builder setCustomEndpoint(String customEndpoint) {
            return this;
        }

        public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
            return this;
        }

        public Builder setFirebaseCloudMessagingSenderIdKey(String senderIdKey) {
            return this;
        }

        public Builder setPushHtmlRenderingEnabled(boolean enabled) {
            mPushHtmlRenderingEnabled = enabled;
            return this;
        }

        public Builder setIsLocationCollectionEnabled(boolean enabled) {
            return this;
        }

        public Builder setHandlePushDeepLinksAutomatically(boolean enabled) {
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
