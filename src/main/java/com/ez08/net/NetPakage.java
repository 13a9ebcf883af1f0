/*
 * Holds one network packet and writes it into a Netty ByteBuf in a layout chosen by flag.
 * Heartbeat and heartbeat-response packets are a single byte. A confirm packet is 9 bytes: flag,
 * 4-byte sn, then 2-byte childFlag and childSn. A data packet repeats that header and adds a
 * length-prefixed UTF-8 action, a content-type byte and length-prefixed content; socketWrite
 * returns false for a null buffer, an unknown flag or a data packet with no action.
 */
package com.ez08.net;

import io.netty.buffer.ByteBuf;

import java.io.UnsupportedEncodingException;

public class NetPakage {
	public static final byte NETPAKAGE_TYPE_DATA = (byte) 0xfe;  // -2
	public static final byte NETPAKAGE_TYPE_CONFIRM = (byte) 0xfd; // -3
	public static final byte NETPAKAGE_TYPE_HEARTBEAT = (byte) 0xfc; // -4
	public static final byte NETPAKAGE_TYPE_HEARTBEAT_RESPONSE = (byte) 0xfb; // -5
	/**
	 * Selects the layout in socketWrite; the default 0 matches no type constant, so such a packet
	 * is never written.
	 */
	public byte flag = 0;
	public int sn = 0;
	public short childFlag = 0;
	public short childSn = 0;
	public String action;
	public byte contentType;
	public byte[] content;
	
	public NetPakage(byte inFlag) {
		flag = inFlag;  
	}

	public NetPakage(byte inFlag, int inSn, String inAction, byte inContentType, byte[] inContent) {
		flag = inFlag;
		sn = inSn;
		childFlag = 0;
		childSn = 0;
		action = inAction;
		contentType = inContentType;
		content = inContent;
	}

	public NetPakage(byte inFlag, int inSn, short inChildFlag, short inChildSn){
		flag = inFlag;
		sn = inSn;
		childFlag = inChildFlag;
		childSn = inChildSn;
	}

	public NetPakage(byte inFlag, int inSn, short inChildFlag, short inChildSn, String inAction, byte inContentType, byte[] inContent) {
		flag = inFlag;
		sn = inSn;
		childFlag = inChildFlag;
		childSn = inChildSn;
		action = inAction;
		contentType = inContentType;
		content = inContent;
	}
	public NetPakage(byte inFlag, int inSn, short inChildFlag, short inChildSn, byte inContentType, byte[] inContent) {
		// Leaves action null, so a DATA packet built here is refused by socketWrite unless action
		// is set afterwards.
		this(inFlag, inSn, inChildFlag, inChildSn, null, inContentType, inContent);
	}
	
	public boolean socketWrite(ByteBuf out){
		if(out == null)
			return false;
			
		if(flag == NETPAKAGE_TYPE_HEARTBEAT || flag == NETPAKAGE_TYPE_HEARTBEAT_RESPONSE){
			out.writeByte(flag); // 1
			return true;
		}
		
		if (flag == NETPAKAGE_TYPE_CONFIRM) {
			out.writeByte(flag); // 1
			out.writeInt(sn); // 4
			out.writeShort(childFlag); // 2
			out.writeShort(childSn); // 2
			return true;
		} 
		
		if(flag == NETPAKAGE_TYPE_DATA){
			out.writeByte(flag); // 1
			out.writeInt(sn); // 4
			out.writeShort(childFlag); // 2
			out.writeShort(childSn); // 2
			// Action must be non-null and non-empty; the empty-string comparison with
			// equalsIgnoreCase is true only for "".
			if(action != null && !"".equalsIgnoreCase(action)){
				try {
					byte[] actionByte = action.getBytes("UTF-8");
					// The prefix counts UTF-8 bytes, not characters, and writeShort keeps only the
					// low 16 bits of the length.
					out.writeShort(actionByte.length); // 2
					out.writeBytes(actionByte);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
			out.writeByte(contentType); // 1
			// Example: action "login" (5 bytes) with 10 content bytes totals 1+4+2+2+2+5+1+4+10 =
			// 31 bytes.
			out.writeInt(content.length); // 4
			out.writeBytes(content);
			return true;
		}
		return false;
	}
}
