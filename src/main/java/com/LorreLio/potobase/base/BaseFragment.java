package com.LorreLio.potobase.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.LorreLio.potobase.event.EventBus;

/**
 * Base of the app's fragments. While its view exists (from onActivityCreated to onDestroyView) the
 * fragment is registered on the EventBus, so its @Subscribe methods receive events. Views passed to
 * setOnClickListeners report to onClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private boolean registered;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!registered) {
            EventBus.getInstance().register(this);
            registered = true;
        }
    }

    @Override
    public void onDestroyView() {
        if (registered) {
            EventBus.getInstance().unregister(this);
            registered = false;
        }
        super.onDestroyView();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewIn(View parent, @IdRes int id) {
        return (T) parent.findViewById(id);
    }

    public void setOnClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void showToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
