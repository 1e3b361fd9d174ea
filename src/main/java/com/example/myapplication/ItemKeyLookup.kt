/*
 * Turns a per-server key function into a lookup by position in a fixed server list.
 */
package com.example.myapplication

class ItemKeyLookup(
            private val key: (ServerDto) -> Any,
            private val items: List<ServerDto>
        ) : (Int) -> Any {
            override fun invoke(index: Int): Any = key(items[index])
        }
