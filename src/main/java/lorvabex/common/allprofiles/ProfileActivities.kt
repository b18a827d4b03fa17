package lorvabex.common.allprofiles

import androidx.appcompat.app.AppCompatActivity

/** The investment profile on NSE; opened with type, transactionRoute and the scheme extras. */
class NseProfileActivity : AppCompatActivity()

/** The investment profile on BSE. */
class BseProfileActivity : AppCompatActivity()

/** The investment profile on MFU. */
class MfuProfileActivity : AppCompatActivity()
