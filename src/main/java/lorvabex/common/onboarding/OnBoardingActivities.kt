package lorvabex.common.onboarding

import androidx.appcompat.app.AppCompatActivity

/** Onboarding of one investor record; opened with result, domain_name and route or bseID. */
class OnBoardingActivity : AppCompatActivity()

/** Lets the user pick one of several investor records in result. */
class SelectOnBoardingUserActivity : AppCompatActivity()
