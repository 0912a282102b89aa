package cz.dorvezo.wizard

import androidx.appcompat.app.AppCompatActivity

class WelcomeWizardActivity : AppCompatActivity()
