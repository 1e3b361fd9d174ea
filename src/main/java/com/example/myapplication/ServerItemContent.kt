/*
 * Draws one server row in a lazy list, working out its display flags from shared UI state. Tapping
 * a row passes the server to the selection callback. The server sheet is then hidden through the
 * shared MutableState, but only when the choice is usable right away.
 */
package com.example.myapplication

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ServerItemContent(
            private val items: List<ServerDto>,
            private val state: FastNetUiState,
            private val onSelectServer: (ServerDto) -> Unit,
            private val showServersSheet: MutableState<Boolean>
        ) {
            @Composable
            operator fun invoke(scope: LazyItemScope, index: Int) {
                val server = items[index]
                // Matches on id alone, not on the whole server object.
                val isSelected = state.selectedServer?.id == server.id
                // A load of 98 or more counts as overloaded; for example, 97 does not.
                val isOverloaded = server.current_load >= 98
                val isProLocked = server.is_premium && !state.isPremium
                // While connected or connecting, every row except the selected one is disabled.
                val isGlobalDisabled = (state.isConnected || state.isConnecting) && !isSelected
                ServerListItem(
                    server = server,
                    isSelected = isSelected,
                    isOverloaded = isOverloaded,
                    isProLocked = isProLocked,
                    isGlobalDisabled = isGlobalDisabled
                ) {
                    onSelectServer(server)
                    // Close the sheet only when the selection can actually be used right away
                    if (!state.isConnected && !state.isConnecting && !isOverloaded && !isProLocked) {
                        showServersSheet.value = false
                    }
                }
            }
        }
