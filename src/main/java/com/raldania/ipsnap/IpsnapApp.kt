package com.raldania.ipsnap

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class IpsnapApp : Application()
