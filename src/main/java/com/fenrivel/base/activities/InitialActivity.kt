package com.fenrivel.base.activities

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.core.common.system.ProxyConfigurator
import app.logging.logActivityMessage
import core.base.common.firebase.remoteconfig.RemoteConfigManager
import platform.core.base.sdk.ScreenManagement
import com.fenrivel.base.commands.controllers.BundleUnzipCommand
import com.fenrivel.base.commands.controllers.CheckAppUpdateCommand
import com.fenrivel.base.commands.controllers.CheckEmulatorCommand
import com.fenrivel.base.commands.controllers.CheckInternetCommand
import com.fenrivel.base.commands.controllers.EnvironmentSetupCommand
import com.fenrivel.base.commands.controllers.HandleDeepLinkCommand
import com.fenrivel.base.commands.controllers.LogoScreenCommand
import com.fenrivel.base.commands.controllers.LottieAnimationCommand
import com.fenrivel.base.commands.controllers.RemoteConfigFetchCommand
import com.fenrivel.base.commands.controllers.SplashAnimationCommand
import com.fenrivel.base.tasks.CommandQueue
import com.fenrivel.utils.helpers.NativeConfig
import com.fenrivel.utils.helpers.StoreOpener
import com.fenrivel.utils.helpers.VersionUtils
import com.fenrivel.vipspades.R
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.safedk.android.utils.Logger

/**
 * Startup activity: checks the internet connection, shows the logo and splash screens,
 * fetches the remote config, checks for application updates and extracts the bundle
 * before launching [UIActivity].
 */
class InitialActivity : AppCompatActivity() {
    private val TAG: String = "InitialActivity"
    private lateinit var screenManagement: ScreenManagement
    private lateinit var appUpdateManager: AppUpdateManager

    // Applies the proxy configuration when a proxy host is set
    private fun configureProxy() {
        try{
            // The proxy is configured only when the http.proxyHost property is non-empty. Any
            // failure is printed and startup carries on.
            val proxyHost = System.getProperty("http.proxyHost")
            val proxy = ProxyConfigurator()

            if(proxyHost != null && proxyHost.isNotEmpty()){
                proxy.configure(applicationContext);
            }
        }
        catch(error: Exception){
            error.printStackTrace()
        }
    }

    // Step 1 - check for internet
    private fun checkInternetConnection() {
        CommandQueue(
            arrayListOf(
                CheckInternetCommand(this) { loadContent() }
            )
        ).runAll()
    }

    // Step 2 - Check if app update is available
    private fun checkAppUpdate() {

        // Read at call time from the fetched remote config; handleAvailableUpdate compares it with
        // the store's version code.
        val remoteVersion = RemoteConfigManager.getInstance().getRemoteConfig().getString("app_version")
        appUpdateManager.appUpdateInfo
                .addOnSuccessListener { appUpdateInfo -> handleAvailableUpdate(this, remoteVersion, appUpdateInfo) }

    }

    // Step 3. Flow to check for updates or extract assets
    private fun compareVersions() {
        CommandQueue(arrayListOf(
                CheckAppUpdateCommand(this, { selectUpdateFlow() }, { extractBundleContent() })
        )).runAll()
    }

    // Step 4. Extract assets | bundles
    private fun extractBundleContent() {
        CommandQueue(
            arrayListOf(
                BundleUnzipCommand(this) { prepareEnvironment() }
            )
        ).runAll()
    }

    // Step 5. Flow to determine api to check for updates
    private fun selectUpdateFlow() {
        // Check for playstore update for SDK >= Lolipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the in-app update API is not used; the store page opens instead.
            checkAppUpdate()
        } else {
            // If Andriod SDK < Lolipop, then send to playstore
            StoreOpener.openStore(applicationContext)
        }
    }

    // Step 6. Show logo screen and fetch the remote config
    private fun loadContent() {
        // The logo command leads to the splash screen and the UI launch. The config fetch leads
        // either to version comparison or straight to bundle extraction.
        CommandQueue(arrayListOf(
            LogoScreenCommand(this, { showSplashScreen() }),
            RemoteConfigFetchCommand(resources.getInteger(R.integer.CONFIG_EXPIRE_SECOND).toLong(), { compareVersions() }, { extractBundleContent() })
        )).runAll()
    }


    // Step 6. Launch Main Application Activity
    private fun launchUiActivity() {
        val intent = Intent(this, UIActivity::class.java)
        // The intent opens without animation. The fade pair below must be set right after
        // startActivity to apply to this transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

        startActivityWithLogging(this, intent)

        overridePendingTransition(R.anim.fade_in, R.anim.face_out)

        // Finishing removes this activity, so returning from UIActivity does not land here.
        finish()
    }

    // Step 7. If initialization passed, activate debug environment
    private fun prepareEnvironment() {
        CommandQueue(
            arrayListOf(
                EnvironmentSetupCommand(this, {
                    // Reactivate debug view
                    NativeConfig.getInstance().setDebugEnabled(true)
                })
            )
        ).runAll()
    }



    // Step 8. Show Splash screen
    private fun showSplashScreen() {
        CommandQueue(
            arrayListOf(
                SplashAnimationCommand(this, this) { launchUiActivity() }
            )
        ).runAll()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.initial_layout)

        configureProxy()

        screenManagement = ScreenManagement(this)
        screenManagement.applyScreenMode()
        screenManagement.hideSystemBars()

        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this)


        CommandQueue(
            arrayListOf(HandleDeepLinkCommand(this), CheckEmulatorCommand(this) { checkInternetConnection() })
        ).runAll()

        // Disables window animations for this activity.
        window.setWindowAnimations(0)
    }

    override fun onResume() {
        super.onResume()
        screenManagement.applyScreenMode()
        // Checks that the update is not stalled during 'onResume()'.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appUpdateManager.appUpdateInfo
                    .addOnSuccessListener { appUpdateInfo ->
                        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                            appUpdateManager.completeUpdate()
                            logActivityMessage("Update is downloaded but not installed, user is notified to complete the update", true)
                        }
                        // A developer-triggered update already in progress: the immediate flow
                        // is restarted with the same request code.
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            logActivityMessage("In-app update is already running, resuming the update.", true)
                            try {
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 9002)
                            } catch (e: IntentSender.SendIntentException) {
                                e.printStackTrace()
                            }
                        }
                    }
        }
    }

    /**
     * Same as above, used resume Immediate update flow after returning from Playstore
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9002 is the request code used for every update flow started here.
        if (requestCode == 9002) {
            // Any other result than RESULT_OK, cancelled or failed, restarts the whole chain from
            // the internet check.
            if (resultCode != Activity.RESULT_OK) {
                logActivityMessage("Update flow failed! Result code: $resultCode", true)
                checkInternetConnection() // Retry from earliest stage - check internet
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        CommandQueue(
            arrayListOf(
                LottieAnimationCommand(this)
            )
        ).runAll()
    }

    override fun onBackPressed() {
        // Disable back button while initializing
    }

    companion object {
        private fun handleAvailableUpdate(activity: InitialActivity, remoteVersion: String, appUpdateInfo: AppUpdateInfo) {
            // When either check fails, this does nothing.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                activity.logActivityMessage("Immediate update is available with version: ${appUpdateInfo.availableVersionCode()}", true)
                val remoteBuildCode = VersionUtils.getBuildCode(remoteVersion)
                // Check if the version from the remote config is newer than the available store version
                if (remoteBuildCode > appUpdateInfo.availableVersionCode()) {
                    activity.logActivityMessage("Remote version higher than available version from AppUpdateManger API. Redirect... ", true)
                    StoreOpener.openStore(activity)
                } else {
                    // Begin immediate update flow
                    try {
                        // The result returns to onActivityResult under request code 9002.
                        activity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, 9002)
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        @JvmStatic
        fun startActivityWithLogging(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            // A null intent is logged and then ignored; nothing is started.
            if (intent == null)
            {
                return;
            }

            activity.startActivity(intent);
        }
    }

}
