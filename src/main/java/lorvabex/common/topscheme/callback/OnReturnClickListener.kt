/*
 * Callback that carries the chosen return period as a single label string.
 */
package lorvabex.common.topscheme.callback

/** A return-period chip was picked; returnChosen is its label, e.g. "6M". */
interface OnReturnClickListener {
    fun onReturnClick(returnChosen: String)
}
