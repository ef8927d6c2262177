// Stand-in for Paper (io.github.pilgr:paperdb, not served here): Book.
package io.paperdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** One book: a folder with a file per key. */
public class Book {
    private final File folder;

    Book(File folder) {
        this.folder = folder;
    }

    private File fileOf(String key) {
        try {
            return new File(folder, URLEncoder.encode(key, "UTF-8") + ".pt");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores the value (any object graph, Serializable or not) under the key, replacing the old one. */
    public synchronized <T> Book write(String key, T value) {
        if (value == null) {
            // Paper throws its own PaperDbException for a null value; this stub throws
            // IllegalArgumentException instead, so code that catches PaperDbException will not see
            // it.
            throw new IllegalArgumentException("Paper doesn't support writing null root values");
        }
        try {
            byte[] bytes = PaperSerializer.serialize(value);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Couldn't create Paper dir: " + folder);
            }
            File file = fileOf(key);
            File tmp = new File(folder, file.getName() + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(bytes);
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("Couldn't save " + file);
            }
        } catch (IOException e) {
            // Paper wraps storage failures in PaperDbException; this stub uses a plain
            // RuntimeException.
            throw new RuntimeException("Couldn't write key " + key, e);
        }
        return this;
    }

    /** @return the stored value, or defaultValue when the key has none */
    @SuppressWarnings("unchecked")
    public synchronized <T> T read(String key, T defaultValue) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return defaultValue;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    throw new IOException("Unexpected end of " + file);
                }
                off += n;
            }
            return (T) PaperSerializer.deserialize(bytes);
        } catch (IOException | ReflectiveOperationException e) {
            throw new RuntimeException("Couldn't read key " + key, e);
        }
    }

    public synchronized void delete(String key) {
        File file = fileOf(key);
        if (file.exists() && !file.delete()) {
            throw new RuntimeException("Couldn't delete key " + key);
        }
    }
}
