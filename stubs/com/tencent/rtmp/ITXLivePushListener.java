// Stands in for the streaming SDK's pusher listener: push events (1007 = push begun, negative =
// errors) and network status.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {

    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
