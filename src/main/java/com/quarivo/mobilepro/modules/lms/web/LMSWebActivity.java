/*
 * Hosts the LMS training video fragment on a landscape screen with the action bar hidden. The
 * LaunchURL, Token and OutComeId extras are passed on to the fragment. The fragment also gets a
 * callback that refreshes lookups, programs and trainings through LmsSyncManager. The fragment
 * factory is installed before super.onCreate so that fragments restored from saved state get the
 * same callback. On first creation a new fragment is added to the content root.
 */
package com.quarivo.mobilepro.modules.lms.web;

import kotlin.jvm.internal.Intrinsics;

import app.res2.LayoutIds;
import app.lms.sync.LmsSyncManager;
import app.lms.outcome.MyTrainingVideoFragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import kotlin.Unit;

public final class LMSWebActivity extends AppCompatActivity {

    /**
     * Runs the three syncs in order (lookups, programs, trainings); this is the body of each
     * refresh callback the fragment receives.
     */
    private void syncAll() {
        LmsSyncManager.syncLookups();
        LmsSyncManager.syncPrograms();
        LmsSyncManager.syncMyTrainings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A restored video fragment is rebuilt with the same refresh callback
        getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            @Override
            public Fragment instantiate(ClassLoader classLoader, String className) {
                if (className.equals(MyTrainingVideoFragment.class.getName())) {
                    return new MyTrainingVideoFragment(() -> {
                        LMSWebActivity.this.syncAll();
                        return Unit.INSTANCE;
                    });
                }
                // Every other fragment class falls back to the default reflective instantiation.
                return super.instantiate(classLoader, className);
            }
        });
        // The factory has to be set before this call, because the fragment manager restores saved
        // fragments during super.onCreate; otherwise a restored video fragment would be built by
        // the default factory without the callback.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLmsWeb);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The action bar must exist here; it is hidden for the web content
        ActionBar actionBar = getSupportActionBar();
        Intrinsics.checkNotNull(actionBar);
        actionBar.hide();

        Bundle extras = getIntent().getExtras();

        Bundle myBundle = new Bundle();
        // Missing extras or missing keys leave null values in the fragment arguments instead of
        // failing here.
        myBundle.putString("LaunchURL", extras != null ? extras.getString("LaunchURL") : null);

        myBundle.putString("Token", extras != null ? extras.getString("Token") : null);
        myBundle.putString("OutComeId", extras != null ? extras.getString("OutComeId") : null);

        final LMSWebActivity activity = this;
        // The fragment calls back here to refresh the LMS data
        MyTrainingVideoFragment videoFragment = new MyTrainingVideoFragment(() -> {
            activity.syncAll();
            return Unit.INSTANCE;
        });
        videoFragment.setArguments(myBundle);

        // On recreation the fragment manager has already restored the fragment through the
        // factory, so the one built above is discarded and not added a second time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, videoFragment)

                    .commit();

        }


    }
}
