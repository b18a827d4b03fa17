/*
 * Callback from a filter sheet. It carries the chosen category and fund, each as an id and a name,
 * plus mFundP, which is passed through unchanged.
 */
package lorvabex.common.topscheme.callback

/** A fund or category was picked in the filter sheet; ids and names are "" when not chosen. */
interface OnBottomFilterClickListener {
    fun onCategoryClick(
        returnChosenCategory: String,
        mObjectiveNameSelected: String,
        returnChosenFund: String,
        mFundNameSelected: String,
        mFundP: String
    )
}
