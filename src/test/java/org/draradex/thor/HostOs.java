/*
 * Shadows libcore.io.Linux in Robolectric, loading a native library from target/native and passing
 * dup2, setenv and environ through to it. The library is loaded once, when the class is
 * initialised; if that fails, the class cannot be used at all.
 */
package org.draradex.thor;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

/**
 * The host's part of the process calls that Robolectric leaves as no-ops: dup2, so that
 * NativActivity's stdout really reaches nativ.log, and the environment that getArguments sets.
 * Backed by src/test/native/host.c.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class HostOs extends ShadowLinux {
    static {
        try {
            // The library is loaded from a temporary copy, which is deleted when the JVM exits.
            File copy = File.createTempFile("host", ".so");
            copy.deleteOnExit();
            Files.copy(new File("target/native", System.mapLibraryName("host")).toPath(),
                    copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.load(copy.getAbsolutePath());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static native int realDup2(int from, int to);
    private static native void realSetenv(String name, String value, boolean overwrite);
    private static native String[] realEnviron();

    @Implementation
    protected FileDescriptor dup2(FileDescriptor from, int to) throws Exception {
        // Reads the int behind the FileDescriptor by reflection, because only the number can be
        // passed to the native call.
        Field fd = FileDescriptor.class.getDeclaredField("fd");
        fd.setAccessible(true);
        // The native result is ignored; from is returned either way.
        realDup2(fd.getInt(from), to);
        return from;
    }

    @Implementation
    protected void setenv(String name, String value, boolean overwrite) {
        realSetenv(name, value, overwrite);
    }

    @Implementation
    protected String[] environ() {
        return realEnviron();
    }
}
