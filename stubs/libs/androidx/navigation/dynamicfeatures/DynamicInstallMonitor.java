package androidx.navigation.dynamicfeatures;

/**
 * Stand-in for androidx.navigation:navigation-dynamic-features-runtime's DynamicInstallMonitor (not served by
 * Maven Central). Only the type is named, by the unused view model
 * androidx.navigation.dynamicfeatures.fragment.ui.InstallViewModel; no member is called.
 */
public final class DynamicInstallMonitor {
}
