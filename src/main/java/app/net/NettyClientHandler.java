/*
 * Last inbound handler of the client pipeline. It relays channel activation and closure to the
 * listener, swallows "pong" heartbeat replies and forwards every other decoded text frame. When
 * the idle handler reports no writes, it sends a "ping$$" heartbeat. The listener may be null, in
 * which case events are only logged.
 */
package app.net;

import com.obbefen.iot.access.common.Logger;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

public class NettyClientHandler extends SimpleChannelInboundHandler<String> {

    private final static String TAG = "c";
    private final ConnectionListener listener;

    public NettyClientHandler(ConnectionListener listener){
        this.listener = listener;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        Logger.info(TAG, "channelActive");
        if (null != listener){
            listener.onConnected();
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Logger.error(TAG, "channelInactive");
        if(null != listener){
            listener.onDisconnected();
        }
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, String msg) {
        // Frames arrive with the "$$" delimiter already stripped, so a heartbeat reply compares
        // equal to plain "pong".
        if(msg.equals("pong")){
            Logger.info(TAG, "pong");
            return;
        }
        if(null != listener){
            listener.onMessage(msg);
        }
    }

    /**
     * 空闲状态事件：写空闲时发送心跳
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            if (event.state() == IdleState.READER_IDLE) {
                // 如果读通道处于空闲状态，说明没有接收到心跳命令
            } else if (event.state() == IdleState.WRITER_IDLE) {
                Logger.info(TAG, "ping");
                // The delimiter is written by hand here because the string encoder adds none; in
                // this pipeline the event fires after 180 seconds without writes.
                ctx.channel().writeAndFlush("ping$$");
            } else if (event.state() == IdleState.ALL_IDLE) {
            }
        }
        // Passes every event on, including the ones handled above.
        super.userEventTriggered(ctx, evt);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        Logger.error(TAG, "exceptionCaught: " + cause.toString());
    }
}
