/* Stand-in for the Kakao link SDK, which no registry here serves: hands the feed on through the system share sheet. Not the vendor's code. */
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A feed message: one content item and its buttons. */
public class FeedTemplate {
    private final ContentObject mContent;
    private final List<ButtonObject> mButtons;

    private FeedTemplate(Builder builder) {
        mContent = builder.mContent;
        mButtons = Collections.unmodifiableList(new ArrayList<>(builder.mButtons));
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    public ContentObject getContent() {
        return mContent;
    }

    public List<ButtonObject> getButtons() {
        return mButtons;
    }

    public static class Builder {
        private final ContentObject mContent;
        private final List<ButtonObject> mButtons = new ArrayList<>();

        private Builder(ContentObject content) {
            mContent = content;
        }

        public Builder addButton(ButtonObject button) {
            if (button != null) {
                mButtons.add(button);
            }
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(this);
        }
    }
}
