/*
 * Hosts GikooSharedFragment as the whole content view.
 */
package com.android.norletra.phone;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.norletra.phone.fragment.GikooSharedFragment;

/**
 * 分享页: hosts GikooSharedFragment, which reads the SharedEntity "share_key" of this intent.
 */
public class GikooSharedActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new GikooSharedFragment()).commit();
        }
    }
}
