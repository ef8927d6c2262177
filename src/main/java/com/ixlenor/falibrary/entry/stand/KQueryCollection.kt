/*
 * Adds a keywords string to KCollection, empty unless passed to the constructor.
 */
package com.ixlenor.falibrary.entry.stand

class KQueryCollection : KCollection {
    var keywords: String = ""

    constructor() {}
    constructor(keywords: String) {
        this.keywords = keywords
    }
}
