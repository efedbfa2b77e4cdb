/*
 * Callback for one received packet: header bytes, buffer slice, session id.
 */
package com.zenvivo.recognize.library.protocol;

public interface PacketHandler {


     void handlePacket(byte[] res, byte[] buffer,int start,int len,int sessionId);

}
