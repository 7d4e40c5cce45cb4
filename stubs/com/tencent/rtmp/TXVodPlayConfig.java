// Stands in for the streaming SDK's VOD-player settings: keeps what the code sets.
package com.tencent.rtmp;

public class TXVodPlayConfig {

    String cacheFolderPath;
    int playerType;

    public void setCacheFolderPath(String path) {
        cacheFolderPath = path;
    }

    public void setPlayerType(int type) {
        playerType = type;
    }
}
