/*
 * Hosts the rotate and flip controls: angles from a RotateWheelView are stored in angle, passed to
 * a RotateListener and shown in a label. The listener is the parent fragment if it implements
 * RotateListener, otherwise the host context, and is cleared on detach. setAngle can store an
 * angle before the view exists, and onStart then pushes it onto the wheel.
 */
package com.LorreLio.potobase.editor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.RotateWheelView;

import java.util.Locale;

public class RotateFragment extends BaseFragment {

    private final String TAG = "RotateFragment";
    private TextView rotateText;
    private ImageView rotateIcon, flipIcon, cleanIcon;
    private RotateWheelView rotateWheel;
    private RotateListener listener;
    /**
     * Last angle from the wheel, setAngle or the rotate button; it outlives the view so onStart
     * can restore the wheel.
     */
    private float angle;
    /**
     * True while the clean icon is shown, so visibility and padding change only when the angle
     * moves to or from zero.
     */
    private boolean hasRotation;

    public static RotateFragment newInstance() {
        Bundle bundle = new Bundle();
        RotateFragment fragment = new RotateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment that implements RotateListener takes priority over the activity.
        if (getParentFragment() instanceof RotateListener)
            listener = (RotateListener) this.getParentFragment();
        else if (context instanceof RotateListener) {
            this.listener = (RotateListener) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared so the next nonzero label update shows the clean icon again; rotateWheel is
        // already bound because onCreateView runs before onStart.
        hasRotation = false;
        this.rotateWheel.setRotate(angle);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_editor_rotate, container, false);

        this.rotateText = (TextView) findViewIn(v, R.id.tv_rotate);
        this.rotateIcon = (ImageView) findViewIn(v, R.id.img_rotate);
        this.flipIcon = (ImageView) findViewIn(v, R.id.img_flip);
        this.cleanIcon = (ImageView) findViewIn(v, R.id.img_clean);

        cleanIcon.setVisibility(View.GONE);
        this.rotateWheel = (RotateWheelView) findViewIn(v, R.id.rotateWheelView);
        this.rotateWheel.setScrollingListener(new RotateWheelView.OnRotateListener() {
            @Override
            public void onRotate(float angle) {
                RotateFragment.this.angle = angle;
                if (listener != null) listener.onRotate(angle);
                updateAngleLabel(angle);
            }
        });
        this.setOnClickListeners(this.cleanIcon, this.rotateIcon, this.flipIcon);
        return v;
    }

    private void updateAngleLabel(float angle) {
        // Locale.US keeps a dot as the decimal mark, so the suffix check works; e.g. 90 gives
        // "90.0" then "90", and -0.04 gives "-0.0", then "-0", then "0".
        String angleStr = String.format(Locale.US, "%.1f", (angle));

        if (angleStr.endsWith(".0")) angleStr = angleStr.replace(".0", "");
        // fix -0
        if (angleStr.equals("-0")) {
            angleStr = "0";
        }
        rotateText.setText(angleStr);
        if (angle != 0) {
            if (!hasRotation) {
                hasRotation = true;
                cleanIcon.setVisibility(View.VISIBLE);
                rotateText.setPadding(0, 0, DensityUtils.dpToPx(5.0F), 0);
            }
        } else {
            hasRotation = false;
            cleanIcon.setVisibility(View.GONE);
            rotateText.setPadding(0, 0, 0, 0);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_rotate:
                // Adds a quarter turn to the current angle, e.g. 30 becomes 120; the value is not
                // wrapped.
                this.angle += 90;
                this.rotateWheel.setRotate(angle);
                break;
            case R.id.img_flip:
                // The flag changes only when a listener receives it, so it matches what was last
                // reported.
                if (listener != null) {
                    flipped = !flipped;
                    listener.onFlip(flipped);
                }
                break;
            case R.id.img_clean:
                this.rotateWheel.resetRotation();
                break;
        }
    }

    private boolean flipped;

    public void setAngle(float angle) {
        this.angle = angle;
        // Before the view exists only the field is stored and onStart applies it; once the view
        // exists the wheel updates at once.
        if (isAdded() && rotateWheel != null) {
            hasRotation = false;
            this.rotateWheel.setRotate(this.angle);
        }
    }


    public interface RotateListener {
        void onRotate(float angle);
        void onFlip(boolean flipped);
    }
}
