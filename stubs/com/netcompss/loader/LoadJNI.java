/*
 * Stand-in for the ffmpeg4android library's LoadJNI, which no registry serves: it hands the
 * command line to the machine's ffmpeg instead of a bundled native one.
 */
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class LoadJNI {

    /**
     * Runs the command (its first word is "ffmpeg") in workFolder and waits for it; throws when
     * ffmpeg fails.
     */
    public void run(String[] command, String workFolder, Context context) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command)
                .directory(new File(workFolder))
                .redirectErrorStream(true)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(workFolder, "ffmpeg.log")))
                .start();
        int exitCode = process.waitFor();
        if (exitCode != 0)
            throw new IOException("ffmpeg exited with code " + exitCode);
    }
}
