package com.bytedance.cloudplay.message;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Robolectric's dup copies the file into a new one, so a stream's reader would never see what the
 * writer puts into the shared memory after the dup. Like the system's dup, this one opens the same
 * file again.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowSharedFileDescriptor extends ShadowParcelFileDescriptor {

    @Implementation
    protected static ParcelFileDescriptor dup(FileDescriptor orig) throws IOException {
        int fd = ReflectionHelpers.getField(orig, "fd");
        return new ParcelFileDescriptor(new RandomAccessFile("/proc/self/fd/" + fd, "rw").getFD());
    }
}
