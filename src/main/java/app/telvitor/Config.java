/*
 * Bare holder with a private constructor, so instances come only from create().
 */
package app.telvitor;

class Config {

    private Config() { }

    static Config create() {
        return new Config();
    }
}
