package unnamed

import androidx.compose.foundation.gestures.a

class FlingCoroutine(
    private val target: GestureNode,
    private val velocityX: Float,
    private val velocityY: Float
) {
    /**
     * Raw bits keep negative and NaN values. The low half is masked because a negative y
     * sign-extends into the high half.
     */
    suspend operator fun invoke() {
        // Both components packed into one long: x in the high 32 bits, y in the low 32 bits
        val velocity = (velocityX.toRawBits().toLong() shl 32) or (velocityY.toRawBits().toLong() and 0xffffffffL)
        a.b(target.gestureState, velocity)
    }
}
