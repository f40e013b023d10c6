/*
 * Plays a live RTMP audio stream over one TCP socket. runTask resolves the server and connects to
 * it, performs the handshake, and sends the connect, bandwidth, createStream, ping and play
 * messages that PlaybackEngine builds. It then loops reading chunks, parsing each chunk header
 * byte by byte and keeping each chunk stream's length and type in StreamIDBuf so that compressed
 * headers (fmt 10 and 11) can reuse them. Audio (type 8) and aggregate (type 22) messages yield
 * payloads that are queued on the DataSupportLiveThread and, while recording, written to its
 * record thread; engine fields carry the format, timestamp and byte count. The method polls
 * dthread.isStop() between steps and returns 0 on stop or normal end, -1 on errors or oversized
 * bodies, and -2 for an unsupported first audio format.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.SolteTro_ItemPayload;
import InternetRadio.all.bean.SolteTro_StreamID;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

public class RtmpProtocolThread {
	/**
	 * Static, so it is shared by every call of runTask on any thread. It flips on each non-empty
	 * lookup of a custom station.
	 */
	private static int getAddressbyName = 0;
	
	/**
	 * Blocks the calling thread until it is stopped or fails. Every return path, and a break out
	 * of the read loop, closes the socket and both streams first.
	 */
	@SuppressLint({"UseValueOf", "UseValueOf", "UseValueOf", "UseValueOf", "UseValueOf", "UseValueOf"})
	public static int runTask(PlaybackEngine engine, PlayEngineData playData, DataSupportLiveThread dthread) {
		LogUtils.DebugLog("PlayEngineManager RTMPProtocolThread run begin ");

		int chunkStdHeader = 0;
		int bodySize = 0;
		int recvLen = 0;

		int messageTypeID=0;

		engine.rtmpProtocol =1;
		Socket socket = null;
		InetAddress serverAddr = null;

		byte[] amf = null;
		byte[] amf_part = null;
		byte[] amf_partHeader = null;

		byte[] sendPlay = null;
		byte[] sendPlayHeader = null;
		byte[] sendPlayHeader2 = null;
		
		DataInputStream dis = null;
		OutputStream output = null;

		CommUtils.setThreadPrioritySecHigh();
		
		try {
			engine.DemandSendMsgToUI(1000, 1, 1);
			String sip = null;
			
			// Only custom stations are resolved through getIPbyServer. An empty result leaves
			// m_address as it was, and InetAddress.getByName then resolves it.
			if (!engine.isFromSrvRadio()) {
				LogUtils.DebugLog("PlayEngineManager Rtmp_Protocol 使用自定义电台");
				sip = PlaybackEngine.getIPbyServer(playData.m_address);
				if (!TextUtils.isEmpty(sip)) {
					playData.m_address = sip;
					// Because of the toggle, m_host takes the resolved address only on the first,
					// third, fifth and later odd-numbered lookups across calls.
					if (getAddressbyName == 0) {
						getAddressbyName = 1;
						playData.m_host = sip;
					} else {
						getAddressbyName = 0;
					}
				}
			}

			serverAddr = InetAddress.getByName(playData.m_address);
			socket = new Socket();
			InetSocketAddress isa = new InetSocketAddress(serverAddr.getHostAddress(),
					CommUtils.convert2int(playData.m_port));
			// The 15-second connect timeout and read timeout mean that a stalled server makes a
			// read throw. The catch block then turns that into -1.
			socket.connect(isa, 15000);
			socket.setSoTimeout(15000);
			socket.setKeepAlive(true);
			output = socket.getOutputStream();
			dis = new DataInputStream(socket.getInputStream());

			if (dthread.isStop()) {
				socket.close();
				dis.close();
				output.close();
				return 0;
			}

			LogUtils.DebugLog("PlayEngineManager RTMPProtocol handshake m_port " + playData.m_port);

			byte[] handshakeMsg = engine.GetHandShakeMsg();

			// Handshake: the engine's opening bytes are written, then the server's one version
			// byte and two 1536-byte blocks are read in that order.
			output.write(handshakeMsg);
			dis.read(); 
			byte[] serverData1 = new byte[1536];
			dis.readFully(serverData1); 
			byte[] serverData2 = new byte[1536];
			dis.readFully(serverData2); 

			engine.DemandSendMsgToUI(1000, 1, 2);
			LogUtils.DebugLog("PlayEngineManager GetAMFConnection playData.m_tcUrl " + playData.m_tcUrl
					+ " playData.m_appPath = " + playData.m_appPath);
			amf = engine.GetAMFConnection(playData.m_tcUrl, playData.m_appPath);
			// The server blocks go to the engine before serverData1 is echoed back to the server,
			// which completes the handshake.
			engine.GetHandShakeServerData(serverData1, serverData2);
			
			output.write(serverData1);
			byte[] sendConnectionHeader = engine.GetSendConnectionHeader();
			
			output.write(sendConnectionHeader);
			// Sends the connect command in parts. The loop depends on GetAMFConPart lowering
			// engine.rtmpBodySize; once it reaches 0, the last part goes out without a following
			// part header.
			while (true) {
				if (dthread.isStop()) {
					socket.close();
					dis.close();
					output.close();
					return 0;
				}
				
				amf_part = engine.GetAMFConPart(amf);
				output.write(amf_part);

				if (engine.rtmpBodySize == 0) break;
				amf_partHeader = engine.GetAMFConPartHeader();
				output.write(amf_partHeader);	
			}

			// Discards the server's replies to connect. A read returning fewer than 1024 bytes is
			// taken as the end of that burst.
			while (true) {
				if (dthread.isStop()) {
					socket.close();
					dis.close();
					output.close();
					return 0;
				}
				byte[] buf = new byte[1024];
				int ret = dis.read(buf);	

				LogUtils.DebugLog("PlayEngineManager read ret=" + ret);

				if(ret<1024)
					break;
			}
		
			if (dthread.isStop()) {
				socket.close();
				dis.close();
				output.close();
				return 0;
			}
			LogUtils.DebugLog("PlayEngineManager GetSendServerBW");
			// For each command the header is written before its body, and the three commands are
			// sent back to back with no reply read in between.
			byte[] sendServerBW = engine.GetSendServerBW();
			byte[] sendServerBWHeader = engine.GetSendServerBWHeader();

			output.write(sendServerBWHeader);
			output.write(sendServerBW);
			
			LogUtils.DebugLog("PlayEngineManager GetSendServerBW 2");

			byte[] sendCreateStream = engine.GetAMFCreateStream();
			byte[] sendCreateStreamHeader = engine.GetSendStreamHeader();

			output.write(sendCreateStreamHeader);
			output.write(sendCreateStream);
			
			LogUtils.DebugLog("PlayEngineManager GetSendServerBW 3");
			
			byte[] sendPing = engine.GetSendPing();
			byte[] sendPingHeader = engine.GetSendPingHeader();

			output.write(sendPingHeader);
			output.write(sendPing);

			LogUtils.DebugLog("PlayEngineManager GetSendServerBW 4");
			int bodySizeServerBW = 0;

			if (dthread.isStop()) {
				socket.close();
				dis.close();
				output.close();
				return 0;
			}

			// Reads one reply chunk. Its first byte's top two bits pick how many header bytes
			// follow the length: fmt 00 leaves 5 and fmt 01 leaves 1. Any other fmt leaves 0.
			String recv_s = Integer.toBinaryString(dis.read());
			while (recv_s.length() < 8)
				recv_s = '0' + recv_s;
			String fmt = recv_s.substring(0, 2);
			if (fmt.equals("00"))
				bodySizeServerBW = 5; 
			if (fmt.equals("01"))
				bodySizeServerBW = 1; 

			byte[] tempByte = new byte[3];
			// The 3-byte timestamp is skipped.
			dis.readFully(tempByte); 
			
			String recv_s1 = Integer.toHexString(dis.read());
			while (recv_s1.length() < 2)
				recv_s1 = '0' + recv_s1;
			String recv_s2 = Integer.toHexString(dis.read());
			while (recv_s2.length() < 2)
				recv_s2 = '0' + recv_s2;
			String recv_s3 = Integer.toHexString(dis.read());
			while (recv_s3.length() < 2)
				recv_s3 = '0' + recv_s3;

			// Three bytes become two hex digits each and are parsed as one big-endian number; for
			// example, 00 01 2C gives "00012c", which is 300.
			String recvAMFLen = recv_s1 + recv_s2 + recv_s3; 
			bodySize = Integer.valueOf(recvAMFLen, 16);
			
			LogUtils.DebugLog("PlayEngineManager GetSendServerBW 5 " + bodySizeServerBW);
			byte[] amfBuf = new byte[bodySizeServerBW];
			dis.readFully(amfBuf);

			
			LogUtils.DebugLog("PlayEngineManager GetSendServerBW 6" + bodySize);
			// The body is capped at 50000 bytes. Above 10000 a single read is made, which may take
			// fewer bytes than the array holds.
			byte[] stdByte = new byte[Math.min(bodySize, 50000)];
			if (bodySize > 10000) {
				dis.read(stdByte);
			} else {
				dis.readFully(stdByte);
			}

			LogUtils.DebugLog("PlayEngineManager GetSendPlayHeader playData.m_playPara =" + playData.m_playPara);
			sendPlay = engine.GetSendPlay(playData.m_playPara);
			sendPlayHeader = engine.GetSendPlayHeader();
			sendPlayHeader2 = engine.GetSendPlayHeader2();

			output.write(sendPlayHeader);
			output.write(sendPlay);
			output.write(sendPlayHeader2);
			
			byte[] recv_amf_header = new byte[3];
			
			// Timestamp state is reset before play so that it starts fresh for this stream.
			engine.AACTimeLastStamp = 0;
			// Maps each 6-bit chunk stream id, held as a bit string, to the last length and
			// message type seen on it. Entries are unique because one is added only when no match
			// exists.
			Vector<SolteTro_StreamID> StreamIDBuf = new Vector<SolteTro_StreamID>();

			engine.DemandSendMsgToUI(1000, 1, 3);
			while (true) {
				if (dthread.isStop()) {
					socket.close();
					dis.close();
					output.close();
					return 0;
				}

				// a chunk of a stream not seen before keeps this byte as its type
				messageTypeID = dis.read();
				// Splits the basic header: the top two bits are the fmt and the low six are the
				// chunk stream id. For example, 0x43 gives "01000011", so fmt is "01" and the id
				// is "000011".
				String value = Integer.toBinaryString(messageTypeID);
				while (value.length() < 8)
					value = '0' + value;

				String headerNum = value.substring(0, 2); 
				String streamID_s = value.substring (2,8);		
				chunkStdHeader = 0;
				boolean isJump = false;
				// fmt 00 carries a 4-byte message stream id after the type, read later through
				// chunkStdHeader. fmt 01 has none, so it reads 0 extra bytes.
				if (headerNum.equals("00")) {
					chunkStdHeader = 4; 
				}
				if (headerNum.equals("01")) {
					chunkStdHeader = 0; 
				}
				if (headerNum.equals("10")) {
					isJump = true;
					chunkStdHeader = 0; 
					// fmt 10 carries only a timestamp delta. In AAC mode it is parsed into
					// AACTimeStamp; otherwise its three bytes are skipped.
					if (engine.m_audioMode == 1001) {
										
						recv_s1 = Integer.toHexString(dis.read());
						while (recv_s1.length() < 2)
							recv_s1 = '0' + recv_s1;
						recv_s2 = Integer.toHexString(dis.read());
						while (recv_s2.length() < 2)
							recv_s2 = '0' + recv_s2;
						messageTypeID = dis.read();
						recv_s3 = Integer.toHexString(messageTypeID);
						while (recv_s3.length() < 2)
							recv_s3 = '0' + recv_s3;
						String recvTimeStamp = recv_s1 + recv_s2 + recv_s3; 
						engine.AACTimeStamp = Long.valueOf(recvTimeStamp, 16);
						
					} else {	
												
						dis.readFully(recv_amf_header); 
					}
					// fmt 10 and 11 reuse the length and type stored for this chunk stream,
					// because their headers carry none.
					for (int i = 0; i < StreamIDBuf.size(); i++) {
						if (StreamIDBuf.get(i).StreamID.equals(streamID_s)) {
							bodySize = StreamIDBuf.get(i).metaLen;
							messageTypeID = StreamIDBuf.get(i).type;
						}
					}
					
					
					// A small audio timestamp delta becomes engine.timeStamp, which AAC mode later
					// copies into each queued payload.
					if (messageTypeID == 8 && engine.AACTimeStamp < 500) {
						engine.timeStamp = (int)engine.AACTimeStamp;
					}
				}
				if (headerNum.equals("11")) {
					isJump = true;
					chunkStdHeader = 0; 
					for (int i = 0; i < StreamIDBuf.size(); i++) {
						if (StreamIDBuf.get(i).StreamID.equals(streamID_s)) {
							bodySize = StreamIDBuf.get(i).metaLen;
							messageTypeID = StreamIDBuf.get(i).type;
						}
					}
				}
				// fmt 00 and 01 carry a full header: 3 timestamp bytes, 3 length bytes, then the
				// type byte.
				if (!isJump) {	
	
					if (engine.m_audioMode == 1001) {
						
						recv_s1 = Integer.toHexString(dis.read());
						while (recv_s1.length() < 2)
							recv_s1 = '0' + recv_s1;
						recv_s2 = Integer.toHexString(dis.read());
						while (recv_s2.length() < 2)
							recv_s2 = '0' + recv_s2;
						recv_s3 = Integer.toHexString(dis.read());
						while (recv_s3.length() < 2)
							recv_s3 = '0' + recv_s3;
						String recvTimeStamp = recv_s1 + recv_s2+ recv_s3; 
						engine.AACTimeStamp = Long.valueOf(recvTimeStamp, 16);
					} else {
						
						dis.readFully(recv_amf_header); 
					}
	
				
					recv_s1 = Integer.toHexString(dis.read()); 
					while (recv_s1.length() < 2)
						recv_s1 = '0' + recv_s1;
					recv_s2 = Integer.toHexString(dis.read());
					while (recv_s2.length() < 2)
						recv_s2 = '0' + recv_s2;
					recv_s3 = Integer.toHexString(dis.read());
					while (recv_s3.length() < 2)
						recv_s3 = '0' + recv_s3;
					String recvPayloadLen = recv_s1 + recv_s2 + recv_s3;

					bodySize = Integer.valueOf(recvPayloadLen, 16);
					// Message Type ID
					messageTypeID = dis.read();
					
					if (messageTypeID == 8 && engine.AACTimeStamp < 500) {
						engine.timeStamp = (int)engine.AACTimeStamp;
					}
					boolean bodyFlag = false;
					// Records this header's length and type so that later fmt 10 and 11 chunks on
					// the same stream can use them.
					for (int i = 0; i < StreamIDBuf.size(); i++) {
						if (StreamIDBuf.get(i).StreamID.equals(streamID_s)) {
							StreamIDBuf.get(i).metaLen = bodySize;
							StreamIDBuf.get(i).type = messageTypeID;
							bodyFlag = true;
						}
					}
					if (!bodyFlag) {
						SolteTro_StreamID streamIDtmp = new SolteTro_StreamID();
						streamIDtmp.StreamID = streamID_s;
						streamIDtmp.metaLen = bodySize;
						streamIDtmp.type = messageTypeID;
						StreamIDBuf.add(streamIDtmp);
					}
				}
				// An aggregate body is a run of FLV-style tags. Each is consumed in turn while
				// recvLen, counting the bytes taken, stays below bodySize.
				if (messageTypeID == 22) { 
					recvLen = 0;
					int elsevar = 0;
					byte[] bandwidthByte = new byte[7];
					byte[] peerBandwidthByte = new byte[3];
					if (engine.timeStamp == 0) {
						engine.timeStamp = 23;
					}
					while (recvLen < bodySize) {
						if (dthread.isStop()) {
							break;
						}
											
						// Skips bytes until an audio tag type byte (8) appears. Skipped bytes do
						// not count toward recvLen, and end of stream throws EOFException.
						while (true) {
							if (dthread.isStop()) {
								break;
							}
							elsevar = dis.read();
							if (elsevar < 0) {
								throw new EOFException();
							}
							if (elsevar == 8) {
								break;
							}	
						}
						recvLen = recvLen + 1;
						
						
						// The 3-byte big-endian data size of this tag, decoded the same way as the
						// chunk length.
						String aacRecv_s1 = Integer.toHexString(dis.read());
						while (aacRecv_s1.length() < 2)
							aacRecv_s1 = '0' + aacRecv_s1;
						String aacRecv_s2 = Integer.toHexString(dis.read());
						while (aacRecv_s2.length() < 2)
							aacRecv_s2 = '0' + aacRecv_s2;
						String aacRecv_s3 = Integer.toHexString(dis.read());
						while (aacRecv_s3.length() < 2)
							aacRecv_s3 = '0' + aacRecv_s3;
						recvLen = recvLen + 3;
							
						
						String aacRecvAMFLen = aacRecv_s1 + aacRecv_s2 + aacRecv_s3; 
						int bodySize_aac = Integer.valueOf(aacRecvAMFLen, 16);

						
						// Seven bytes follow the data size: a 4-byte timestamp and a 3-byte stream
						// id, both discarded.
						dis.readFully(bandwidthByte); 
						recvLen = recvLen + 7;
						
						// The first data byte is the FLV audio tag header. It is passed to
						// writeFile and counted inside bodySize_aac.
						int valueIntCopy = dis.read();
						if (bodySize_aac < 0) {
							socket.close();
							dis.close();
							output.close();
							return -1;
						}

						// An empty tag has only its 4-byte trailing size left. The byte read into
						// valueIntCopy was its first byte, so 3 remain.
						if (bodySize_aac == 0) {
							
							dis.readFully(peerBandwidthByte); 
							recvLen = recvLen + 4;

						} else {
							if (bodySize_aac > 50000) {
								socket.close();
								dis.close();
								output.close();
								return -1;
							} else {
								// Holds the data without the header byte already read. A data size
								// over 50000 ends the session with -1 before any allocation.
								byte[] aacbBuf1 = new byte[bodySize_aac - 1];
								dis.readFully(aacbBuf1);

								recvLen = recvLen + bodySize_aac;
															
								if (elsevar == 8) {
									engine.m_capacity  += bodySize_aac - 1;
									engine.sendCapacityToUI(engine.m_capacity );
									SolteTro_ItemPayload itemPay = new SolteTro_ItemPayload();				
									itemPay.data = aacbBuf1;
									itemPay.errorcode = 0;
									// Payloads whose getLen() is 16 or less are neither recorded
									// nor queued, though they still count toward m_capacity.
									if (itemPay.getLen() > 16) { 
										if (dthread.recordThread != null && dthread.recordThread.isRecord()) { 	

											if (engine.m_audioMode == 1000) {
												engine.timeStamp = 26;
											}

											dthread.recordThread.writeFile(aacbBuf1,
													bodySize_aac, valueIntCopy, engine.timeStamp);
										}	

										if (engine.m_audioMode == 1000) {
											itemPay.timeStamp = 26L; 
										}
										// In AAC mode the payload keeps its default timestamp if
										// engine.timeStamp is negative.
										if (engine.m_audioMode == 1001) {
											if(engine.timeStamp >= 0)
												itemPay.timeStamp = engine.timeStamp;
										}

										dthread.addItemPayload(itemPay);
									}
									if (dthread.isStop()) {
										break;
									}
	
								}

								// Skips bytes until a zero byte (or end of stream); that zero is
								// taken as the first byte of the trailing tag size, and 3 more
								// follow.
								int errorData = dis.read();
								while (errorData > 0) {
									errorData = dis.read();
								}

								dis.readFully(peerBandwidthByte);
								// For a tag with 200 data bytes, recvLen grows by 1 + 3 + 7 + 200
								// + 4 = 215, the tag header, data and trailing size.
								recvLen = recvLen + 4;
							}
						}

					}

				} else if (messageTypeID == 8) { 
					
					
					int bodySizeCopy = bodySize; 
					// Only fmt 00 leaves the 4-byte message stream id unread at this point.
					if (!isJump && chunkStdHeader > 0) {
						byte chunkStdHeader_b[] = new byte[chunkStdHeader];
						dis.readFully(chunkStdHeader_b); 
					}

					if (bodySize == 0) {
						
						continue;
					}
					if (bodySize > 50000) {
						socket.close();
						dis.close();
						output.close();
						return -1;
					}
					// The first body byte is the FLV audio tag header: sound format, rate, sample
					// size and channel bits.
					int elsevar = dis.read();
					int elsevarCopy = elsevar; 
					if (dthread.isStop()) {
						break;
					}

					// Only the first audio message configures the engine. Its format nibble 0010
					// selects MP3 (mode 1000) and 1010 selects AAC (mode 1001); anything else
					// returns -2.
					if (dthread.m_getInitPara == 0) {
						dthread.m_getInitPara = 1;
						String para = Integer.toBinaryString(elsevar);
						while (para.length() < 8)
							para = '0' + para;
						String flvtype = para.substring(0, 4);
						if (!(flvtype.equals("0010")) && !(flvtype.equals("1010"))) {
							socket.close();
							dis.close();
							output.close();
							return -2;
						}

						engine.heartPara.container = "amf";
						if (flvtype.equals("0010")) { 
							engine.heartPara.audio_Content = "mp3";
							engine.m_audioMode = 1000;
						}
						if (flvtype.equals("1010")) { 
							engine.heartPara.audio_Content = "aac";
							engine.m_audioMode = 1001;
						}

						dthread.notifyHaveDataType(engine.m_audioMode);
						LogUtils.DebugLog("PlayEngineManager playbackEngine.m_audioMode  " + engine.m_audioMode);

						// The two rate bits are passed as text such as "10". A value that matches
						// no case leaves nSamplesPerSec as it was.
						switch (CommUtils.convert2int(para.substring(4, 6))) {
							case 0:
								engine.nSamplesPerSec = 5500;
								break;
							case 1:
								engine.nSamplesPerSec = 11025;
								break;
							case 10:
								engine.nSamplesPerSec = 22050;
								break;
							case 11:
								engine.nSamplesPerSec = 44100;
								break;
						}
						if (CommUtils.convert2int(para.substring(6, 7)) == 0) {
							engine.wBitsPerSample = 8;
						} else {
							engine.wBitsPerSample = 16;
						} 
						if (CommUtils.convert2int(para.substring(7, 8)) == 0) {
							engine.nChannels = 1; 
						} else {
							engine.nChannels = 2;
						}
						// For AAC the first message is taken as the decoder configuration: the
						// packet-type byte, then two bytes read as bits.
						if (engine.m_audioMode == 1001) { 
							elsevar = dis.read(); 
							int aacS0 = elsevar;

							elsevar = dis.read(); 
							int aacS1 = elsevar;
							String aacSeq1 = Integer.toBinaryString(elsevar);
							while (aacSeq1.length() < 8)
								aacSeq1 = '0' + aacSeq1;

							elsevar = dis.read(); 
							int aacS2 = elsevar;
							String aacSeq2 = Integer.toBinaryString(elsevar);
							while (aacSeq2.length() < 8)
								aacSeq2 = '0' + aacSeq2;
							String aacSeq = aacSeq1 + aacSeq2;
							// Within those 16 bits, bits 5–8 are the sampling index and bits 9–12
							// the channel count; the first five bits are skipped. The channel
							// count replaces the value set from the tag header.
							String sample_index = aacSeq.substring(5, 9);
							int intsample_index = Integer.valueOf(sample_index, 2);
							String aacchannel = aacSeq.substring(9, 13);
							engine.nChannels = Integer.valueOf(aacchannel, 2);
							engine.aacSample_Index = intsample_index;
							engine.nChannels_decoder = engine.nChannels;
							// Builds one FLV tag: an 11-byte header (type 8, 3-byte size, 7 zero
							// bytes), then the body, then a 4-byte tag size, giving bodySize + 15
							// bytes.
							engine.flvRealFile = new byte[bodySize + 15]; 
							engine.flvRealFile[0] = 8;
							byte[] tempBodySize = new byte[3];
							int t = bodySize;
							// Writes the size big-endian, so 300 becomes 00 01 2C.
							for (int i = tempBodySize.length - 1; i > -1; i--) {
								Integer tmp = new Integer(t & 0xff);
								tempBodySize[i] = tmp.byteValue();
								t >>= 8;
							}
							engine.flvRealFile[1] = tempBodySize[0];
							
							engine.flvRealFile[2] = tempBodySize[1];
							engine.flvRealFile[3] = tempBodySize[2];
							
							for (int i = 4; i < 11; i++) {
								engine.flvRealFile[i] = 0;
							}
							Integer ttmp = new Integer(elsevarCopy);
							engine.flvRealFile[11] = ttmp.byteValue();
							ttmp = new Integer(aacS0);
							engine.flvRealFile[12] = ttmp.byteValue();
							ttmp = new Integer(aacS1);
							engine.flvRealFile[13] = ttmp.byteValue();

							ttmp = new Integer(aacS2);
							engine.flvRealFile[14] = ttmp.byteValue();

							// The four body bytes already read sit at offsets 11–14; the remaining
							// bodySize - 4 bytes follow from 15.
							if (bodySize - 4 > 0) {
								byte[] aactmp = new byte[bodySize - 4];
								
								dis.readFully(aactmp);	
								System.arraycopy(aactmp, 0, engine.flvRealFile, 15, aactmp.length);
							}
							byte[] tempFrameSize = new byte[4];
							// The trailing size counts header plus body. With bodySize 7 the array
							// holds 22 bytes, and 18 is written at offsets 18–21.
							t = 11 + bodySize ;
							for (int i = tempFrameSize.length - 1; i > -1; i--) {
								Integer tmp = new Integer(t & 0xff);
								tempFrameSize[i] = tmp.byteValue();
								t >>= 8;
							}
							System.arraycopy(tempFrameSize, 0, engine.flvRealFile, 11 + bodySize, tempFrameSize.length);
	
							// The configuration message is stored on the engine but is not queued
							// as a payload.
							continue;
						}
					}
					
					
					// A body holding only the header byte, or none at all, ends the session with
					// -1.
					if ((bodySizeCopy - 1 > 0)) {
						
						if (!dthread.isStop()) {
							byte[] aacbBuf1 = new byte[bodySizeCopy - 1];
							
							dis.readFully(aacbBuf1);
							SolteTro_ItemPayload itemPay = new SolteTro_ItemPayload();				
							itemPay.data = aacbBuf1;
							itemPay.errorcode = 0;
							// Here the header byte is counted, whereas the aggregate path adds
							// bodySize_aac - 1.
							engine.m_capacity += bodySizeCopy;
							engine.sendCapacityToUI(engine.m_capacity );
							if (itemPay.getLen() > 16) {
								if (dthread.recordThread != null && dthread.recordThread.isRecord()) { 	
									if (engine.m_audioMode == 1000) {
										engine.timeStamp = 26;
									}
									dthread.recordThread.writeFile(aacbBuf1,
											bodySizeCopy, elsevarCopy, engine.timeStamp);
								}	

								if (engine.m_audioMode == 1000) {
									itemPay.timeStamp = 26L; 
								}
								if (engine.m_audioMode == 1001) {
									if(engine.timeStamp >= 0)
										itemPay.timeStamp = engine.timeStamp;
								}

								dthread.addItemPayload(itemPay);
							}
							if (dthread.isStop()) {
								break;
							}
						} else {
							break;
						}
					} else {
						socket.close();
						dis.close();
						output.close();
						return -1;
					}
				} else {
					if (dthread.isStop()) {
						break;
					}
					// Other message types: the body is read whole right after its header, with no
					// later chunk headers expected inside it.
					if (chunkStdHeader > 0) {
						byte chunkStdHeader_b[] = new byte[chunkStdHeader];
						dis.readFully(chunkStdHeader_b);
					}

					if (bodySize == 0) { 
						
												
						continue;
					}

					if (bodySize > 50000) {
						socket.close();
						dis.close();
						output.close();
						return -1;
					}

					byte[] read_byte = null;

					if (dthread.isStop()) {
						break;
					}

					// A 6-byte type 4 message is read as a 2-byte event type followed by a 4-byte
					// value. The event type is discarded.
					if (messageTypeID == 4 && bodySize == 6) {

						read_byte = new byte[2];
						dis.readFully(read_byte);
						read_byte = new byte[4];
						dis.readFully(read_byte);

						// A value of 00 00 00 01 gets no reply; any other value is echoed.
						if (read_byte[0] == 0 && read_byte[1] == 0 && read_byte[2] == 0 && read_byte[3] == 1) {

						} else {
							LogUtils.DebugLog("PlayEngineManager sendPing 0x42 00");
							// The reply is written byte by byte: a fmt 01 basic header on chunk
							// stream 2, a zero timestamp, length 6, type 4, event 7, and then the
							// 4 echoed bytes.
							output.write(66); // hex 42
							output.write(0);
							output.write(0);
							output.write(0);
							output.write(0);
							output.write(0);
							output.write(0x06);
							output.write(0x04);
							output.write(0x00);
							output.write(0x07);
							output.write(read_byte);
						}
					} else {
						LogUtils.DebugLog("PlayEngineManager sendPing metaLen " + bodySize);
						// Bodies of every other type are read and dropped so that the next chunk
						// header starts at the right byte.
						byte[] readByte = new byte[bodySize];
						dis.readFully(readByte);
					}

				}

			}

			// Reached only by a break out of the read loop after stop, which is why it returns 0.
			socket.close();
			dis.close();
			output.close();
		} catch (Exception e) {
			// The streams are closed only if the socket was created. Any exception, timeouts
			// included, returns -1.
			if (socket != null) {
				try {
					socket.close();
					if (dis != null) {
						dis.close();
					}
					if (output != null) {
						output.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			} 
			LogUtils.PST(e);
			return -1;
		}
		LogUtils.DebugLog("PlayEngineManager RTMPProtocolThread run end ");
		return 0;
	}
	
}
