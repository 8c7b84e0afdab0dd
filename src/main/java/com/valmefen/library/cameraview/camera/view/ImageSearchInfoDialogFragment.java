/*
 * Builds an untitled, non-cancelable info dialog that is centered, sized to its content and closed
 * only through its tvClose view. The two-argument show is routed to the three-argument overload
 * with state loss allowed, which adds the fragment to the given transaction, commits it and keeps
 * the returned back-stack id.
 */
package com.valmefen.library.cameraview.camera.view;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valmefen.library.cameraview.R;

public class ImageSearchInfoDialogFragment extends DialogFragment {
    private int mBackStackId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Window size and gravity are set here, after the dialog window exists, so they apply to
        // the displayed dialog.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FillDialog);
        // With cancel disabled, back presses and outside touches do not dismiss it; the tvClose
        // listener is the only way out.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.d_image_search_info_lib, container, false);

        rootView.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                dismiss(); // close dialog
            }
        });

        return rootView;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return show(transaction, tag, true);
    }

    public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
        transaction.add(this, tag);

        // Allowing state loss lets the dialog be shown even after the host has saved its state,
        // but the add is then not kept if that state is restored.
        mBackStackId = allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();

        return mBackStackId;
    }
}
