/*
 * Keeps one Netty TCP client connection to a fixed host and port, frames outgoing and incoming
 * packages, and tracks requests by sequence number. send() puts each request into mRequestTable
 * and mTimeOutTable and writes it through the static mCtx once a channel is active. The decoder
 * turns bytes into NetPakage objects that PakageClientHandler routes to the matching request, or
 * to registered listeners when no request matches. Idle events from IdleStateHandler drive both
 * the heartbeat, on reader idle, and the once-a-second request time-out count, on writer idle.
 * Callers connect, then start and confirm the handshake, then send; connection changes go to
 * EzNetHelperDelegate.
 */
package com.ez08.net;

import android.content.IntentFilter;
import android.util.Log;

import com.ez08.net.utils.EzLog;
import com.ez08.net.utils.EzMessageFactory;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 网络状态,负责连接，维持心跳.
 * EzNetHelper使用步骤，
 * 1.设置好服务器IP与PORT
 * 2.设置代理
 * 3.connect（）连接
 * 4.handShakeSucucess()握手成功，也可以根据本地业务设置，决定什么时候调用该接口
 * 5.send(EzRequest request)发送消息
 * 6.disconnect()关闭
 */
public class EzNetHelper {
    /**
     * Static, so every EzNetHelper instance shares this one channel context; connect() and
     * channelActive() close whatever it held before replacing it.
     */
    private static ChannelHandlerContext mCtx;
    private EventLoopGroup mWorkerGroup;
    private Bootstrap mBootstrap;
    public static final int STATE_NONE = 0x0;
    public static final int STATE_CONNECTING = 0x1;
    public static final int STATE_CONNECTED = 0x2;
    public static final int STATE_HANDSHAKEING = 0x3;
    public static final int STATE_HANDSHAKEED = 0x4;
    /**
     * Goes from NONE to CONNECTED in channelActive, to HANDSHAKEING in startHandShake and to
     * HANDSHAKEED in handShakeSucucess, and back to NONE on disconnect, a lost channel or a failed
     * connect.
     */
    private int mState = STATE_NONE;
    /**
     * Read by initChannel when each channel is built, so setTimeOut only affects channels
     * connected after the call.
     */
    private int TIME_OUT = 30;// 30s读空闲超时

    private static final String tag = "EzNetHelper";
    public static final int RETRY = 2;// 发包重试次数

    private EzNetHelperDelegate mDelegate;
    private String mHost;
    private int mPort;
    public static final int MAX_MIS_HEARTBEAT_COUNT = 3;
    /**
     * Counts reader-idle periods in a row with no package received; channelRead resets it, and the
     * channel closes once it passes MAX_MIS_HEARTBEAT_COUNT, that is on the fourth idle period in
     * a row.
     */
    private int mMisHeartBeatCount = 0;

    private boolean mDisconnectByClient = false;// 是否是客户端主动断开

    /**
     * Set when a reader-idle event fires, not when a heartbeat reply arrives.
     */
    private long mLastHeartBeatTime = 0;

    /**
     * Keyed by sn. Entries leave on the final data packet, cancel() or checkTimeOut().
     * disconnect() fails and removes them.
     */
    private Hashtable<Integer, EzRequest> mRequestTable;// 存储所有的发送数据
    /**
     * Each listener maps to one filter; registerListener replaces an earlier filter for the same
     * listener.
     */
    private Hashtable<EzNetDataListener, IntentFilter> mListenerTable;// 监听的动作,一般的回调，所以设置成可以多个监听
    /**
     * sn to remaining checkTimeOut ticks, filled from request.mTimeout in send() as seconds.
     */
    private Hashtable<Integer, Integer> mTimeOutTable;
    private static final boolean D = true;
    /**
     * Reset to an empty string on every idle event, and set from the event class name or the
     * exception message when the channel is closed for an error.
     */
    private String mErrorMsg;

    public EzNetHelper(String host, int port) {
        mHost = host;
        mPort = port;
        mTimeOutTable = new Hashtable<Integer, Integer>();
        mRequestTable = new Hashtable<Integer, EzRequest>();
        mListenerTable = new Hashtable<EzNetDataListener, IntentFilter>();
        // Runs once for each new channel; the encoder handles outbound writes, and inbound bytes
        // pass the idle handler, then the decoder, then the client handler.
        ChannelInitializer<SocketChannel> mChannelInnitializer = new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) throws Exception {
                ChannelPipeline pipeline = ch.pipeline();
                pipeline.addLast("encoder", new NetPakageEncoder());// 出站
                // Reader idle after TIME_OUT seconds, writer idle after 1 s. Writer-idle events
                // drive the request time-out check.
                pipeline.addLast("idleStateHandler", new IdleStateHandler(TIME_OUT, 1, 0, TimeUnit.SECONDS));// 入站，空闲检测
                pipeline.addLast(new EzMessageDecoder(), new PakageClientHandler());
            }
        };
        try {
            if (mWorkerGroup == null) {
                mWorkerGroup = new NioEventLoopGroup();
            }
            if (mBootstrap == null) {
                mBootstrap = new Bootstrap();
                mBootstrap.group(mWorkerGroup)
                        .channel(NioSocketChannel.class)
                        .option(ChannelOption.SO_KEEPALIVE, true)
                        .option(ChannelOption.ALLOW_HALF_CLOSURE, true)// 允许半关闭
                        .handler(mChannelInnitializer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTimeOut(int timeout) {
        this.TIME_OUT = timeout;
    }

    public void setHelperDelegate(EzNetHelperDelegate d) {
        mDelegate = d;
    }

    // 重连
    public boolean connect() {
        // Returns false only when host or port is unset, otherwise true even though the outcome
        // comes later: connectSuccess through channelActive, or connectFail through connectFailed.
        EzLog.i(D, tag, "开始建立连接....");
        mDisconnectByClient = false;
        if (mHost == null || mHost.equals("") || mPort == 0)
            return false;

        try {
            if (mCtx != null) {// 关闭原有链接
                mCtx.close();
            }
            mCtx = null;
            // 开始建立链接
            ChannelFuture mChannelFuture = mBootstrap.connect(new InetSocketAddress(mHost, mPort));
            // On failure the listener sleeps 10 seconds before connectFailed, so connectFail is
            // reported that much later.
            mChannelFuture.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    if (future.isSuccess()) {
                        EzLog.i(D, tag, "开始建立连接....已完成，连接成功");
                    } else {
                        EzLog.i(D, tag, "开始建立连接....，连接失败");
                        Thread.sleep(10000);
                        connectFailed();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            EzLog.i(D, tag, "开始建立连接....失败");
            connectFailed();
        }
        return true;
    }

    // 主动断开
    public void disconnect() {
        mDisconnectByClient = true;

        // Clearing mCtx before close() means channelInactive sees a different context and does not
        // call connectLost for a client disconnect.
        ChannelHandlerContext ch = mCtx;
        mCtx = null;
        if (ch != null) {
            ch.close();
        }

        // Pending requests get their failure callback and are removed from mRequestTable.
        clearRequestTable();

        mState = STATE_NONE;
    }

    /**
     * Fails and removes every entry.
     */
    private synchronized void clearRequestTable() {
        if (mRequestTable != null && mRequestTable.size() != 0) {
            // Iterates over a copy of the keys so entries can be removed from the live table
            // inside the loop.
            List<Integer> keySet = new ArrayList<Integer>(mRequestTable.keySet());
            for (Integer sn : keySet) {
                EzRequest request = mRequestTable.remove(sn);
                if (request != null)
                    request.failed(this);
            }
        }
    }

    public int getState() {
        return mState;
    }

    public boolean startHandShake(String ticket, EzNetRequestDelegate delegate) {// 开始握手
        EzRequest request = new EzRequest("ez08.chat.connect", ticket, 0, 0, 0, delegate);// 握手不能重试
        int sn = EzMessageFactory.getSnClient();
        request.mSn = sn;
        // The handshake request goes into mRequestTable but never into mTimeOutTable, so
        // checkTimeOut never fails it; it is only sent from STATE_CONNECTED.
        if (mState == STATE_CONNECTED) {
            mState = STATE_HANDSHAKEING;
            mRequestTable.put(sn, request);// 握手请求
            send2Net(request);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only requests with mState 0 are resent. send2Net sets 1 only when a channel exists, so
     * requests sent while mCtx was null are picked up here.
     */
    public void handShakeSucucess() {// 整个channel可用
        // Reaching HANDSHAKEED also turns on heartbeat sending on reader idle and stops
        // userEventTriggered from closing the channel as a handshake timeout.
        mState = STATE_HANDSHAKEED;
        // 请求缓存池，观察哪些是发送了的，哪些是没有发的
        if (mRequestTable == null || mRequestTable.size() <= 0)
            return;
        List<Integer> keySet = new ArrayList<Integer>(mRequestTable.keySet());
        for (Integer sn : keySet) {
            EzRequest request = mRequestTable.get(sn);
            if (request != null && request.mState == EzRequest.REQUEST_STATE_READY) {// 未发送
                send2Net(request);
            }
        }
    }

    /*
    发包
     */
    public int send(EzRequest request) {
        if (request == null) {
            return -1;
        }
        // Each call takes a fresh sn and overwrites the request's mSn, so sending the same object
        // again registers it under a new key.
        int sn = EzMessageFactory.getSnClient();
        request.mSn = sn;
        // The request is registered before send2Net so that a confirm or data package for this sn
        // can find it. With mTimeout 2500 the counter becomes 2; anything under 1000 gives 0 and
        // fails on the first tick.
        mRequestTable.put(sn, request);
        send2Net(request);
        if (mState == STATE_HANDSHAKEED) {
        }
        // mTimeout is in ms; checkTimeOut ticks once a second, on each writer-idle event.
        mTimeOutTable.put(sn, request.mTimeout / 1000);
        return sn;
    }

    public void cancel(int sn) {
        // Removes the entry only from mRequestTable; its counter stays in mTimeOutTable until
        // checkTimeOut finds no request and drops it.
        EzRequest request = mRequestTable.remove(sn);
        if (request != null)
            request.cancel(this);
    }

    /**
     * Runs on the channel's event loop and turns channel events into state changes, delegate calls
     * and request callbacks.
     */
    public class PakageClientHandler extends ChannelInboundHandlerAdapter {

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
            EzLog.i(D, tag, "连接激活 channelId = " + ctx.toString() + "...channelActive");
            mState = STATE_CONNECTED;
            // A new channel replaces any earlier one and closes it first; that old channel's later
            // channelInactive finds mCtx no longer equal to it and reports nothing.
            if (mCtx != null) {
                mCtx.close();
            }
            mCtx = ctx;
            if (mDelegate != null)
                mDelegate.connectSuccess(EzNetHelper.this);
            mMisHeartBeatCount = 0;
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            EzLog.i(D, tag, "channelInactive连接关闭成功 channelId = " + ctx.toString());
            // Only the current channel reports a loss, so closes from disconnect() or of a
            // replaced channel stay silent.
            if (mCtx != null && mCtx == ctx) {
                mCtx = null;
                mState = STATE_NONE;
                connectLost();
            }
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            // super.channelRead passes the package on down the pipeline before it is handled here.
            super.channelRead(ctx, msg);
            if (msg == null || !(msg instanceof NetPakage))
                return;
            // Any decoded package counts as proof that the peer is alive, not only a heartbeat
            // reply.
            mMisHeartBeatCount = 0;
            NetPakage pakage = (NetPakage) msg;
            switch (pakage.flag) {
                case NetPakage.NETPAKAGE_TYPE_HEARTBEAT_RESPONSE:// 心跳接收成功
                    EzLog.i(D, tag, "收到一个心跳回应...");
                    break;
                case NetPakage.NETPAKAGE_TYPE_HEARTBEAT:// 心跳
                    NetPakage resPackage = new NetPakage(NetPakage.NETPAKAGE_TYPE_HEARTBEAT_RESPONSE);
                    ctx.writeAndFlush(resPackage);
                    EzLog.i(D, tag, "收到一个心跳...");
                    break;
                /*
                确认包
                 */
                case NetPakage.NETPAKAGE_TYPE_CONFIRM:// 服务器确认信息
                    // A confirm for an unknown sn is logged and ignored.
                    EzRequest request = mRequestTable.get(pakage.sn);
                    EzLog.i(D, tag, "收到一个确认包..." + "sn=" + pakage.sn);
                    if (request != null) {
                        request.serverConfirmed(EzNetHelper.this);
                    }
                    break;
                /*
                数据包
                 */
                case NetPakage.NETPAKAGE_TYPE_DATA:// 服务器收到后，返回，服务端发来的数据
                    request = mRequestTable.get(pakage.sn);
                    EzLog.i(D, tag, "收到一个数据包..." + "sn=" + pakage.sn + Thread.currentThread());
                    // Every data package is acknowledged with a CONFIRM that carries its sn,
                    // childSn and action, whether or not a request matches.
                    resPackage = new NetPakage(NetPakage.NETPAKAGE_TYPE_CONFIRM);// 收到后，返回，这里相当于确认包了
                    resPackage.sn = pakage.sn;
                    resPackage.childSn = pakage.childSn;
                    resPackage.action = pakage.action;
                    ctx.writeAndFlush(resPackage);
                    EzResponseData data = new EzResponseData(pakage.contentType, pakage.content, resPackage.action);
                    if (request != null) {
                        // childFlag is a short that sign-extends when widened, so the result is
                        // positive for any non-negative childFlag and negative otherwise:
                        // childFlag 5 gives finished true, childFlag -1 gives false.
                        boolean finished = (pakage.childFlag | 0x4000) > 0;
                        request.response(EzNetHelper.this, data, finished);
                        if (finished) {
                            mRequestTable.remove(pakage.sn);
                        }
                    } else {// 服务端，一旦链接，就会被动接收到的回调
                        // Packages with no matching request, such as server pushes, go to
                        // listeners by action.
                        checkListener(data);
                    }
                    break;
                default:
                    break;
            }
        }

        // 空闲检测与心跳，异常事件则关闭连接
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            // Writer idle fires after one second without writes and again each second the silence
            // lasts, so time-out ticks only advance while nothing is being written.
            if (evt instanceof IdleStateEvent) {
                mErrorMsg = "";
                IdleStateEvent e = (IdleStateEvent) evt;
                if (e.state() == IdleState.WRITER_IDLE) {
                    checkTimeOut();
                } else if (e.state() == IdleState.READER_IDLE) {
                    EzLog.i(D, tag, "定时心跳间隔触发...userEventTriggered" + ctx.channel());
                    mLastHeartBeatTime = System.currentTimeMillis();
                    // Heartbeats are sent only after the handshake; before it, the check below
                    // closes the channel on the first reader-idle period.
                    if (mState == STATE_HANDSHAKEED) {
                        NetPakage heartBeat = new NetPakage(NetPakage.NETPAKAGE_TYPE_HEARTBEAT);
                        ctx.writeAndFlush(heartBeat);
                    }
                    mMisHeartBeatCount++;
                    if (mMisHeartBeatCount > MAX_MIS_HEARTBEAT_COUNT) {// 心跳多次无回应，关闭连接
                        EzLog.i(D, tag, "userEventTriggered定时心跳接收失败超过三次，断开网络..." + ctx.channel());
                        mMisHeartBeatCount = 0;
                        ctx.close();
                    }
                    if (getState() != STATE_HANDSHAKEED) {
                        // 没有握手成功，关闭
                        Log.e("conn", "握手超时，关闭连接");
                        ctx.close();
                    }

                }
            } else {
                // Any other user event counts as an error: the channel closes and the event's
                // class name becomes mErrorMsg.
                Log.e("EzNetHelper", evt.getClass().getCanonicalName() + ",异常，断开连接");
                ctx.close();// 关闭
                mErrorMsg = evt.getClass().getCanonicalName();
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // The exception is forwarded along the pipeline and then the channel is closed;
            // channelInactive handles the loss that follows.
            super.exceptionCaught(ctx, cause);
            EzLog.i(D, tag, "连接异常,关闭连接，不做其它操作...exceptionCaught");
            cause.printStackTrace();
            ctx.close();// 异常断开，事件继续往上抛，不做其它操作
            mErrorMsg = cause.getLocalizedMessage();
        }

    }

    private void connectLost() {
        // Reached only from channelInactive, for the current channel.
        mState = STATE_NONE;
        if (mDelegate != null)
            mDelegate.connectLost(this);
    }

    private void connectFailed() {
        // Reached from a failed connect future or from an exception thrown while starting the
        // connect.
        mState = STATE_NONE;
        if (mDelegate != null)
            mDelegate.connectFail(this);
    }

    /**
     * Timestamps the request even when there is no channel. It is marked sent only when the
     * package is written.
     */
    private void send2Net(EzRequest request) {
        request.mSendTime = System.currentTimeMillis();
        NetPakage pakage = request.getNetPakage();
        if (mCtx != null) {
            request.mState = EzRequest.REQUEST_STATE_SEND;// 已发送
            mCtx.writeAndFlush(pakage);
        }
    }

    /**
     * 监听动作,设置不同的IntentFilter,来获取监听不一样的action的返回消息
     *
     * @param listener
     * @param filter
     */
    public void registerListener(EzNetDataListener listener, IntentFilter filter) {
        // A null filter removes the listener; otherwise the new filter replaces any old one.
        if (listener != null) {
            IntentFilter f = mListenerTable.get(listener);
            if (f != null) {
                mListenerTable.remove(listener);
            }
            if (filter == null) {
                mListenerTable.remove(listener);
            } else {
                mListenerTable.put(listener, filter);
            }
        }
    }

    /**
     * 取消监听器
     *
     * @param listener
     */
    public void unregisterListener(EzNetDataListener listener) {
        mListenerTable.remove(listener);
    }

    /**
     * 发送返回数据都要通过数据来监听判断
     *
     * @param msg
     */
    private void checkListener(EzResponseData msg) {
        if (msg == null) {
            return;
        }
        // Only EzMessage data, by its action key, and text data, by the package action, can be
        // routed; other types leave action empty and no listener is called.
        String action = "";
        if (msg.mDataType == EzRequest.DATA_TYPE_EZMESSAGE) {// 协议类型的
            action = msg.getEzMessage().getKVData("action").getString();
        } else if (msg.mDataType == EzRequest.DATA_TYPE_TEXT) {
            action = msg.mAction;
        }
        if (action == null || action.equalsIgnoreCase("")) {
            return;
        }
        EzLog.e(D, "action", action);
        // Works on a snapshot of the listeners; a listener removed meanwhile gets a null filter
        // here and is skipped.
        List<EzNetDataListener> keySet = new ArrayList<EzNetDataListener>(mListenerTable.keySet());
        if (keySet == null || keySet.size() == 0) {
            return;
        }
        for (EzNetDataListener listener : keySet) {
            IntentFilter f = mListenerTable.get(listener);
            if (f != null) {
                if (f.hasAction(action)) {
                    listener.ezReceived(this, msg);
                }
            } else {
                continue;
            }
        }
    }

    /**
     * ByteToMessageDecoder calls this again while bytes remain; a return after resetReaderIndex
     * waits for more bytes and then decodes the whole frame again from its flag.
     */
    public class EzMessageDecoder extends ByteToMessageDecoder {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf buf, List<Object> out) throws Exception {
            if (buf.readableBytes() < 1) {
                return;
            }
            // The mark lets every short-read branch rewind to the flag byte.
            buf.markReaderIndex();
            byte nByteFlag = buf.readByte();
            switch (nByteFlag) {
                case NetPakage.NETPAKAGE_TYPE_HEARTBEAT_RESPONSE:// 心跳回应
                case NetPakage.NETPAKAGE_TYPE_HEARTBEAT:// 心跳
                    /*
                    心跳与心跳回应
                     */
                    out.add(new NetPakage(nByteFlag));
                    break;
                // A confirm frame is 9 bytes: the flag, a 4-byte sn, a 2-byte childFlag and a
                // 2-byte childSn, all big-endian.
                case NetPakage.NETPAKAGE_TYPE_CONFIRM:/*确认包*/
                    if (buf.readableBytes() < 8) {// sn + params + cparams
                        buf.resetReaderIndex();// 数据不足，退回
                        return;
                    }
                    int sn = buf.readInt();//4 sn
                    short childFlag = buf.readShort();//2 params
                    short childSn = buf.readShort();//2 sn
                    out.add(new NetPakage(nByteFlag, sn, childFlag, childSn));
                    break;
                // Layout: flag, sn, childFlag, childSn, 2-byte action length, UTF-8 action, 1-byte
                // content type, 4-byte content length, content. Action "ab" with 3 content bytes
                // takes 1+8+2+2+1+4+3 = 21 bytes.
                case NetPakage.NETPAKAGE_TYPE_DATA:
                    /*数据包*/
                    if (buf.readableBytes() < 8) { // sn + params + cparams
                        buf.resetReaderIndex();// 数据不足，退回
                        return;
                    }
                    sn = buf.readInt();//4 sn
                    childFlag = buf.readShort();//2 params
                    childSn = buf.readShort();//2 sn

                    short actionLength;
                    if (buf.readableBytes() < 2) {
                        buf.resetReaderIndex();
                        return;
                    } else {
                        // Big-Endian
                        actionLength = buf.readShort();//2 方法
                    }
                    // A negative length drops every readable byte, including any frames after it
                    // in the buffer.
                    if (actionLength < 0) {
                        // 长度异常，跳过不读
                        buf.skipBytes(buf.readableBytes());
                        return;
                    }
                    if (buf.readableBytes() < actionLength) {
                        buf.resetReaderIndex();
                        return;
                    }
                    byte[] actionBytes = new byte[actionLength];
                    buf.readBytes(actionBytes);
                    String action = new String(actionBytes, "UTF-8");

                    if (buf.readableBytes() < 5) {// 1 + 4
                        buf.resetReaderIndex();// 数据不足，退回
                        return;
                    }

                    byte contType = buf.readByte();
                    int contentSize = buf.readInt();//4 消息体大小
                    if (contentSize < 0) {
                        // 长度异常，跳过不读
                        buf.skipBytes(buf.readableBytes());
                        return;
                    }
                    if (buf.readableBytes() < contentSize) {
                        buf.resetReaderIndex();// 数据不足，退回
                        return;
                    }

                    byte[] content = new byte[contentSize];
                    buf.readBytes(content);

                    out.add(new NetPakage(nByteFlag, sn, childFlag, childSn, action, contType, content));
                    break;
                default:
                    // 数据传输间异常放进去的字节，跳过不读
                    buf.skipBytes(buf.readableBytes());
                    break;
            }
        }
    }

    public class NetPakageEncoder extends MessageToByteEncoder<NetPakage> {

        @Override
        protected void encode(ChannelHandlerContext ctx, NetPakage msg, ByteBuf out) throws Exception {
            // The byte layout comes entirely from NetPakage.socketWrite.
            if (msg instanceof NetPakage) {
                msg.socketWrite(out);
            }
        }
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public long getLastHeartBeatTime() {
        return mLastHeartBeatTime;
    }

    /**
     * Each call decrements by one, and a request fails on the call after its counter hits 0. With
     * a timeout of 3 it fails on the fourth call. The entry then leaves the table, also when its
     * request has already finished.
     */
    private void checkTimeOut() {
        // Called on the event loop while send() may add entries from another thread; each
        // Hashtable call locks on its own, and the key copy avoids iterating the live table.
        List<Integer> keySet = new ArrayList<Integer>(mTimeOutTable.keySet());
        Iterator<Integer> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            Integer sn = iterator.next();
            int time = mTimeOutTable.get(sn);
            if (time > 0) {
                time--;
                mTimeOutTable.put(sn, time);//sn,(time--)
                Log.e("write", "" + time);
            } else {
                // If the request already finished or was cancelled, only the counter is dropped;
                // otherwise the request gets its failure callback first.
                EzRequest request = mRequestTable.get(sn);
                if (request != null) {
                    request.failed(this);
                    mRequestTable.remove(sn);
                }
                mTimeOutTable.remove(sn);
                Log.e("write", "超时：" + sn);
            }
        }
    }

}
