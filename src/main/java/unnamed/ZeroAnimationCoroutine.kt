/*
 * Animates the held AnimatedValue to 0f, suspending until animateTo returns.
 */
package unnamed

class ZeroAnimationCoroutine(
    private val animatable: AnimatedValue
) {
    suspend operator fun invoke() {
        animatable.animateTo(targetValue = 0f)
    }
}
