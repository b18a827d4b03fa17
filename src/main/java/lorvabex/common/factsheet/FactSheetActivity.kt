package lorvabex.common.factsheet

import androidx.appcompat.app.AppCompatActivity

/** The scheme's fact sheet; opened with schemeId, SchemeName and schemeObj. */
class FactSheetActivity : AppCompatActivity()
