/*
 * The ad display screen that LaunchActivity opens. The ad networks themselves are outside services
 * and are not part of this app, so this activity holds only mActivity: the running instance, set
 * when it is created and cleared when it is destroyed, which LaunchActivity reads to start no
 * second one.
 */
package com.xj.ad;

import android.app.Activity;
import android.os.Bundle;

public class AdActivity extends Activity {
    public static AdActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    @Override
    protected void onDestroy() {
        mActivity = null;
        super.onDestroy();
    }
}
