/*
 * Content-type function that returns null for every server, so no server gets its own type.
 */
package com.example.myapplication

object DefaultItemContentType : (ServerDto) -> Nothing? {
        override fun invoke(item: ServerDto): Nothing? = null
    }
