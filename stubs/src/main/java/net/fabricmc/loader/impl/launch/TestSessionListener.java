// Stand-in for Fabric Loader's JUnit hook: tests are loaded through the launcher's class loader, so they see the mixins applied.
package net.fabricmc.loader.impl.launch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Surefire selects test classes by name, and JUnit loads them through the context class loader,
 * which this listener sets to the launcher's for the length of each session.
 */
public final class TestSessionListener implements LauncherSessionListener {
    private ClassLoader previous;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(Launch.classLoader());
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(previous);
    }
}
