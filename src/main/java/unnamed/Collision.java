package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Collision {
    /** Reads a data file of the game whole, so skip and read always take what they ask. */
    public static DataInputStream open(String name) throws IOException {
        InputStream in = Collision.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException("missing " + name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Stops at -1 at the end of the stream, and also on 0.
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // From a byte array, skip and read never come up short mid-file.
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /** Boxes are left, top, right, bottom; the right and bottom edges lie outside. */
    public static boolean overlaps(short[] a, short[] b) {
        // Strict: boxes that only share an edge, such as right 10 and left 10, do not overlap.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }
}
