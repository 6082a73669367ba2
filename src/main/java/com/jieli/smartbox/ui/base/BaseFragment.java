/*
 * Base fragment holding a class-name tag, the application and a Bundle for parameters. mBundle is
 * a plain field, so it is not kept when the framework re-creates the fragment from saved state.
 */
package com.jieli.smartbox.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jieli.smartbox.MainApplication;

/**
 * Fragment基类。参数用setBundle/getBundle传递（已添加的Fragment不能再setArguments）
 */
public class BaseFragment extends Fragment {
    protected String TAG = getClass().getSimpleName();
    protected MainApplication mApplication = MainApplication.getApplication();
    private Bundle mBundle;

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
