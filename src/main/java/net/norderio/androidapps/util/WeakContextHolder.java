package net.norderio.androidapps.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

public class WeakContextHolder {

    private WeakReference<Fragment> fragmentRef;
    private WeakReference<FragmentActivity> activityRef;

    public WeakContextHolder(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);

    }

    public WeakContextHolder(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public Fragment getFragment() {
        return fragmentRef != null ? fragmentRef.get() : null;
    }

    public FragmentActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

}
