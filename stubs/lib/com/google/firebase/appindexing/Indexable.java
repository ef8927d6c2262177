// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing, not served here): Indexable.
package com.google.firebase.appindexing;

/** A piece of the app's content (a name at a url) offered to on-device search. */
public interface Indexable {
    String getName();

    String getUrl();

    class Builder {
        private String name;
        private String url;

        public Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Indexable build() {
            if (url == null || url.isEmpty()) {
                throw new IllegalArgumentException("setUrl is required before calling build().");
            }
            final String n = name;
            final String u = url;
            return new Indexable() {
                @Override
                public String getName() {
                    return n;
                }

                @Override
                public String getUrl() {
                    return u;
                }
            };
        }
    }
}
