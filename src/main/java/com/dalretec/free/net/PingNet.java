/*
 * Runs the system ping command with the address, count and timeout held in a PingNetEntity,
 * appends each line it prints to that entity's buffer, and returns the same entity.
 */
package com.dalretec.free.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingNet {

    /**
     * 执行系统 ping 命令，把输出逐行追加到 resultBuffer
     */
    public static PingNetEntity ping(PingNetEntity pingNetEntity) {
        // exec splits this string on whitespace into arguments; with count 3 and wait 2 it runs
        // ping -c 3 -W 2 followed by the ip.
        String command = "ping -c " + pingNetEntity.getPingCount() + " -W " + pingNetEntity.getPingWtime() + " " + pingNetEntity.getIp();
        StringBuffer resultBuffer = pingNetEntity.getResultBuffer();
        try {
            Process process = Runtime.getRuntime().exec(command);
            // Standard output is read to its end before error output; each line is appended after
            // a newline, so the buffer gains a leading line break.
            append(process.getInputStream(), resultBuffer);
            append(process.getErrorStream(), resultBuffer);
            process.waitFor();
        } catch (IOException e) {
            resultBuffer.append("\n").append(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return pingNetEntity;
    }

    private static void append(InputStream in, StringBuffer resultBuffer) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            resultBuffer.append("\n").append(line);
        }
        reader.close();
    }
}
