/*
 * Shows reset, save and apply buttons and forwards each debounced tap to the host context,
 * provided the host implements ToolbarListener. The listener is taken in onAttach and cleared in
 * onDetach, so every handler checks it for null. The light or dark theme is chosen once in
 * onCreateView from the host's onTemplateHidden value.
 */
package com.prilalio;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.alphatech.photable.R;

public class ToolbarFragment extends BaseFragment {
    /**
     * null when the host does not implement ToolbarListener or after onDetach. Taps are ignored
     * while it is null.
     */
    private ToolbarListener listener;

    public interface ToolbarListener {
        float onTemplateHidden();

        void onNext2();

        void onReset();

        void onSave();
    }

    private View resetButton;
    private View saveButton;
    private View applyButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ToolbarListener) {
            listener = (ToolbarListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so that a late tap cannot reach a host the fragment has
        // left.
        listener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dx, container, false);
        resetButton = root.findViewById(R.id.z7);
        saveButton = root.findViewById(R.id.z6);
        applyButton = root.findViewById(R.id.z5);

        // The apply button calls onNext2, the same callback that NavigationFragment's next button
        // uses.
        applyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) listener.onNext2();
            }
        });

        // All three buttons use DebouncedClickListener, so a burst of taps results in a single
        // callback.
        resetButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) listener.onReset();
            }
        });

        saveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) listener.onSave();
            }
        });
        // The light theme needs a listener whose value differs exactly from 1.7777778F. Having no
        // listener, or that exact float, selects the dark theme. The choice is made only when the
        // view is created.
        if (listener != null && listener.onTemplateHidden() != 1.7777778F) {
            PotoCameraActivity.uiThemeLight(root);
        } else {
            PotoCameraActivity.uiThemeDark(root);
        }
        return root;
    }
}
