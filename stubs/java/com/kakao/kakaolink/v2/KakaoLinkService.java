/* Stand-in for the Kakao link SDK, which no registry here serves: hands the feed on through the system share sheet. Not the vendor's code. */
package com.kakao.kakaolink.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import java.util.LinkedHashSet;
import java.util.Set;

/** Sends a feed as plain text through the system share sheet. */
public class KakaoLinkService {
    private static KakaoLinkService sInstance;

    public static synchronized KakaoLinkService getInstance() {
        if (sInstance == null) {
            sInstance = new KakaoLinkService();
        }
        return sInstance;
    }

    /**
     * No KakaoTalk app or server is reached, so onSuccess comes as soon as the chooser starts,
     * with an empty warning, and onFailure gets any exception thrown while building or starting
     * the share.
     */
    public void sendDefault(Context context, FeedTemplate template, ResponseCallback<KakaoLinkResponse> callback) {
        try {
            if (context == null || template == null) {
                throw new IllegalArgumentException("context and template are required");
            }
            ContentObject content = template.getContent();
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            if (content != null && !TextUtils.isEmpty(content.getTitle())) {
                send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
            }
            send.putExtra(Intent.EXTRA_TEXT, shareText(template));
            Intent chooser = Intent.createChooser(send, null);
            if (!(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(new ErrorResult(e));
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(new KakaoLinkResponse(null));
        }
    }

    /** Title, description and each distinct web URL of the content and buttons, one a line. */
    static String shareText(FeedTemplate template) {
        StringBuilder text = new StringBuilder();
        Set<String> urls = new LinkedHashSet<>();
        ContentObject content = template.getContent();
        if (content != null) {
            appendLine(text, content.getTitle());
            appendLine(text, content.getDescription());
            addUrl(urls, content.getLink());
        }
        for (ButtonObject button : template.getButtons()) {
            addUrl(urls, button.getLink());
        }
        for (String url : urls) {
            appendLine(text, url);
        }
        return text.toString();
    }

    private static void addUrl(Set<String> urls, LinkObject link) {
        if (link != null && !TextUtils.isEmpty(link.getMobileWebUrl())) {
            urls.add(link.getMobileWebUrl());
        }
    }

    private static void appendLine(StringBuilder text, String line) {
        if (TextUtils.isEmpty(line)) {
            return;
        }
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(line);
    }
}
