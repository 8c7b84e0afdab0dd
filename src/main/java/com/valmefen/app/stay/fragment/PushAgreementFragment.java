/*
 * Asks whether the user agrees to push notifications, showing three HTML-styled messages and an
 * animated character. Both buttons record the answer with FCMConst.GCMEnrollment ("1" for yes, "0"
 * for no), set the push-agreement flag to false and pop this screen. They then write
 * "housing_and_push" as Y or N, plus a subscription type, to the Appboy current user, and pass the
 * answer to Utils.pushPopup. Declining also adds SettingFragment with slide animations when the
 * host is MainActivity.
 */
package com.valmefen.app.stay.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.appboy.Appboy;
import com.appboy.enums.NotificationSubscriptionType;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.consts.FCMConst;
import com.valmefen.app.stay.util.Utils;

public class PushAgreementFragment extends Fragment {

    private Button   mOkBtn;
    private Button   mCancelBtn;
    private TextView mPushAgreementTopTxt;
    private TextView mPushAgreementMiddleTxt;
    private TextView mPushAgreementBottomTxt;
    private ImageView mImgCharacter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_push_agreement, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPushAgreementTopTxt = view.findViewById(R.id.pushAgreementStringTop);
        // Html.fromHtml turns markup in the string resource into styled text; the same is done for
        // all three text blocks.
        mPushAgreementTopTxt.setText(Html.fromHtml(getString(R.string.push_agreement_top)));

        mPushAgreementMiddleTxt = view.findViewById(R.id.pushAgreementStringMiddle);
        mPushAgreementMiddleTxt.setText(Html.fromHtml(getString(R.string.push_agreement_middle)));

        mPushAgreementBottomTxt = view.findViewById(R.id.pushAgreementStringBottom);
        mPushAgreementBottomTxt.setText(Html.fromHtml(getString(R.string.push_agreement_bottom)));

        mImgCharacter = view.findViewById(R.id.character_img);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_agreement_anim);
        mImgCharacter.setAnimation(animation);

        mOkBtn = view.findViewById(R.id.pushAgreementYesBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popBackStack only queues the pop, so getActivity() in the lines after it still
                // returns the host.
                FCMConst.GCMEnrollment(getActivity(), "1");
                FCMConst.setPushAgreement(getActivity(), false);
                getActivity().getSupportFragmentManager().popBackStack();

                Appboy.getInstance(getActivity()).getCurrentUser().setCustomUserAttribute("housing_and_push", "Y");
                Appboy.getInstance(getActivity()).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.OPTED_IN);

                // The cast requires an AppCompatActivity host; true tells pushPopup that the user
                // agreed.
                Utils.pushPopup((AppCompatActivity) getActivity(), true);
            }
        });

        mCancelBtn = view.findViewById(R.id.pushAgreementNoBtn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FCMConst.GCMEnrollment(getActivity(), "0");
                // Both answers pass false here, so the stored flag does not depend on the choice.
                FCMConst.setPushAgreement(getActivity(), false);
                getActivity().getSupportFragmentManager().popBackStack();

                Appboy.getInstance(getActivity()).getCurrentUser().setCustomUserAttribute("housing_and_push", "N");
                Appboy.getInstance(getActivity()).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.SUBSCRIBED);

                Utils.pushPopup((AppCompatActivity) getActivity(), false);

                FragmentActivity mainActivity = getActivity();

                // Only a MainActivity host gets SettingFragment; any other host just goes back to
                // the previous screen through the pop above.
                if (mainActivity instanceof MainActivity) {
                    ((MainActivity) mainActivity).addFragment(new SettingFragment(), R.animator.slide_in_bottom, R.animator.slide_out_top, R.animator.slide_in_top, R.animator.slide_out_bottom);
                }

            }
        });
    }
}
