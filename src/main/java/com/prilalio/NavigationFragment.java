/*
 * Shows a close button and a next button and forwards their taps to the host context, provided the
 * host implements NavigationListener. The listener is taken in onAttach and cleared in onDetach,
 * so every callback is null-checked. The view's light or dark theme is chosen once in onCreateView
 * from the float the host returns.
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

public class NavigationFragment extends BaseFragment {

    public interface NavigationListener {
        float onTemplateHidden();

        void onClose();

        void onNext2();
    }

    private NavigationListener listener;

    private View closeButton;
    private View nextButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and both buttons then
        // do nothing.
        if (context instanceof NavigationListener) {
            listener = (NavigationListener) context;
        }
    }

    @Override
    public void onDetach() {
        // The reference is cleared before super.onDetach so that no later tap reaches a host the
        // fragment has left.
        listener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.da,container,false);
        closeButton = root.findViewById(R.id.ep);
        nextButton = root.findViewById(R.id.d9);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) listener.onClose();
            }
        });
        // Only the next button is debounced, so rapid repeated taps cannot call onNext2 several
        // times. Close taps are passed on as they come.
        nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener!=null) listener.onNext2();
            }
        });

        // The light theme needs a listener whose value differs exactly from 1.7777778F, compared
        // as a float with !=. Having no listener, or that exact value, selects the dark theme.
        if (listener!=null&&listener.onTemplateHidden()!= 1.7777778F) {
            PotoCameraActivity.uiThemeLight(root);
        } else {
            PotoCameraActivity.uiThemeDark(root);
        }

        return root;
    }

}
