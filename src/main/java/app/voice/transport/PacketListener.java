package app.voice.transport;

/**
 * 数据包监听
 */
public interface PacketListener {

    /**
     * 处理接收到的数据包
     *
     * @param headBuffer      包的头部
     * @param recvBuffer      包的内容
     * @param offset          包内容在recvBuffer中的起始位置
     * @param receiverSize    包的长度
     * @param requestTypeCode 服务的类型
     */
    void handlePacket(byte[] headBuffer, byte[] recvBuffer, int offset, int receiverSize, int requestTypeCode);
}
