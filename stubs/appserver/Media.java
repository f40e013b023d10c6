// Stand-in for the app server's media: audio and placeholder pictures made here, nothing fetched.
package appserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Bodies the server sends: a sine tone as WAV (chapters), MPEG-1 Layer III frames holding one
 * steady tone (live segments, replays) and a one-colour PNG. Every body can be read at any
 * offset, so byte ranges cost nothing.
 */
final class Media {

	/** A body of known length whose bytes can be read from any position. */
	abstract static class Body {
		final String type;
		final long length;

		Body(String type, long length) {
			this.type = type;
			this.length = length;
		}

		abstract void read(long pos, byte[] buf, int len);
	}

	// ---- WAV: 8 kHz, 16 bit, mono sine ----

	static final int WAV_RATE = 8000;

	static Body wav(final int seconds, final double freq) {
		final long data = (long) seconds * WAV_RATE * 2;
		final byte[] head = wavHeader((int) data);
		return new Body("audio/wav", 44 + data) {
			void read(long pos, byte[] buf, int len) {
				for (int i = 0; i < len; i++, pos++) {
					if (pos < 44) {
						buf[i] = head[(int) pos];
					} else {
						long n = (pos - 44) / 2;
						int s = (int) Math.round(Math.sin(2 * Math.PI * freq * n / WAV_RATE) * 9000);
						buf[i] = (byte) (((pos - 44) & 1) == 0 ? s : s >> 8);
					}
				}
			}
		};
	}

	private static byte[] wavHeader(int data) {
		byte[] h = new byte[44];
		put(h, 0, "RIFF");
		le(h, 4, 36 + data, 4);
		put(h, 8, "WAVEfmt ");
		le(h, 16, 16, 4);
		le(h, 20, 1, 2); // PCM
		le(h, 22, 1, 2); // mono
		le(h, 24, WAV_RATE, 4);
		le(h, 28, WAV_RATE * 2, 4);
		le(h, 32, 2, 2);
		le(h, 34, 16, 2);
		put(h, 36, "data");
		le(h, 40, data, 4);
		return h;
	}

	private static void put(byte[] b, int off, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[off + i] = (byte) s.charAt(i);
		}
	}

	private static void le(byte[] b, int off, int v, int n) {
		for (int i = 0; i < n; i++) {
			b[off + i] = (byte) (v >> (8 * i));
		}
	}

	// ---- MP3: MPEG-1 Layer III, 48 kHz, 32 kbit/s, mono; 96-byte frames of 24 ms ----

	static final int FRAME_BYTES = 96;
	static final int FRAME_MS = 24;

	/**
	 * frames MP3 frames of a tone at (line + 0.5) * 48000 / 1152 Hz (line 4..9: 188-396 Hz).
	 */
	static Body mp3(final long frames, int line) {
		final byte[][] two = toneFrames(line);
		return new Body("audio/mpeg", frames * FRAME_BYTES) {
			void read(long pos, byte[] buf, int len) {
				for (int i = 0; i < len; i++, pos++) {
					long f = pos / FRAME_BYTES;
					buf[i] = two[(int) (f & 1)][(int) (pos % FRAME_BYTES)];
				}
			}
		};
	}

	/**
	 * The two frames that repeat: each granule's spectrum is one quantised line (value 1), its
	 * sign following a steady sine (period four granules), so the decoder's overlap-add gives a
	 * plain tone. No bit reservoir; the rest of each frame is zero ancillary data.
	 */
	static byte[][] toneFrames(int line) {
		// sign per granule: line of even index in its subband advances 90 degrees, odd 270
		boolean[] neg = (line % 18) % 2 == 0 ? new boolean[] { false, true, true, false }
				: new boolean[] { false, false, true, true };
		byte[][] ret = new byte[2][];
		for (int f = 0; f < 2; f++) {
			ret[f] = frame(line, neg[2 * f], neg[2 * f + 1]);
		}
		return ret;
	}

	private static byte[] frame(int line, boolean neg0, boolean neg1) {
		int pair = line / 2;
		int bigValues = pair + 1;
		// table 1: (0,0) "1", (1,0) "01", (0,1) "001", each non-zero value then a sign bit
		int part23 = pair + ((line & 1) == 0 ? 2 : 3) + 1;
		Bits b = new Bits(FRAME_BYTES);
		// header: sync, MPEG-1, layer III, no CRC, 32 kbit/s, 48 kHz, no padding, mono
		b.put(0xFFFB, 16);
		b.put(0x14, 8);
		b.put(0xC0, 8);
		// side info (17 bytes): main_data_begin 0, private bits, scfsi
		b.put(0, 9);
		b.put(0, 5);
		b.put(0, 4);
		for (int gr = 0; gr < 2; gr++) {
			b.put(part23, 12);
			b.put(bigValues, 9);
			b.put(200, 8); // global_gain (about -15 dBFS)
			b.put(0, 4); // scalefac_compress: no scale factors
			b.put(0, 1); // long blocks
			b.put(1, 5);
			b.put(1, 5);
			b.put(1, 5); // table_select: table 1 everywhere
			b.put(0, 4);
			b.put(0, 3); // region counts
			b.put(0, 3); // preflag, scalefac_scale, count1table_select
		}
		// main data: granule 0, then granule 1
		for (int gr = 0; gr < 2; gr++) {
			for (int p = 0; p < pair; p++) {
				b.put(1, 1);
			}
			if ((line & 1) == 0) {
				b.put(1, 2); // "01"
			} else {
				b.put(1, 3); // "001"
			}
			b.put((gr == 0 ? neg0 : neg1) ? 1 : 0, 1);
		}
		return b.buf;
	}

	private static class Bits {
		final byte[] buf;
		int pos = 0;

		Bits(int size) {
			buf = new byte[size];
		}

		void put(int value, int n) {
			for (int i = n - 1; i >= 0; i--, pos++) {
				if (((value >> i) & 1) != 0) {
					buf[pos >> 3] |= 0x80 >> (pos & 7);
				}
			}
		}
	}

	// ---- PNG: one colour, picked from the name ----

	private static final int[] PALETTE = { 0xE57373, 0xF06292, 0xBA68C8, 0x9575CD, 0x7986CB, 0x64B5F6,
			0x4FC3F7, 0x4DD0E1, 0x4DB6AC, 0x81C784, 0xAED581, 0xFFB74D };

	static byte[] png(String name, int w, int h) {
		int rgb = PALETTE[(name.hashCode() & 0x7fffffff) % PALETTE.length];
		try {
			byte[] row = new byte[1 + w * 3]; // filter 0, then RGB
			for (int x = 0; x < w; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(idat);
			for (int y = 0; y < h; y++) {
				z.write(row);
			}
			z.close();
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream ih = new DataOutputStream(ihdr);
			ih.writeInt(w);
			ih.writeInt(h);
			ih.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bit RGB
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(out);
			o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(o, "IHDR", ihdr.toByteArray());
			chunk(o, "IDAT", idat.toByteArray());
			chunk(o, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("ISO-8859-1"));
		crc.update(data);
		o.writeInt(data.length);
		o.writeBytes(type);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}
}
