package com.valmefen.app.stay.consts;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Google API client (GAC) constants and screens.
 */
public class GACConst {

    /** The request code of a Play services resolution, read back in BaseActivity.onActivityResult. */
    public static final int REQUEST_RESOLVE_ERROR = 1001;

    /**
     * Play services' own error dialog for the connection error given as int argument "error_code".
     */
    public static class GACDialogFragment extends DialogFragment {
        public GACDialogFragment() {
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = requireArguments().getInt("error_code");
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(requireActivity(), errorCode, REQUEST_RESOLVE_ERROR);
            return dialog != null ? dialog : super.onCreateDialog(savedInstanceState);
        }
    }
}
