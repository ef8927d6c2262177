// Stand-in for Paper (io.github.pilgr:paperdb, not served here): Paper.
package io.paperdb;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-value storage in the app's files folder: each book is a folder, each key a file holding the
 * serialized value. The data is on disk, so it outlives the Book objects and a new init.
 */
public final class Paper {
    static final String DEFAULT_DB_NAME = "io.paperdb";

    private static Context appContext;
    private static final Map<String, Book> books = new HashMap<>();

    private Paper() {
    }

    public static void init(Context context) {
        synchronized (books) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            books.clear();
        }
    }

    public static Book book() {
        return book(DEFAULT_DB_NAME);
    }

    public static Book book(String name) {
        synchronized (books) {
            if (appContext == null) {
                throw new IllegalStateException("Paper.init is not called");
            }
            Book book = books.get(name);
            if (book == null) {
                String folder = DEFAULT_DB_NAME.equals(name) ? name : DEFAULT_DB_NAME + "-" + name;
                book = new Book(new java.io.File(appContext.getFilesDir(), folder));
                books.put(name, book);
            }
            return book;
        }
    }
}
