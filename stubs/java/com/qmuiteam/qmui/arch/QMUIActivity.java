package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

// Stand-in for QMUI arch's QMUIActivity (not served; the rest of QMUI is): an AppCompatActivity whose
// back press goes through the overridable doOnBackPressed. It does not wrap the content in a
// SwipeBackLayout (no swipe-back gesture).
public class QMUIActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /**
     * The platform's back handling (pops a fragment or finishes the activity).
     */
    protected void doOnBackPressed() {
        super.onBackPressed();
    }
}
