// Stands in for the streaming SDK's player listener: play events (2004 begin, 2003 first frame,
// 2005 progress, 2006 end, 2007 loading, negative = errors) and network status.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {

    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
