/*
 * Shows the second page of the rate guide in one of two modes, rate or contact, chosen by the type
 * given to newInstance and read back in onCreate. onCreateView binds the views, sets the button
 * label and body text for that mode, and registers the back image and OK button for clicks. The OK
 * button runs openGooglePlay for RATE or sendFeedbackEmail for CONTACT, then finishes the host
 * activity either way. Both paths record flags in the "setting" preferences.
 */
package com.LorreLio.potobase.widget.rate;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.ViewStyleHelper;

import java.util.List;

public class RateGuide2Fragment extends BaseFragment {
    public enum RateGuideType {
        RATE, CONTACT
    }

    /**
     * Stays RATE when the fragment has no arguments, so a fragment built without newInstance opens
     * in rate mode.
     */
    private RateGuideType type = RateGuideType.RATE;

    private ImageView backImage;
    private Button okButton;
    private TextView price1Text, price2Text, freeText, contentText;

    /**
     * The type goes into the arguments bundle under "key_type" rather than a field, so onCreate
     * can read it back after the system recreates the fragment.
     */
    public static RateGuide2Fragment newInstance(RateGuideType type) {
        RateGuide2Fragment fragment = new RateGuide2Fragment();
        Bundle args = new Bundle();
        args.putSerializable("key_type", type);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            type = (RateGuideType) getArguments().getSerializable("key_type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate_guide2, container, false);
        price1Text = (TextView) findViewIn(view, R.id.price1);
        price2Text = (TextView) findViewIn(view, R.id.price2);
        freeText = (TextView) findViewIn(view, R.id.free);
        contentText = (TextView) findViewIn(view, R.id.tv_content);
        backImage = (ImageView) findViewIn(view, R.id.img_back);
        okButton = (Button) findViewIn(view, R.id.btn_ok);

        setOnClickListeners(new View[]{backImage, okButton});

        // The free label's background is set in code to one fixed color, whatever the mode.
        ViewStyleHelper.getInstance().setBackgroundColor((View) freeText, Color.parseColor("#ff2a5e"));

        switch (type){
            case CONTACT:
                okButton.setText(ResourceUtils.getString2(R.string.rateGuide_contact));
                contentText.setText(ResourceUtils.getString2(R.string.rateGuide_gift_contact));
                break;
            case RATE:
                okButton.setText(ResourceUtils.getString2(R.string.rateGuide_rate));
                // The rate text is a format string whose placeholder is filled with the app name
                // string.
                contentText.setText(String.format(ResourceUtils.getString2(R.string.rateGuide_gift_rate), ResourceUtils.getString2(R.string.potoapp_name)));
                break;
        }


        return view;
    }

    /**
     * Start Google Play
     */
    private void openGooglePlay() {
        // Builds a market: URI for this app's own package and lists every activity that can view
        // it. Only the one from package com.android.vending is kept, so the intent opens that
        // store app directly instead of a chooser or another store.
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent visitIntent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities(visitIntent, 0);
        boolean find = false;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String packageName = list.get(i).activityInfo.packageName;
                if (packageName.equalsIgnoreCase("com.android.vending")) {
                    visitIntent.setPackage(packageName);
                    find = true;
                    break;
                }
            }
        }
        // With no match the user gets a toast and nothing else happens; the preference flags are
        // left unchanged.
        if (!find) {
            Toast.makeText(getContext(), getContext().getString(R.string.err_no_googleplay), Toast.LENGTH_SHORT).show();
            return;
        } else {
            try {
                // Both flags are written before startActivity, so they stay set even if the launch
                // throws and the catch shows the error toast.
                if (!ResourceUtils.getPreferences("setting").getBoolean("key_has_feedback_once", false)) {
                    ResourceUtils.getPreferences("setting").edit().putBoolean("key_has_feedback_once", true).apply();
                }
                if (!ResourceUtils.getPreferences("setting").getBoolean("key_has_feedback_guide_once", false)) {
                    ResourceUtils.getPreferences("setting").edit().putBoolean("key_has_feedback_guide_once", true).apply();
                }
                getContext().startActivity(visitIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), getContext().getString(R.string.err_no_googleplay), Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    /**
     * Contact Us
     */
    private void sendFeedbackEmail() {
        // These defaults go into the message body if the package lookup fails: an empty version
        // name and build 0.
        String versionName = "";
        int buildCode = 0;
        try {
            String pkName = getContext().getPackageName();
            versionName = getContext().getPackageManager().getPackageInfo(pkName, 0).versionName;
            buildCode = getContext().getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (Exception e) {
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("mailto:feedback@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "suggest");
        // The body carries the OS release, board and model, and the app's version name and code,
        // so the recipient sees which device and build sent it.
        String msgSubject = "Hi POTO Dev-Team,\n\n\n\nAndroid version:" +
                Build.VERSION.RELEASE + "\n" + "Device:" +
                Build.BOARD + " " +
                Build.MODEL + "\n" + "Version:" + versionName + "\n" + "Build:" + buildCode + "\n";
        intent.putExtra(Intent.EXTRA_TEXT, msgSubject);

        // Only the guide flag is set here, while the rate path also sets key_has_feedback_once.
        if (!ResourceUtils.getPreferences("setting").getBoolean("key_has_feedback_guide_once", false)) {
            ResourceUtils.getPreferences("setting").edit().putBoolean("key_has_feedback_guide_once", true).apply();
        }
        // When no app handles the mailto intent, nothing is launched and no message is shown, yet
        // onClick still finishes the activity.
        if (getContext().getPackageManager().resolveActivity(intent, 0) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                getActivity().finish();
                break;
            case R.id.btn_ok:
                // The action runs before finish, so the store or mail app is started before this
                // screen closes.
                switch (type){
                    case CONTACT:
                        sendFeedbackEmail();
                        break;
                    case RATE:
                        openGooglePlay();
                        break;
                }
                getActivity().finish();
                break;
        }
    }
}
