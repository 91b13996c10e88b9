/*
 * Hilt generates the app's dependency container from this application class.
 */
package com.raldania.ipsnap

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class IpsnapApp : Hilt_IpsnapApp()
