package host

import org.junit.BeforeClass

/**
 * A test class of the app run against the backend and box stand-in: Stand is up before the class's first test,
 * so the Application that Robolectric creates for it reads the settings that point at the stand-in.
 */
abstract class WithStand {
    companion object {
        @JvmStatic
        @BeforeClass
        fun stand() {
            Stand.up()
        }
    }
}
