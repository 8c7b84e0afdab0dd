/*
 * Shows a popup page as a full-screen dialog with a transparent background, no title and no
 * dismissal on outside touches. The RecordPopup arrives through setArguments. onActivityCreated
 * loads its URL in the WebView, or closes the dialog when there is no URL or loading throws. Once
 * the WebView has history, link taps open through the host and close the popup. The dismiss-today
 * control saves the day of week and the popup URL in Property, and tearing down the view notifies
 * MainActivity when that is the host.
 */
package com.valmefen.app.stay.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.record.RecordPopup;
import com.valmefen.app.stay.util.Logger;
import com.valmefen.app.stay.util.Property;
import com.valmefen.app.stay.util.Web;

import java.util.Calendar;

public class PopupFragment extends DialogFragment {
    private static final String LOG_TAG = PopupFragment.class.getName();

    private AppCompatActivity appCompatActivity;
    private BaseInterface baseInterface;
    private ViewHolder viewHolder;

    /**
     * Read from the arguments bundle in setArguments; onActivityCreated and the dismiss-today
     * handler both dereference it.
     */
    private RecordPopup record;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A record without a URL closes the dialog at once; an exception here, such as one
            // from a null record, also ends in dismiss.
            if (record.getPopupUrl() != null) {
                viewHolder.webView.loadUrl(record.getPopupUrl());
            } else {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        baseInterface = (BaseInterface) activity;
        appCompatActivity = (AppCompatActivity) activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // This RelativeLayout is only the initial content; DialogFragment then sets the view from
        // onCreateView as the dialog's content.
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        // The window is sized to fill the screen after setContentView, with a transparent
        // background so that only the inflated layout's own drawing shows.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.dialogNoAnimation);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_popup, container, false);
    }

    @Override
    public void onDestroy() {
        try {
            // If the view was never created, viewHolder is null; the resulting exception is
            // caught, so super.onDestroy still runs.
            if (viewHolder.webView != null) {
                viewHolder.webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Runs on every teardown of the view: the close control, dismiss-today, a link tap, or a
        // dismissal from onActivityCreated.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).popupDismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // FLAG_SECURE blocks screenshots and display on non-secure screens; clearing it on the
        // host window whenever the popup stops lifts that block for the activity.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHolder = new ViewHolder();
        viewHolder.webView = (WebView) view.findViewById(R.id.popup_webview);
        viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.popup_progressbar);
        viewHolder.dismissTodayView = (TextView) view.findViewById(R.id.popup_dismiss_today);
        viewHolder.closeView = (TextView) view.findViewById(R.id.popup_close);

        // The WebViewClient set below replaces any client Web.setWebView may have installed, since
        // a WebView holds one client at a time.
        Web.setWebView(appCompatActivity, baseInterface, viewHolder.webView, viewHolder.progressBar);
        viewHolder.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " : " + url);
                if (url.startsWith("stayapp://")) {

                    return true;
                } else if (view.copyBackForwardList().getSize() > 0) {
                    baseInterface.openUrl(url);
                    dismiss();
                    return true;
                }

                // With an empty history, such as a redirect during the first load, the default
                // result lets the WebView load the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        viewHolder.dismissTodayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so dismissing on a Wednesday
                // stores 4 next to the popup URL under the "popup" group.
                Property.setValue(getActivity(), "popup", "dismissday", Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
                Property.setValue(getActivity(), "popup", "dismissurl", record.getPopupUrl());
                dismiss();
            }
        });

        viewHolder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.i(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
                dismiss();
            }
        });
    }

    @Override
    public void setArguments(@Nullable Bundle bundle) {
        super.setArguments(bundle);
        // bundle must be non-null and carry the RecordPopup under its class name; a null bundle
        // throws here, and a missing key leaves record null.
        record = (RecordPopup) bundle.getSerializable(RecordPopup.class.getName());
    }

    class ViewHolder {
        WebView webView;
        ProgressBar progressBar;
        TextView dismissTodayView;
        TextView closeView;
    }
}
