/*
 * Turns a per-server content-type function into a lookup by position in a fixed server list.
 */
package com.example.myapplication

class ItemContentTypeLookup(
            private val contentType: (ServerDto) -> Any?,
            private val items: List<ServerDto>
        ) : (Int) -> Any? {
            /**
             * An index outside the list throws IndexOutOfBoundsException.
             */
            override fun invoke(index: Int): Any? = contentType(items[index])
        }
