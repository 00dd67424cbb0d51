/*
 * Walks the user through a multi-step rate prompt inside one layout. It shows and hides button
 * groups and marks round images and connecting lines as selected to show progress. Step one offers
 * start now or later; start now reveals a rating bar; a rating of 4 or more reveals dislike,
 * boring and like buttons; boring or like reveals the more-stickers and more-posters buttons.
 * Exits go through RateGuideChoiceListener: choice 1 comes from the step-four buttons and choice 2
 * from dislike or a low rating. Close and later simply finish the activity.
 */
package com.LorreLio.potobase.widget.rate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;

public class RateGuideFirstFragment extends BaseFragment implements View.OnClickListener {

    private ImageView round1Image;
    private ImageView round2Image;
    private ImageView round3Image;
    private ImageView round4Image;
    private ImageView round5Image;
    private ImageView closeImage;
    private TextView line1Text;
    private TextView line2Text;
    private TextView line3Text;
    private TextView line4Text;
    private TextView startNowText;
    private TextView laterText;
    private TextView titleText;
    private TextView bodyText;

    private RatingBar ratingBar;

    private View stepOneButtons;
    private View stepThreeButtons;
    private View dislikeButton;
    private View boringButton;
    private View likeButton;
    private View stepFourButtons;
    private View moreStickersButton;
    private View morePostersButton;

    /**
     * Supplied by the host through setListener and called without a null check, so it must be set
     * before the user reaches the rating or choice steps.
     */
    private RateGuideChoiceListener listener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_rate_guide_first, container, false);

        bindViews(view);

        return view;
    }

    /**
     * Looks up each view by ID and wires the listeners, then marks the first round selected so the
     * guide opens on step one.
     */
    private void bindViews(View view) {
        round1Image = (ImageView) view.findViewById(R.id.rate_guide_round_one);
        round2Image = (ImageView) view.findViewById(R.id.rate_guide_round_two);
        round3Image = (ImageView) view.findViewById(R.id.rate_guide_round_three);
        round4Image = (ImageView) view.findViewById(R.id.rate_guide_round_four);
        round5Image = (ImageView) view.findViewById(R.id.rate_guide_round_five);

        line1Text = (TextView) view.findViewById(R.id.rate_guide_line_one);
        line2Text = (TextView) view.findViewById(R.id.rate_guide_line_two);
        line3Text = (TextView) view.findViewById(R.id.rate_guide_line_three);
        line4Text = (TextView) view.findViewById(R.id.rate_guide_line_four);

        titleText = (TextView) view.findViewById(R.id.rate_guide_title);
        bodyText = (TextView) view.findViewById(R.id.rate_guide_body);
        closeImage = (ImageView) view.findViewById(R.id.rate_guide_close);
        startNowText = (TextView) view.findViewById(R.id.rate_guide_start_now);
        laterText = (TextView) view.findViewById(R.id.rate_guide_later);

        ratingBar = (RatingBar) view.findViewById(R.id.rate_guide_rating_bar);

        dislikeButton = view.findViewById(R.id.rate_guide_dislike);
        boringButton = view.findViewById(R.id.rate_guide_boring);
        likeButton = view.findViewById(R.id.rate_guide_like);

        moreStickersButton = view.findViewById(R.id.rate_guide_more_stickers);
        morePostersButton = view.findViewById(R.id.rate_guide_more_posters);


        stepOneButtons = view.findViewById(R.id.rate_guide_step_one_buttons);
        stepThreeButtons = view.findViewById(R.id.rate_guide_step_three_buttons);
        stepFourButtons = view.findViewById(R.id.rate_guide_step_four_buttons);

        setListeners();

        round1Image.setSelected(true);
    }

    private void setListeners() {
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        startNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks round one done with the done image and lights the first line and round
                // two. The title and body switch to the step-two texts, and the rating bar
                // replaces the step-one buttons.
                round1Image.setSelected(true);
                round1Image.setImageResource(R.drawable.store_download_done_tran);

                line1Text.setSelected(true);
                round2Image.setSelected(true);

                titleText.setText(getResources().getString(R.string.rate_guide_title_two));
                bodyText.setText(getResources().getString(R.string.rate_guide_body_two));

                stepOneButtons.setVisibility(View.GONE);
                ratingBar.setVisibility(View.VISIBLE);

            }
        });
        laterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Fires on every rating change, so each tap or drag is judged at once; there is no confirm
        // step.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                handleRating(rating);
            }
        });

        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dislike skips step four and reports choice 2 directly.
                listener.onChoice(2);
            }
        });
        // These four share this fragment's onClick, which tells them apart by view ID.
        boringButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        moreStickersButton.setOnClickListener(this);
        morePostersButton.setOnClickListener(this);
    }

    /**
     * Ratings of 4 and up advance to step three, and anything lower hands off as choice 2. For
     * example, 4.0 stars shows the step-three buttons, while 3.5 makes the host open the contact
     * page.
     */
    private void handleRating(float rating) {
        if (rating >= 4) {
            round2Image.setSelected(true);
            round2Image.setImageResource(R.drawable.store_download_done_tran);

            line2Text.setSelected(true);
            round3Image.setSelected(true);

            titleText.setText(getResources().getString(R.string.rate_guide_title_three));
            // Step three hides the body text instead of replacing it, so only the title remains
            // above the buttons.
            bodyText.setVisibility(View.GONE);

            ratingBar.setVisibility(View.GONE);

            stepThreeButtons.setVisibility(View.VISIBLE);

        } else {
            listener.onChoice(2);
        }
    }


    public void setListener(RateGuideChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Boring and like take the same path, so a boring answer still leads on to step four.
            // That path marks round three done, lights line three and round four, shows the
            // step-four title, and swaps the step-three buttons for the step-four ones.
            case R.id.rate_guide_boring:
            case R.id.rate_guide_like:
                round3Image.setImageResource(R.drawable.store_download_done_tran);
                line3Text.setSelected(true);
                round4Image.setSelected(true);
                titleText.setText(getResources().getString(R.string.rate_guide_title_four));
                stepThreeButtons.setVisibility(View.GONE);
                stepFourButtons.setVisibility(View.VISIBLE);

                break;
            case R.id.rate_guide_more_posters:
            case R.id.rate_guide_more_stickers:
                // Either step-four button reports choice 1, which the host turns into the rate
                // page.
                listener.onChoice(1);
                break;
        }
    }

    /**
     * Package-private, so only classes in this package can implement it; the int is 1 or 2 as sent
     * by this fragment.
     */
    interface RateGuideChoiceListener {
        void onChoice(int choice);
    }
}
