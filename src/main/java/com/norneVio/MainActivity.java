/*
 * Wires the activity to analytics and to two ad agents. onCreate initialises CAAgent with the
 * upload URL from resources, then calls init on MiAgent and MiNativeAgent and passes the shared ad
 * source to each agent that reports isInitFinished straight after init. Resume, pause and destroy
 * are forwarded to CAAgent.
 */
package com.norneVio;

import android.app.Activity;
import android.os.Bundle;

import com.cocos.analytics.CAAgent;
import com.norneVio.ADAgents.MiAgent;
import com.norneVio.ADAgents.MiNativeAgent;

/**
 * The start: sets up analytics and both ad agents, which it keeps for the game that calls them.
 */
public class MainActivity extends Activity {
    public MiAgent mMiAgent;
    public MiNativeAgent mMiNativeAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before onResume, because CAAgent.onResume uses the queue that init creates.
        CAAgent.init(this, getString(R.string.analytics_upload_url));

        mMiAgent = new MiAgent();
        mMiNativeAgent = new MiNativeAgent();
        ADSourceParam adSourceParam = new ADSourceParam(getString(R.string.ad_app_id));
        for (BaseADAgent agent : new BaseADAgent[] {mMiAgent, mMiNativeAgent}) {
            agent.init(this);
            if (agent.isInitFinished()) {
                agent.loadAdSource(adSourceParam);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CAAgent.onResume();
    }

    @Override
    protected void onPause() {
        // CAAgent is told before super.onPause, and before super.onDestroy below.
        CAAgent.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        CAAgent.onDestroy();
        super.onDestroy();
    }
}
