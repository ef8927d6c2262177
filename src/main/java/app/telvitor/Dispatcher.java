/*
 * Empty class whose static create() returns a new instance on each call.
 */
package app.telvitor;

class Dispatcher {

    static Dispatcher create() {
        return new Dispatcher();
    }

}
