package lorvabex.activity

import androidx.appcompat.app.AppCompatActivity

/** Asks for the broker's domain before login. */
class DomainActivity : AppCompatActivity()

/** The login screen. */
class LoginActivity : AppCompatActivity()
