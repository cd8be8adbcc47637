package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

// Stand-in for QMUI arch's QMUIFragment (not served): an androidx Fragment whose view comes from the
// no-argument onCreateView() and whose onViewCreated(View) follows the view's creation.
public abstract class QMUIFragment extends Fragment {

    protected abstract View onCreateView();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }

    protected void onViewCreated(View rootView) {
    }
}
