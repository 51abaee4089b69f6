/*
 * Routes a live event response to LiveEventManager by action and passes the raw response data
 * through unchanged. The constructor only copies name, type, action and payload; all dispatch
 * happens in processData.
 */
package com.ixdanix.spilsdk.events.response;

import android.content.Context;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.live.LiveEventManager;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.web.WebViewActivity;

/**
 * @hide
 */
public class LiveResponseEvent extends ResponseEvent {

    /**
     * @hide
     *
     * Constructor
     *
     * @param responseEvent
     */
    LiveResponseEvent(ResponseEvent responseEvent) {

        LoggingUtil.v("Called LiveResponseEvent.LiveResponseEvent(ResponseEvent responseEvent)");

        try {
            // Set the data
            setName(responseEvent.getName());
            setType(responseEvent.getType());
            setAction(responseEvent.getAction());
            this.responseData = responseEvent.responseData;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for LiveResponseEvent");

        // What are we going to do with this data
        switch (getAction().toLowerCase().trim()) {
            case "request":
                // SpilLiveEvent/Request
                LiveEventManager.getInstance(context).processRequestLiveEvent(responseData);
                break;
            case "nextstage":
                // SpilLiveEvent/NextStage
                LiveEventManager.getInstance(context).processAdvanceToNextStage(responseData);
                break;
            case "applyitems":
                // SpilLiveEvent/ApplyItems
                LiveEventManager.getInstance(context).processApplyItems(responseData);
                break;
            // An open web view activity is closed first, and then the app is told through
            // liveEventNotAvailable. The callback fires whether or not an activity was open.
            case "notavailable":
                // SpilLiveEvent/NotAvailable

                // Do we have an activity running, finish it
                if (WebViewActivity.getActivity() != null) {
                    WebViewActivity.getActivity().finish();
                }

                // Send the info to the application
                SpilSdk.getInstance(context).getLiveEventCallbacks().liveEventNotAvailable();
                break;
        }
    }
}
