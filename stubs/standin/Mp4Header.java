// Stand-in media: the header of an MP4 file (no samples), for the material videos the stand-in API host serves and the video editor stand-in's exports.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Mp4Header {

    /** ftyp, then moov with mvhd (length in ms) and one video trak's tkhd (size, no rotation). */
    public static byte[] of(long ms, int width, int height) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0);
            out.writeInt(8 + 108 + 8 + 92);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.write(new byte[12]);
            out.writeInt(1000);
            out.writeInt((int) ms);
            out.writeInt(0x10000);
            out.writeShort(0x100);
            out.write(new byte[10]);
            matrix(out);
            out.write(new byte[24]);
            out.writeInt(2);
            out.writeInt(8 + 92);
            out.writeBytes("trak");
            out.writeInt(92);
            out.writeBytes("tkhd");
            out.writeInt(3);
            out.write(new byte[8]);
            out.writeInt(1);
            out.writeInt(0);
            out.writeInt((int) ms);
            out.write(new byte[16]);
            matrix(out);
            out.writeInt(width << 16);
            out.writeInt(height << 16);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void matrix(DataOutputStream out) throws IOException {
        for (int v : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
            out.writeInt(v);
        }
    }
}
