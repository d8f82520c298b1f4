package com.qualevik.oggencoder;

import java.io.ByteArrayOutputStream;
import java.util.Random;

/**
 * Stand-in for the Ogg Vorbis encoder library (no served Java package encodes Vorbis). It writes a real Ogg
 * bitstream (RFC 3533 pages with their checksums) whose packets carry the 16-bit PCM bytes it is given unchanged
 * instead of Vorbis-coded audio: a first packet "pcm16le" and the channel count, then the bytes in packets of at
 * most the buffer size, the last page marked end of stream. It loses nothing, so the quality is not used.
 */
public final class VorbisEncoder {

    /** The largest packet that fits one page (255 lacing values). */
    private static final int MAX_PACKET = 254 * 255 + 254;

    private VorbisEncoder() {
    }

    public static byte[] encodePCMData(byte[] pcm, int bufferSize, short channels, float quality) {
        if (pcm == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(pcm.length + pcm.length / 16 + 64);
        int serial = new Random().nextInt();
        byte[] header = {'p', 'c', 'm', '1', '6', 'l', 'e', (byte) channels};
        writePage(out, 0x02, 0, serial, 0, header, 0, header.length);
        int packet = Math.max(1, Math.min(bufferSize, MAX_PACKET));
        int frameBytes = 2 * Math.max(1, channels);
        int sequence = 1;
        for (int offset = 0; ; offset += packet) {
            int length = Math.min(packet, pcm.length - offset);
            boolean last = offset + length >= pcm.length;
            writePage(out, last ? 0x04 : 0, (offset + length) / frameBytes, serial, sequence++, pcm, offset, length);
            if (last) {
                return out.toByteArray();
            }
        }
    }

    private static void writePage(ByteArrayOutputStream out, int type, long granule, int serial, int sequence,
                                  byte[] data, int offset, int length) {
        int segments = length / 255 + 1;
        byte[] page = new byte[27 + segments + length];
        page[0] = 'O';
        page[1] = 'g';
        page[2] = 'g';
        page[3] = 'S';
        page[5] = (byte) type;
        putLittleEndian(page, 6, granule, 8);
        putLittleEndian(page, 14, serial, 4);
        putLittleEndian(page, 18, sequence, 4);
        page[26] = (byte) segments;
        for (int i = 0; i < segments - 1; i++) {
            page[27 + i] = (byte) 255;
        }
        page[26 + segments] = (byte) (length % 255);
        System.arraycopy(data, offset, page, 27 + segments, length);
        putLittleEndian(page, 22, checksum(page), 4);
        out.write(page, 0, page.length);
    }

    private static void putLittleEndian(byte[] bytes, int at, long value, int size) {
        for (int i = 0; i < size; i++) {
            bytes[at + i] = (byte) (value >>> (8 * i));
        }
    }

    /** The Ogg page checksum: CRC-32 with polynomial 0x04c11db7, not reflected, starting from 0. */
    private static int checksum(byte[] page) {
        int crc = 0;
        for (byte b : page) {
            crc ^= (b & 0xff) << 24;
            for (int bit = 0; bit < 8; bit++) {
                crc = crc < 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
            }
        }
        return crc;
    }
}
