/*
 * Looks up a server address over HTTP with the login id, then opens one TCP connection to it
 * through Netty and exchanges UTF-8 text frames ended by "$$". Callers set the login id, call
 * connect, then use sendMessage and disconnect, which both act on the channel stored by the last
 * successful connect. Connection events and received messages reach the listener through
 * NettyClientHandler, which also sends heartbeats.
 */
package app.net;

import android.text.TextUtils;

import com.obbefen.iot.access.common.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

import org.json.JSONObject;

public class SocketClient {

    private final static String TAG = "b";

    private final ConnectionListener listener;
    private Channel channel;
    private NioEventLoopGroup eventLoopGroup;
    /**
     * Sent as the id parameter of the address lookup, so it must be set before connect.
     */
    private String loginId;

    public void setLoginId(String id){
        this.loginId = id;
    }

    public SocketClient(ConnectionListener socketListener){
        this.listener = socketListener;
    }

    /**
     * Blocks on a synchronous POST and reads data.ip and data.port from the JSON body; any
     * failure, such as a body without a data object, is caught and yields null.
     */
    private ServerInfo requestServerInfo(String id){
        ServerInfo si = null;
        try {
            Response response = OkHttpUtils
                .post()
                .url("https://signal.example/connect/signal/login")
                .addParams("id", id)
                .build()
                .execute();
            if (response == null) {
                return si;
            }
            String body = response.body().string();
            JSONObject jsonObject = new JSONObject(body);
            JSONObject data = jsonObject.getJSONObject("data");
            String ip = data.getString("ip");
            int port = data.getInt("port");
            si = new ServerInfo();
            try {
                si.setIp(ip);
                si.setPort(port);
            }catch (Exception ignore){

            }
        } catch (Exception ignore) {
        }
        return si;
    }

    /**
     * Returns true only when the lookup gave a non-empty host and a positive port and the TCP
     * connect finished; for example a port of 0 returns false before any event loop group is
     * created.
     */
    public boolean connect(){
        AtomicBoolean result = new AtomicBoolean(false);
        ServerInfo si = requestServerInfo(this.loginId);
        if (null == si) {
            return false;
        }
        String ip = si.getIp();
        int  port  = si.getPort();
        if(TextUtils.isEmpty(ip) || port <= 0){
            return false;
        }
        NioEventLoopGroup group = new NioEventLoopGroup();
        try{
            Bootstrap b = new Bootstrap();
            b.group(group)
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .option(ChannelOption.SO_KEEPALIVE, true)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch){
                            ChannelPipeline pipeline = ch.pipeline();
                            // 以("$$")为结尾分割的解码器
                            final String delimiter = "$$";
                            ByteBuf delimitedBuf = Unpooled.copiedBuffer(delimiter.getBytes(CharsetUtil.UTF_8));
                            // Added first so raw bytes are split on "$$" before string decoding; a
                            // frame longer than 2*1024*1024 = 2097152 bytes is rejected by the
                            // decoder with an exception.
                            pipeline.addFirst("delimiterBasedFrameDecoder",new DelimiterBasedFrameDecoder(2*1024*1024, delimitedBuf));
                            // 字符串解码和编码
                            pipeline.addLast("decoder", new StringDecoder(CharsetUtil.UTF_8));
                            pipeline.addLast("encoder", new StringEncoder(CharsetUtil.UTF_8));
                            // 空闲检测：190 秒读空闲，180 秒写空闲（写空闲时发送 ping）
                            pipeline.addLast("idleStateHandler", new IdleStateHandler(190, 180, 0, TimeUnit.SECONDS));
                            // 客户端的逻辑
                            pipeline.addLast("clientHandler", new NettyClientHandler(listener));
                        }
                    });
            // sync blocks until the connect attempt ends and rethrows its failure, which the catch
            // below turns into a false result.
            ChannelFuture f = b.connect(ip, port).sync(); // 连接服务端
            f.channel().closeFuture();
            channel = f.channel();
            // A group kept from an earlier successful connect is shut down, closing its channels,
            // and the new group takes its place.
            if (eventLoopGroup != null) {
                eventLoopGroup.shutdownGracefully();
            }
            eventLoopGroup = group;
            result.set(true);
        }catch (Exception e){
            Logger.debug(TAG, e.toString());
            // On failure the new group is released so its threads do not linger.
            group.shutdownGracefully();
        }
        return result.get();
    }

    /**
     * This closes the current connection, if any. The listener then hears onDisconnected.
     */
    public void disconnect(){
        if(null != channel){
            channel.close();
        }
    }

    public boolean sendMessage(final String msg){
        // Returns false without writing when there is no channel, it is closed, or its outbound
        // buffer is above the writability limit.
        if(null == channel || !channel.isActive()){
            return false;
        }
        if(!channel.isWritable()){
            return false;
        }
        try {
            // Appends the delimiter the server splits on, so sendMessage("hi") writes hi$$; sync
            // waits for the write to finish and any failure becomes false.
            channel.writeAndFlush(msg + "$$").sync();
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }
}
