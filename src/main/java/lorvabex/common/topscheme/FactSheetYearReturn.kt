package lorvabex.common.topscheme

/** One return-period chip, e.g. "1Y". */
class FactSheetYearReturn(val yearReturn: String)
