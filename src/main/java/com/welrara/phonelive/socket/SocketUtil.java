/*
 * Keeps one newline-delimited JSON connection to the room socket server. A single-thread executor
 * runs connect, close and every send in order, so a message queued after connect goes out after
 * the join line. Each connection has its own reader thread that parses lines and posts them to the
 * main thread, where deliver drops any message whose listener is no longer mListener. message
 * builds each outgoing object, stamping method and the current uid.
 */
package com.welrara.phonelive.socket;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welrara.phonelive.AppConfig;
import com.welrara.phonelive.utils.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 直播间 socket: 连上房间的 socket 服务器 (设置 "phonelive.socket"), 每条消息一行 json {method, uid, ...},
 * 第一行 {method: join, room} 进入房间; 房间里别人发的消息在主线程交给 SocketListener
 */
public class SocketUtil {

    public static final String SYSTEM_MSG = "SystemNot";//系统消息 ct
    public static final String LINK_MIC = "LinkMic";//观众上麦 uname, playurl
    public static final String KICK_LINK_MIC = "KickLinkMic";//主播让人下麦 touid, touname

    private static SocketUtil sInstance;
    //连接和发送都在这个线程里, 按顺序
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * mSocket and mWriter are read and written only on the executor thread.
     */
    private Socket mSocket;
    private Writer mWriter;
    /**
     * Set by connect and cleared by close on the calling thread; deliver compares against it on
     * the main thread.
     */
    private SocketListener mListener;

    public interface SocketListener {
        void onMessage(JSONObject msg);
    }

    public static SocketUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SocketUtil();
        }
        return sInstance;
    }

    /**
     * 进入房间, roomId 是主播的 uid
     */
    public void connect(final String roomId, final SocketListener listener) {
        // close is queued first, so the executor shuts the previous socket before opening the new
        // one.
        close();
        // Set right away so messages still posted by an older reader are dropped at once by
        // deliver.
        mListener = listener;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String address = AppConfig.getSocket();
                // The address is host:port split at the last colon: "h:9000" gives host "h" and
                // port 9000.
                int colon = address.lastIndexOf(':');
                try {
                    final Socket socket = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
                    mSocket = socket;
                    mWriter = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                    JSONObject join = message("join");
                    join.put("room", roomId);
                    // Written directly instead of through send, so join is the first line on this
                    // socket, ahead of any queued send.
                    write(join);
                    // Reading blocks, so it runs on its own thread and the executor stays free for
                    // sends and close.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // socket and listener are captured, so this reader stays tied to its
                            // own connection; when close shuts the socket, readLine throws and the
                            // thread ends.
                            read(socket, listener);
                        }
                    }).start();
                } catch (IOException e) {
                    L.e("socket------>" + e);
                }
            }
        });
    }

    /**
     * 离开房间
     */
    public void close() {
        // Cleared on the calling thread at once, so deliver drops messages that were posted but
        // have not yet run.
        mListener = null;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mSocket != null) {
                    try {
                        mSocket.close();
                    } catch (IOException e) {
                        L.e("socket------>" + e);
                    }
                    // With mWriter null, later sends log and drop their message instead of writing
                    // to a closed socket.
                    mSocket = null;
                    mWriter = null;
                }
            }
        });
    }

    public void sendSystemMessage(String content) {
        JSONObject msg = message(SYSTEM_MSG);
        msg.put("ct", content);
        send(msg);
    }

    /**
     * 上麦: 自己的推流成功后告诉房间, 主播拉 playUrl
     */
    public void linkMic(String uname, String playUrl) {
        JSONObject msg = message(LINK_MIC);
        msg.put("uname", uname);
        msg.put("playurl", playUrl);
        send(msg);
    }

    public void kickLinkMic(String touid, String touname) {
        final JSONObject msg = message(KICK_LINK_MIC);
        msg.put("touid", touid);
        msg.put("touname", touname);
        send(msg);
        //主播自己的界面也要去掉这个连麦画面
        final SocketListener listener = mListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(listener, msg);
            }
        });
    }

    private JSONObject message(String method) {
        JSONObject msg = new JSONObject();
        msg.put("method", method);
        msg.put("uid", AppConfig.getInstance().getUid());
        return msg;
    }

    private void send(final JSONObject msg) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                write(msg);
            }
        });
    }

    private void write(JSONObject msg) {
        if (mWriter == null) {
            L.e("socket------>not connected, dropped " + msg);
            return;
        }
        try {
            // One JSON object per line; the newline is the frame boundary that readLine in read
            // relies on.
            mWriter.write(msg.toJSONString() + "\n");
            // Pushes each line out at once instead of leaving it in the writer's buffer.
            mWriter.flush();
        } catch (IOException e) {
            L.e("socket------>" + e);
        }
    }

    private void read(Socket socket, final SocketListener listener) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A line that is not valid JSON throws out of the loop and ends this reader
                // thread.
                final JSONObject msg = JSON.parseObject(line);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(listener, msg);
                    }
                });
            }
        } catch (Exception e) {
            L.e("socket------>" + e);
        }
    }

    //离开房间后或者进了别的房间, 旧房间的消息不再交出去
    private void deliver(SocketListener listener, JSONObject msg) {
        // An identity check: a listener from an older connect gets nothing, and after close sets
        // mListener to null no listener gets anything.
        if (listener != null && listener == mListener) {
            listener.onMessage(msg);
        }
    }
}
