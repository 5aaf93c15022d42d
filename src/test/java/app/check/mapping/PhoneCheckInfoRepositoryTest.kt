package app.check.mapping

import android.content.pm.PackageManager
import androidx.datastore.preferences.core.edit
import com.qualador.jdxzs.common.R
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckType
import host.Screens
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneCheckInfoRepositoryTest {

    /**
     * The check list: a check whose hardware is missing drops out, a hidden code is removed, a malformed hidden-codes
     * entry hides nothing; the manual list is the saved split, or every check when none is saved.
     */
    @Test
    fun listDropsMissingHardwareAndHiddenCodesManualFollowsSplit() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        val repository = PhoneCheckInfoRepository.instance
        val viewModel = Screens.keepChecks("MainCamera", "FlashLightManual", "Vibrator")
        val camera = viewModel.getFunction(FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO, "MainCamera")!!
        assertEquals(app.getString(R.string.function_check_main_camera) to R.drawable.ic_back_camera_off, camera.readableName to camera.icon)
        // No flash feature: FlashLightManual is not hidden, yet it drops out.
        assertEquals(listOf("MainCamera", "Vibrator"), repository.autoFunctions.value!!.map { it.code })
        assertEquals(listOf("MainCamera", "Vibrator"), repository.splitFunctions.value!!.map { it.code })

        runBlocking { globalAppCodeStoreHolder.edit { it[appCodeSplitKey] = "[\"Vibrator\"]" } }
        repository.saveHiddenCodes("not json")
        Screens.waitFor("the lists rebuilt") { repository.splitFunctions.value!!.size == 1 }
        assertEquals(listOf("Vibrator"), repository.splitFunctions.value!!.map { it.code })
        val auto = repository.autoFunctions.value!!.map { it.code }
        assertTrue(auto.containsAll(listOf("MainCamera", "Vibrator", "button", "ScreenDisplay")))
        assertFalse(auto.contains("FlashLightManual") || auto.contains("Hide Problem"))
        repository.clearAll()
    }
}
